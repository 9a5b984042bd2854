/*
 * Builds an HttpURLConnection for a URL and applies one request's options before anything is sent.
 * The connect and read timeouts both take options.timeout, caching is turned off, and GET is set
 * when requestType is 2. openSecureConnection rejects URLs that are not https before opening them.
 * Both entry points go through configure, which substitutes default options for null.
 */
package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** Opens the SDK's HTTP(S) connections with the given options. */
public final class HttpClient {

    /** Options of one request; requestType 2 is a GET. */
    public static class HttpRequestOptions {
        public int requestType;
        /**
         * In milliseconds, applied to both the connect and the read timeout, so 30000 allows up to
         * 30 seconds for each.
         */
        public int timeout = 30000;
        public int retries;
        public int flags;
    }

    public static HttpURLConnection openConnection(String url, HttpRequestOptions options) throws IOException {
        return configure((HttpURLConnection) new URL(url).openConnection(), options);
    }

    public static HttpURLConnection openSecureConnection(String url, HttpRequestOptions options) throws IOException {
        URL u = new URL(url);
        if (!"https".equalsIgnoreCase(u.getProtocol())) {
            throw new IOException("Not a secure URL: " + url);
        }
        return configure((HttpsURLConnection) u.openConnection(), options);
    }

    private static HttpURLConnection configure(HttpURLConnection connection, HttpRequestOptions options) throws IOException {
        if (options == null) {
            options = new HttpRequestOptions();
        }
        connection.setConnectTimeout(options.timeout);
        connection.setReadTimeout(options.timeout);
        connection.setUseCaches(false);
        if (options.requestType == 2) {
            connection.setRequestMethod("GET");
        }
        return connection;
    }
}
