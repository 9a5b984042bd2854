package com.garrotor.advert.adattribution;

import android.content.Context;
import android.location.Location;

import com.garrotor.advert.internal.HttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GET request for the waypoints around a location, which goes in the query string.
 */
class GeofenceGetRegionsRequest {
    /**
     * When set (e.g. "http://127.0.0.1:8080"), this system property replaces the scheme and host
     * of the attribution server's URLs.
     */
    static final String HOST_PROPERTY = "com.garrotor.advert.attribution.host";

    private String query = "";

    void prepare(Context context, Location location) {
        query = "?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
    }

    HttpURLConnection openConnection(String url, Context context) throws IOException {
        return open(url + query, new HttpClient.HttpRequestOptions());
    }

    static HttpURLConnection open(String url, HttpClient.HttpRequestOptions options) throws IOException {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            url = host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        return url.startsWith("https") ? HttpClient.openSecureConnection(url, options) : HttpClient.openConnection(url, options);
    }
}
