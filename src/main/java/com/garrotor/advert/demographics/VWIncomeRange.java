package com.garrotor.advert.demographics;

/**
 * The user's yearly household income range (USD).
 */
public enum VWIncomeRange {
    UNKNOWN("Unknown"),
    UNDER_25K("<25K"),
    FROM_25K_TO_50K("25K-50K"),
    FROM_50K_TO_75K("50K-75K"),
    FROM_75K_TO_100K("75K-100K"),
    FROM_100K_TO_150K("100K-150K"),
    OVER_150K("150K+");

    private final String value;

    VWIncomeRange(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWIncomeRange getIncomeRangeForValue(String value) {
        for (VWIncomeRange item : values()) {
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
