package com.belronor.android.framework.utils;

import android.content.res.Resources;

/**
 * Unit conversions. Uses the system display metrics, so it works without an app Context.
 */
public final class UnitsConvertor {

    private UnitsConvertor() {
    }

    public static int convertDipToPx(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
