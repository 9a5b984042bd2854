/*
 * Holds the US locale and the GMT time zone as shared static constants.
 */
package com.belronor.android.framework.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Constants shared by the framework.
 */
public class Constants {
    public static final Locale SERVICE_LOCALE = Locale.US;
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
