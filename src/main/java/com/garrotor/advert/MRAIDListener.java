package com.garrotor.advert;

/**
 * Told about MRAID state changes of a shown ad.
 */
public interface MRAIDListener {
    void onStateChange(MRAIDState state);

    void onClose(MRAIDState state);
}
