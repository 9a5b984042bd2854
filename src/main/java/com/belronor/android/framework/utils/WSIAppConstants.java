/*
 * Collects shared constants for weather data requests, location lookups, caching, downloads and
 * timeouts. It extends Constants, so inherited names such as SERVICE_LOCALE and GMT are reachable
 * through this class. Durations use mixed scales: some are milliseconds built with TimeUnit, and
 * others are plain products such as 30 * 60 with no millisecond factor.
 */
package com.belronor.android.framework.utils;

import android.support.annotation.DrawableRes;

import com.belronor.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Common class that handles constants for WSI Framework Android
 */

public class WSIAppConstants extends Constants {

    @DrawableRes
    public static final int MISSING_RES_ID = R.drawable.missing_thumb;
    public static final String LOCATION_CITY_STATE_URL_SUFFIX = "Locations/Cities/US/";
    public static final String LOCATION_AIRPORT_SUFFIX = "Locations/Cities/Airport/";
    public static final String LOCATION_CITIES_URL_SUFFIX = "Locations/Cities/";
    public static final String WEATHER_DATA_REPORT_URL_SUFFIX = "/Weather/Report/";
    /**
     * TimeUnit converts 5 minutes to 300000 ms.
     */
    public static final long WEATHER_DATA_UPDATE_TOLERANCE = TimeUnit.MINUTES
            .toMillis(5);
    /**
     * 30 minutes gives 1800000 ms; WSIAppUtilConstants derives its GPS cache time from this value,
     * so changing it shifts that value too.
     */
    public static final long WEATHER_DATA_SERVICE_UPDATE_INTERVAL = TimeUnit.MINUTES
            .toMillis(30);
    public static final int HEADLINE_BACKGROUND_COLOR_UNDEFINED = Integer.MAX_VALUE;
    public static final String WEATHER_DATA_REQUEST_LOCALE_PARAM = "locale";
    public static final String WEATHER_DATA_FILTER_URL_PARAM = "filter";
    public static final String WEATHER_DATA_REQUEST_LOCALE_KEY = "server_request_locale";

    public static final int MAX_LOCATION_SEARCH_FAILED_ATTEMPTS = 3;
    public static final int PRECIP_PERCENT_STEPS = 5;

    public static final int INVALID_DAY_NUMBER = -1;

    /**
     * 30 * 60 = 1800 and 5 * 60 = 300. Unlike the TimeUnit values above, these are not converted
     * to milliseconds.
     */
    public static final int DEFAULT_TIME_TO_KEEP_RSS_DATA_CACHED = 30 * 60;
    public static final int DEFAULT_TIME_TO_KEEP_MEDIA_RSS_DATA_CACHED = 5 * 60;
    public static final int MAX_SPONSOR_BITMAP_DOWNLOADING_FAILED_ATTEMPTS = 7;
    public static final int MAX_VIDEO_THUMBNAIL_DOWNLOADING_FAILED_ATTEMPTS = 5;
    public static final String XML_MIME_TYPE = "text/xml";
    public static final String DEFAULT_XML_ENCODING = "UTF-8";
    /**
     * 20 * 1000 = 20000, on the same scale as the 5 * 1000 five-second sponsor limit further down.
     */
    public static final int SERVER_CONNECTION_TIMEOUT_FOR_BITMAP = 20 * 1000;
    public static final int SERVER_READ_TIMEOUT_FOR_BITMAP = 20 * 1000;
    public static final long HEADLINE_LOCATION_ITEM_START_TIME_SHIFT = 15 * 60 * 1000; // 15 minutes
    public static final String SDK_TYPE_KEY = "YOUR_SDK_KEY_FULL";

    public static final String gcmSendHost = "https://gcm-http.googleapis.com/gcm/send";
    public static final String DEVICE_REG_ID_KEY = "com.belronor.android.framework.app.notification.PushNotificationManagerImpl_reg_id";


    public static final int MAX_SPONSOR_IMAGE_DOWNLOADING_TIME = 5 * 1000;//5sec


    /**
     * The pattern uses 24-hour HH and the inherited SERVICE_LOCALE, so digits and formatting do
     * not depend on the device's default locale.
     */
    public static final SimpleDateFormat JSON_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", SERVICE_LOCALE);

    /**
     * Package-private, so only classes in the utils package can read these three keys.
     */
    static final String SDK_KEY_FULL = "YOUR_SDK_KEY_FULL";
    static final String SDK_KEY_WEATHER = "YOUR_SDK_KEY_WEATHER";
    static final String SDK_KEY_TRAFFIC = "YOUR_SDK_KEY_TRAFFIC";
}
