package com.garrotor.advert.adattribution;

import android.content.Context;

import com.garrotor.advert.internal.HttpClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * POST request that sends the stored monitor events as a JSON body.
 */
class GeofencePostEventsRequest {
    private byte[] body;

    void prepare(Context context, String requestBody) {
        body = requestBody.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Opens the connection and writes the prepared body; an unprepared request posts no body.
     */
    HttpURLConnection openConnection(String url, HttpClient.HttpRequestOptions options, Context context) throws IOException {
        HttpURLConnection connection = GeofenceGetRegionsRequest.open(url, options);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return connection;
    }
}
