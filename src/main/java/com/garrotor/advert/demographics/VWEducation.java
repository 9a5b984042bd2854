package com.garrotor.advert.demographics;

/**
 * The user's highest education level.
 */
public enum VWEducation {
    UNKNOWN("Unknown"),
    HIGH_SCHOOL("High School"),
    SOME_COLLEGE("Some College"),
    ASSOCIATE_DEGREE("Associate Degree"),
    BACHELORS_DEGREE("Bachelor's Degree"),
    MASTERS_DEGREE("Master's Degree"),
    DOCTORAL_DEGREE("Doctoral Degree");

    private final String value;

    VWEducation(String value) {
        this.value = value;
    }

    /**
     * The value named by its {@link #toString()} form; null or an unknown value gives UNKNOWN.
     */
    public static VWEducation getEducationForValue(String value) {
        for (VWEducation item : values()) {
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
