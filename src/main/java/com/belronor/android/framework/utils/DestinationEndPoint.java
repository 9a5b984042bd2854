package com.belronor.android.framework.utils;

/**
 * The app's screens.
 */
public enum DestinationEndPoint {
    GOOGLE
}
