/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.belronor.android.weather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.wtxl.android.weather.permission.C2D_MESSAGE";
    }
}
