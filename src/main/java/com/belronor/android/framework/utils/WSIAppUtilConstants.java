/*
 * Defines intent action and extra names, preference and argument keys, icon resources, MIME types
 * and location tuning values shared across the framework. Every action name starts with
 * "wsi.intent.action.framework.app.", and most extras add ".extra." after it. Senders and
 * receivers match on the full string, so changing a value cuts off any component still using the
 * old literal. The class does not extend WSIAppConstants but reads that class's update interval
 * and time zone, so the two classes must stay in step.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.weather.R;

import java.util.TimeZone;

/**
 * Common class that handles utils-specific constants for WSI Framework Android
 */

public class WSIAppUtilConstants {
    /**
     * Shares its prefix with the wx_86 and wx_adhoc drawables referenced further down.
     */
    public static final String WEATHER_ICON_PREFIX = "wx_";
    public static final String SB_IMAGE_PREFIX = "sb_";
    /**
     * The four reason codes run consecutively from 9 to 12. They must stay distinct, because a
     * receiver can only tell reasons apart by comparing the int.
     */
    public static final int EXTRA_REASON_SB_OR_WIDGET_DISABLED = 9;
    public static final int EXTRA_REASON_DISCONNECTED = 10;
    public static final int EXTRA_REASON_STATION_NOT_CONFIGURED = 11;
    public static final int EXTRA_REASON_UNKNOWN = 12;
    public static final String EXTRA_WEATHER_INFO = "wsi.intent.action.framework.app.extra.WEATHER_INFO";
    public static final String EXTRA_TEMP_UNIT = "wsi.intent.action.framework.app.extra.TEMP_UNIT";
    public static final String EXTRA_REASON = "wsi.intent.action.framework.app.extra.REASON";
    public static final String EXTRA_INTENT_OBJECT = "wsi.intent.action.framework.app.extra.INTENT_OBJECT";
    public static final String ACTION_LAUNCH_INIT_SCREEN = "wsi.intent.action.framework.app.LAUNCH_INIT_SCREEN";
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_ADHOC_EVENT_BY_TAP =
            "wsi.intent.action.framework.app.ACKNOWLEDGE_ADHOC_EVENT_BY_TAP";
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_HEADLINE_ALERT_BY_TAP =
            "wsi.intent.action.framework.app.ACKNOWLEDGE_HEADLINE_ALERT_BY_TAP";
    /**
     * Differs from ACTION_LAUNCH_INIT_SCREEN only in its suffix, so an exact string match keeps
     * the two launches apart.
     */
    public static final String ACTION_LAUNCH_INIT_SCREEN_FOR_RESULT = "wsi.intent.action.framework.app.LAUNCH_INIT_SCREEN_FOR_RESULT";
    public static final String EXTRA_RETURN_RESULT = "wsi.intent.action.framework.app.extra.RETURN_RESULT";
    public static final String ACTION_STATION_NOT_CONFIGURED = "wsi.intent.action.framework.app.STATION_NOT_CONFIGURED";
    public static final String ACTION_STATION_CONFIGURED = "wsi.intent.action.framework.app.STATION_CONFIGURED";
    public static final String ACTION_GPS_FEATURE_ACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_ACTIVATED";
    public static final String ACTION_GPS_FEATURE_DEACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_DEACTIVATED";
    public static final String ACTION_GPS_UPDATED = "wsi.intent.action.framework.app.GPS_UPDATED";
    public static final String ACTION_LOCATION_DETERMINATION = "wsi.intent.action.framework.app.LOCATION_DETERMINATION";
    public static final String ACTION_LOCATION_DETERMINATION_TIMEOUT = "wsi.intent.action.framework.app.LOCATION_DETERMINATION_TIMEOUT";
    public static final String WSI_APP_ACTION_ON_WIDGET_ENABLED = "wsi.intent.action.framework.app.WIDGET_ENABLED";
    public static final String WSI_APP_ACTION_ON_WIDGET_DISABLED = "wsi.intent.action.framework.app.WIDGET_DISABLED";
    /**
     * Ends in an underscore rather than a complete action, so a usable action is this string with
     * a suffix appended by the caller.
     */
    public static final String ACTION_CONFIGURE_WIDGET_PREFIX = "wsi.intent.action.framework.app.CONFIGURE_WIDGET_";
    public static final String WSI_ACTION_TIMEZONE_CHANGED = "wsi.intent.action.framework.app.TIMEZONE_CHANGED";
    public static final String EXTRA_WIDGET_EDIT = "wsi.intent.action.framework.app.extra.EDIT";
    /**
     * Unlike the other extras, this key is a bare lowercase name without the shared prefix.
     */
    public static final String APPLICATION_LAUNCH_FROM_WIDGET_EXTRA = "application_launch_from_widget";
    public static final String EXTRA_IS_DEVICE_LOCKED = "wsi.intent.action.framework.app.extra.IS_DEVICE_LOCKED";
    public static final String EXTRA_LOCATION = "wsi.intent.action.framework.app.extra.ALERT_LOCATION";
    public static final String ALERT_VISIBLE_KEY = "wsi.intent.action.framework.app.extra.ALERT_VISIBLE";
    public static final String HEADLINE_ID_KEY = "wsi.intent.action.framework.app.extra.PUSH_HEADLINE_ID";
    public static final String HEADLINE_DATASOURCE = "wsi.intent.action.framework.app.extra.PUSH_HEADLINE_DATASOURCE";
    public static final String WSI_APP_ACTION_FORECAST_DATA_UPDATED = "wsi.intent.action.framework.app.FORECAST_DATA_UPDATED";
    public static final String WSI_APP_ACTION_DEVICE_LOCK_STATE = "wsi.intent.action.framework.app.DEVICE_LOCK_STATE";

