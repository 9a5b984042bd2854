package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config.ConfigResult;
import com.garrotor.advert.config.IntervalConfig;
import com.garrotor.advert.config.JsExceptionConfig;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.LocationUtils;

/**
 * Holds the SDK's remote config: loads it, copies its values into the settings stores, schedules
 * the next config request and hands new configs to the subclass.
 */
public abstract class ConfigHolder {

    protected abstract RemoteConfig getConfig(Context context);

    protected abstract void setConfig(RemoteConfig config);

    protected abstract void onConfigUpdated(RemoteConfig old, RemoteConfig value, int priority);

    protected abstract void scheduleConfigRequest(long delay);

    /**
     * The stored config, else the built-in one.
     */
    protected RemoteConfig loadConfig(Context context) {
        ConfigLoader loader = new ConfigLoader();
        RemoteConfig config = loader.getConfig(context);
        return config != null ? config : loader.resolveConfig();
    }

    /**
     * Stores the report section.
     */
    protected void saveConfig(Context context, RemoteConfig config) {
        JsExceptionConfig report = config.getReportConfig();
        VerveAdSDK.getSettingsFactory(context).getReportSettings(context).edit(context)
                .setJsException(report.isJsExceptionEnabled()).setJsReportUrl(report.getJsExceptionUrl()).commit();
    }

    /**
     * Stores the location accuracy limit.
     */
    protected void applySettings(Context context, RemoteConfig config) {
        VerveAdSDK.getSettingsFactory(context).getLocationHandlerSettings(context).edit(context)
                .setAccuracyLimit(config.getLocationConfig().getAccuracyLimit()).commit();
    }

    /**
     * Publishes the stored connection priority, as the job service does.
     */
    protected void refreshSettings(Context context) {
        SettingsFactory settings = VerveAdSDK.getSettingsFactory(context);
        System.setProperty("Connection_Pr", String.valueOf(settings.getConnectionStore(context).getConnectionPriority()));
    }

    /**
     * Schedules the next config request after the refresh interval, when refresh is enabled.
     */
    protected void scheduleRefresh(Context context, RemoteConfig config) {
        IntervalConfig refresh = config.getRefreshConfig();
        if (refresh.isEnabled()) {
            scheduleConfigRequest(refresh.getInterval());
        }
    }

    /**
     * A new config (result 0) is set and reported with the one it replaces; otherwise the current
     * config stays and only the next request is scheduled.
     */
    protected void handleConfigResult(Context context, ConfigResult result, int priority) {
        if (result.getResultCode() == 0 && result.getConfig() != null) {
            setConfig(result.getConfig());
            onConfigUpdated(result.getPreviousConfig(), result.getConfig(), priority);
        } else {
            scheduleRefresh(context, getConfig(context));
        }
    }

    /**
     * Stores the config's SDK mode.
     */
    protected void onModeChanged(RemoteConfig config) {
        Context context = LocationUtils.getContext();
        if (context != null) {
            VerveAdSDK.getSettingsFactory(context).getSupportSettings(context).edit(context)
                    .setSdkModeConfigMode(config.getModeConfig().getMode()).commit();
        }
    }
}
