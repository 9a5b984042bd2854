package com.garrotor.advert.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config2.SettingsFactory;

import java.lang.reflect.Method;

public class SdkAccessor {

	@Nullable
	public static SettingsFactory getSdk(@Nullable final Context context) {
		try {
			if (context != null) {
				// The factory is reached through a non-public static method looked up by name.
				final Method method = VerveAdSDK.class.getDeclaredMethod("al33zq", Context.class);
				method.setAccessible(true);
				return (SettingsFactory) method.invoke(null, context);
			}
		} catch (Exception e) {
			// Ignore.
		}
		return null;
	}

}
