package com.garrotor.advert.adattribution;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config2.SettingsFactory;

import java.lang.reflect.Method;

class VerveAdReflector {
    /**
     * Returns the {@link SettingsFactory} from VerveAdSDK, obtained via reflection.
     *
     * @param context context passed to the VerveAdSDK method
     * @return {@link SettingsFactory} or {@code null}
     */
    @Nullable
    static SettingsFactory getSettingsFactory(@Nullable Context context) {
        SettingsFactory factory = null;
        if (context != null) {
            // The method is looked up by this exact name and one Context parameter; a rename makes
            // this return null.
            final String METHOD_NAME = "al33zq";
            try {
                final Class<?> clazz = VerveAdSDK.class;
                Method method = clazz.getDeclaredMethod(METHOD_NAME,
                        Context.class);
                method.setAccessible(true);
                // Passing null as the receiver works only because the target is static.
                factory = (SettingsFactory) method.invoke(null, context);
            } catch (Exception ignored) {
            }
        }
        return factory;
    }
}