    /**
     * ACTIONS to launch services
     */
    public static final String WSI_APP_ACTION_RSS_DATA_UPDATED = "wsi.intent.action.framework.app.RSS_DATA_UPDATED";
    public static final String WSI_APP_ACTION_MRSS_DATA_UPDATED = "wsi.intent.action.framework.app.MRSS_DATA_UPDATED";
    public static final String WSI_APP_ACTION_HS_DATA_UPDATED = "wsi.intent.action.framework.app.HS_DATA_UPDATED";
    /**
     * Each START and STOP pair for RSS, HS and MRSS differs only in that verb, so a receiver must
     * compare the whole string to tell starting from stopping.
     */
    public static final String WSI_APP_ACTION_START_RSS_DATA_UPDATES = "wsi.intent.action.framework.app.START_RSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_STOP_RSS_DATA_UPDATES = "wsi.intent.action.framework.app.STOP_RSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_START_HS_DATA_UPDATES = "wsi.intent.action.framework.app.START_HS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_STOP_HS_DATA_UPDATES = "wsi.intent.action.framework.app.STOP_HS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_START_MRSS_DATA_UPDATES = "wsi.intent.action.framework.app.START_MRSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_STOP_MRSS_DATA_UPDATES = "wsi.intent.action.framework.app.STOP_MRSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_UPDATE_RSS_DATA = "wsi.intent.action.framework.app.UPDATE_RSS_DATA";
    public static final String WSI_APP_ACTION_UPDATE_MRSS_DATA = "wsi.intent.action.framework.app.UPDATE_MRSS_DATA";
    public static final String WSI_APP_ACTION_HOME_LOCATION_CHANGED = "wsi.intent.action.framework.app.HOME_LOCATION_CHANGED";

    public static final String WSI_APP_ACTION_MOBILE_LOCATION_UPDATE_FAILED = "wsi.intent.action.framework.app.MOBILE_LOCATION_UPDATE_FAILED";

