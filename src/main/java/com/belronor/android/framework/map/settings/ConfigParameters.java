package com.belronor.android.framework.map.settings;

/**
 * Configuration handed to a service when the app creates it.
 */
public class ConfigParameters {
}
