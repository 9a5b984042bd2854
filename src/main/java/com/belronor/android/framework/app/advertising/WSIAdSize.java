package com.belronor.android.framework.app.advertising;

/**
 * Banner sizes a slot can ask for, as width x height in dp.
 */
public enum WSIAdSize {
    w320_h50,
    w320_h100,
    w300_h250,
    w468_h60,
    w728_h90
}