    /**
     * The value ends in MOBILE_LOCATION_CHANGED rather than GPS. Intents match on this value, not
     * on the field name.
     */
    public static final String WSI_APP_ACTION_GPS_LOCATION_CHANGED = "wsi.intent.action.framework.app.MOBILE_LOCATION_CHANGED";
    public static final String WSI_APP_ACTION_CURRENT_LOCATION_CHANGED = "wsi.intent.action.framework.app.CURRENT_LOCATION_CHANGED";
    public static final String WSI_APP_ACTION_PERFORM_HEADLINES_UPDATE = "wsi.intent.action.framework.app.PERFORM_HEADLINES_UPDATE";
    public static final String WSI_APP_ACTION_PERFORM_AD_HOC_UPDATE = "wsi.intent.action.framework.app.PERFORM_AD_HOC_UPDATE";
    public static final String WSI_APP_ACTION_UPDATE_GPS_LOCATION = "wsi.intent.action.framework.app.UPDATE_GPS_LOCATION";
    public static final String WSI_APP_ACTION_UPDATE_WEATHER_FORECAST_DATA_FOR_ALERT_LOCATION = "wsi.intent.action.framework.app.UPDATE_WEATHER_FORECAST_DATA_FOR_ALERT_LOCATION";
    public static final String WSI_APP_ACTION_UPDATE_WEATHER_FORECAST_DATA_FOR_CURRENT_LOCATION = "wsi.intent.action.framework.app.UPDATE_WEATHER_FORECAST_DATA_FOR_CURRENT_LOCATION";
    public static final String WSI_APP_ACTION_UPDATE_HS_DATA = "wsi.intent.action.framework.app.UPDATE_HS_DATA";
    public static final String WSI_APP_ACTION_ON_STATUS_BAR_NOTIFICATIONS_ENABLED = "wsi.intent.action.framework.app.STATUS_BAR_NOTIFICATIONS_ENABLED";
    public static final String WSI_APP_ACTION_ON_STATUS_BAR_NOTIFICATIONS_DISABLED = "wsi.intent.action.framework.app.STATUS_BAR_NOTIFICATIONS_DISABLED";
    public static final String WSI_APP_ACTION_ON_ALL_EXTERNAL_COMPONENTS_DISABLED = "wsi.intent.action.framework.app.ALL_EXTERNAL_COMPONENTS_DISABLED";
    public static final String WSI_APP_ACTION_ON_EXTERNAL_COMPONENT_ENABLED = "wsi.intent.action.framework.app.EXTERNAL_COMPONENT_ENABLED";
    public static final String WSI_APP_ACTION_REFRESH_STATUS_BAR_NOTIFICATION = "wsi.intent.action.framework.app.REFRESH_STATUS_BAR_NOTIFICATION";
    public static final String WSI_APP_ACTION_UPDATE_EXTERNAL_COMPONENT = "wsi.intent.action.framework.app.UPDATE_EXTERNAL_COMPONENT";
    /**
     * The value is just CONFIG_CHANGED, without the EXTERNAL_COMPONENT part of the field name.
     */
    public static final String WSI_APP_ACTION_EXTERNAL_COMPONENT_CONFIG_CHANGED = "wsi.intent.action.framework.app.CONFIG_CHANGED";
    public static final String WSI_APP_ACTION_CONTINUE_SCHEDULE = "wsi.intent.action.framework.app.CONTINUE_SCHEDULE";
    public static final String WSI_ACTION_CANCEL_UPDATES = "wsi.intent.action.framework.app.CANCEL_UPDATES";
    /**
     * These STATUS_BAR fields map to values named UPDATE_EXTERNAL_COMPONENT_WITH_..., so the
     * string and the field name describe the target differently.
     */
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_ADHOC = "wsi.intent.action.framework.app.UPDATE_EXTERNAL_COMPONENT_WITH_ADHOC_PUSH_NOTIFICATION";
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_HEADLINES = "wsi.intent.action.framework.app.UPDATE_EXTERNAL_COMPONENT_WITH_HEADLINES";
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_WEATHER_DATA = "wsi.intent.action.framework.app.UPDATE_EXTERNAL_COMPONENT_WITH_WEATHER_DATA";
    public static final String WSI_APP_ACTION_ACKNOWLEDGE_ADHOC_EVENT_BY_DISMISS = "wsi.intent.action.framework.app.ACKNOWLEDGE_ADHOC_EVENT_BY_DISMISS";
    public static final String WSI_APP_ACTION_ACKNOWLEDGE_HEADLINE_NOTIFICATION_BY_DISMISS = "wsi.intent.action.framework.app.ACKNOWLEDGE_HEADLINE_NOTIFICATION_BY_DISMISS";
    public static final String WSI_APP_ACTION_ON_USER_STARTS_APPLICATION = "wsi.intent.action.framework.app.USER_STARTS_APPLICATION";
    public static final String WSI_APP_ACTION_ON_USER_STOPS_APPLICATION = "wsi.intent.action.framework.app.USER_STOPS_APPLICATION";
    /**
     * These PARAM keys are short lowercase names without any shared prefix. Each must be unique
     * within whatever bundle or store uses them, or one value overwrites another.
     */
    public static final String PARAM_MAP_DEFAULT_LOCATION = "map_default_location";
    public static final String PARAM_MAP_DEFAULT_ZOOM_LEVEL = "map_default_zoom_level";
    public static final String PARAM_FORECAST_NAVIGATION_POSITION = "forecast_navigation_position";
    public static final String PARAM_HEADLINE_ITEM_RASTER_OVERLAYS = "headline_item_raster_overlays";
    public static final String PARAM_HEADLINE_ITEM_GEO_OVERLAYS = "headline_item_geo_overlays";
    public static final String PARAM_HEADLINE_ITEM_LATITUDE = "headline_item_latidue";
    public static final String PARAM_HEADLINE_ITEM_LONGITUDE = "headline_item_longitude";
    public static final String PARAM_HEADLINE_ITEM_RADIUS_DEGREES = "headline_item_radius_degrees";
    /**
     * Resolved from the weather module's R class at compile time, so the build fails if that
     * drawable is removed.
     */
    public static final int NO_DATA_ICON_ID = R.drawable.wx_86;

