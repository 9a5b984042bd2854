package com.garrotor.advert;

/**
 * The MRAID states of a shown ad.
 */
public enum MRAIDState {
    LOADING,
    DEFAULT,
    EXPANDED,
    HIDDEN
}
