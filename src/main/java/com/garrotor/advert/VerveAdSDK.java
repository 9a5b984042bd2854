package com.garrotor.advert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garrotor.advert.adattribution.SupportServiceUtils;
import com.garrotor.advert.adattribution.VerveSupportService;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.config2.SettingsFactoryImpl;
import com.garrotor.advert.demographics.Demographics;

/**
 * The SDK's entry point: initialises the SDK (stores its mode and partner keyword and starts the
 * support service), hands out the settings stores and keeps the user demographics.
 */
public final class VerveAdSDK {

    /**
     * Told when {@link #initialize} has set up the SDK.
     */
    public interface InitializationListener {
        void onInitialized(VerveAdSDK verveAdSDK);
    }

    private static volatile VerveAdSDK instance;
    private static SettingsFactory settingsFactory;
    // The application the factory's stores were made with.
    private static Context factoryContext;

    private final Application application;

    private VerveAdSDK(Application application) {
        this.application = application;
    }

    /**
     * Initialises the SDK. The mode is 1 (on) or 0 (off); when on, the support service starts.
     */
    public static void initialize(Application application, String partnerKeyword, int sdkMode, InitializationListener listener) {
        LocationUtils.setContext(application);
        getSettingsFactory(application).getSupportSettings(application).edit(application).setSdkMode(sdkMode).commit();
        if (!TextUtils.isEmpty(partnerKeyword)) {
            SupportServiceUtils.storePartnerKeyword(application, partnerKeyword);
        }
        instance = new VerveAdSDK(application);
        if (isOn(application)) {
            application.startService(new Intent(application, VerveSupportService.class));
        }
        if (listener != null) {
            listener.onInitialized(instance);
        }
    }

    /**
     * True when the SDK was initialised in this or an earlier run (its mode is stored).
     */
    public static boolean isInitialized(Context context) {
        return instance != null || getSettingsFactory(context).getSupportSettings(context).getSdkMode() != -1;
    }

    /**
     * @throws IllegalStateException when the SDK was not initialised in this process
     */
    public static VerveAdSDK instance() {
        VerveAdSDK sdk = instance;
        if (sdk == null) {
            throw new IllegalStateException("VerveAdSDK is not initialized");
        }
        return sdk;
    }

    /**
     * True when the stored SDK mode is on.
     */
    public static boolean isOn(Context context) {
        return getSettingsFactory(context).getSupportSettings(context).getSdkMode() == 1;
    }

    public static synchronized SettingsFactory getSettingsFactory(Context context) {
        if (settingsFactory == null || factoryContext != context.getApplicationContext()) {
            settingsFactory = new SettingsFactoryImpl();
            factoryContext = context.getApplicationContext();
        }
        return settingsFactory;
    }

    /**
     * The same factory as {@link #getSettingsFactory}; looked up by this name through reflection.
     */
    private static SettingsFactory al33zq(Context context) {
        return getSettingsFactory(context);
    }

    /**
     * Sets the lowest level (an android.util.Log constant) that the SDK logs.
     */
    public void applyLogLevel(int level) {
        AdLogger.setLogLevel(level);
    }

    /**
     * True when the SDK asks for the location permission itself, that is where the platform grants
     * permissions at run time.
     */
    public boolean handleLocationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Stores the user demographics, where the demographics payload reads them.
     */
    public void setUserDemographics(VWUserDemographics demographics) {
        getSettingsFactory(application).getDemographicsStore(application).edit(application)
                .setDemographics(demographics != null ? demographics.getUserDemographicsInternal() : null).commit();
    }

    /**
     * The stored user demographics.
     */
    public Demographics getUserDemographicsInternal(Context context) {
        return getSettingsFactory(context).getDemographicsStore(context).getDemographics();
    }
}
