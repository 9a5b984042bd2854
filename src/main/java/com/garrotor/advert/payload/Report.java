/*
 * Base for reports: a subclass supplies the JSON body, and toJson adds the session id and the
 * creation timestamp.
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

public abstract class Report {

    String sessionId;
    String timestamp;

    Report(String sessionId) {
        this.sessionId = sessionId;
        // The timestamp is fixed at construction and counts whole seconds, not milliseconds.
        this.timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    }

    JSONObject toJson() throws Exception {
        JSONObject json = toJsonBody();
        json.put("sessionID", sessionId);
        json.put("timestamp", timestamp);
        return json;
    }

    abstract JSONObject toJsonBody() throws Exception;
}
