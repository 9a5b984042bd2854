package com.garrotor.advert.demographics;

/**
 * The user's age range.
 */
public enum VWAgeRange {
    UNKNOWN("Unknown"),
    UNDER_13("Under 13"),
    FROM_13_TO_17("13-17"),
    FROM_18_TO_24("18-24"),
    FROM_25_TO_34("25-34"),
    FROM_35_TO_44("35-44"),
    FROM_45_TO_54("45-54"),
    FROM_55_TO_64("55-64"),
    OVER_64("65+");

    private final String value;

    VWAgeRange(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWAgeRange getAgeRangeForValue(String value) {
        for (VWAgeRange item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return UNKNOWN;
    }

    /**
     * The range an age in years falls into; a negative (unset) age gives UNKNOWN.
     */
    public static VWAgeRange forAge(int age) {
        int[] lowerBounds = {13, 18, 25, 35, 45, 55, 65};
        if (age < 0) {
            return UNKNOWN;
        }
        int i = 0;
        while (i < lowerBounds.length && age >= lowerBounds[i]) {
            i++;
        }
        return values()[i + 1];
    }

    @Override
    public String toString() {
        return value;
    }
}
