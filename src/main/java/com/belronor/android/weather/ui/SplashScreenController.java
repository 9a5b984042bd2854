package com.belronor.android.weather.ui;

/**
 * Implemented by the activity that hosts the splash screens.
 */
public interface SplashScreenController {
}
