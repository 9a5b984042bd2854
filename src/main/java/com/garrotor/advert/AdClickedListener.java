package com.garrotor.advert;

import android.net.Uri;

/**
 * Told about a click on an ad.
 */
public interface AdClickedListener {
    /**
     * @return true when the listener handled the click, false to leave it to the SDK
     */
    boolean onAdClicked(Ad ad, Uri uri);
}
