package com.garrotor.advert;

/**
 * The content category an ad is requested for.
 */
public enum Category {
    WEATHER
}
