package com.belronor.android.framework.map.settings;

/**
 * Base of {@link MapConfigInfo}.
 */
public class MapDebugFlags {
}
