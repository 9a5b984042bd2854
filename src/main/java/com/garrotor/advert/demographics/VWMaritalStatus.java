package com.garrotor.advert.demographics;

/**
 * The user's marital status.
 */
public enum VWMaritalStatus {
    UNKNOWN("Unknown"),
    SINGLE("Single"),
    MARRIED("Married"),
    DIVORCED("Divorced"),
    WIDOWED("Widowed");

    private final String value;

    VWMaritalStatus(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWMaritalStatus getMaritalStatusForValue(String value) {
        for (VWMaritalStatus item : values()) {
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
