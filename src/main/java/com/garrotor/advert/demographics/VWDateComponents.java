package com.garrotor.advert.demographics;

import java.util.Calendar;

/**
 * A date given by its year, month (1-12) and day of month, such as a birth date.
 */
public class VWDateComponents {
    private final int year;
    private final int month;
    private final int day;

    public VWDateComponents(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Full years from this date until today.
     */
    public int getYearsUntilNow() {
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            years--;
        }
        return years;
    }
}