    public static final int ADHOC_ICON_ID = R.drawable.wx_adhoc;
    /**
     * Holds the same value as WSIAppConstants.XML_MIME_TYPE, but as a separate field, so editing
     * one leaves the other unchanged.
     */
    public static final String XML_MIME_TYPE = "text/xml";
    /**
     * The wildcard subtype matches any image or video type in Android intent type matching.
     */
    public static final String IMAGE_MIME_TYPE = "image/*";
    public static final String VIDEO_MIME_TYPE = "video/*";
    /**
     * Both values are floats, the type that Location.getAccuracy returns and that LocationManager
     * takes for a minimum update distance.
     */
    public static final float MARGINAL_GEO_LOCATION_ACCURACY = 1000;
    public static final float MIN_LOCATION_UPDATES_DISTANCE = 1000;
    /**
     * 1.0 km is the same magnitude as the 1000 values above, but expressed in kilometres as a
     * double.
     */
    public static final double GPS_LOCATION_TOLERANCE_KM = 1.0d;
    public static final long GPS_LOCATION_DISPLACEMENT = 100; // 100 meters
    /**
     * 1800000 - 2 * 60 * 1000 = 1800000 - 120000 = 1680000 ms, so a cached location expires two
     * minutes before the next 30-minute update interval.
     */
    public static final long TIME_TO_CACHE_GPS_LOCATION = WSIAppConstants.WEATHER_DATA_SERVICE_UPDATE_INTERVAL - 2 * 60 * 1000;
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    public static final long LOCATION_UPDATE_TIMEOUT = 2 * 60 * 1000;
    /**
     * 360 * 60 = 21600. Unlike the millisecond timeouts beside it, this value has no * 1000
     * factor.
     */
    public static final int FOLLOW_ME_TIMEOUT = 360 * 60;
    public static final String WSI_APP_EXTRA_LOCATION = "wsi.intent.action.framework.app.LOCATION";
    // GMT time zone, to force using it where needed
    public static final TimeZone GMT = WSIAppConstants.GMT;
    public static final int OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS = 3;
    /**
     * Not final, so any code can reassign it at run time, which changes what every later reader
     * sees.
     */
    public static String NO_DATA = "-";
    /**
     * Also a mutable static, starting at 2, so a reassignment applies process-wide.
     */
    public static long PUSH_REGISTER_TOLERANCE_DAYS = 2;
}
