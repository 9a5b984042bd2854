package com.garrotor.advert.demographics;

/**
 * The user's ethnicity.
 */
public enum VWEthnicity {
    UNKNOWN("Unknown"),
    ASIAN("Asian"),
    BLACK("Black"),
    HISPANIC("Hispanic"),
    NATIVE_AMERICAN("Native American"),
    PACIFIC_ISLANDER("Pacific Islander"),
    WHITE("White"),
    OTHER("Other");

    private final String value;

    VWEthnicity(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWEthnicity getEthnicityForValue(String value) {
        for (VWEthnicity item : values()) {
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
