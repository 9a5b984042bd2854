package com.garrotor.advert.demographics;

/**
 * The user's gender.
 */
public enum VWGender {
    UNKNOWN("Unknown"),
    MALE("Male"),
    FEMALE("Female"),
    OTHER("Other");

    private final String value;

    VWGender(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWGender getGenderForValue(String value) {
        for (VWGender item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
