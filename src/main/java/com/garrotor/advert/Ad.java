package com.garrotor.advert;

/**
 * An ad returned by the ad server: its markup and the size it was requested for.
 */
public class Ad {
    final String markup;
    final int width;
    final int height;

    Ad(String markup, int width, int height) {
        this.markup = markup;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "Ad{" + width + "x" + height + "}";
    }
}
