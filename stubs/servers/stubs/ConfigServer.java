/*
 * Stand-in for the SDK's config server (com.garrotor.advert.config.ConfigLoader). Point the SDK at it
 * through the stored config URL (AdminStore "Admin_AdminConfigUrl", read by getAdminStore().getConfigUrl());
 * getConfigUrl() ends in "?noEnc=1", so the answer is plain JSON.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers GET /config with {"status":{"code":0,"message":"success"},"configs":{...}}, one object per
 * section that RemoteConfig reads. Sections can be replaced; a status other than 200 is answered with an
 * empty body.
 */
public final class ConfigServer {
    private final HttpServer server;
    private final Map<String, String> sections = new TreeMap<>();
    private volatile int httpStatus = 200;
    /** The raw query of each request, in order. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public ConfigServer() throws IOException {
        this(null);
    }

    /** Serves adServerUrl (the stand-in AdServer's base URL) as the ad template URL, if not null. */
    public ConfigServer(String adServerUrl) throws IOException {
        sections.put("location_config", "{\"enabled\":true,\"foreground\":300000,\"background\":600000,\"foreground_source\":\"network\",\"latitude\":true,\"longitude\":true,\"reverse_geocode\":false}");
        sections.put("battery_config", "{\"enabled\":true,\"interval\":3600000,\"threshold\":0.15}");
        sections.put("device_config", "{\"enabled\":true,\"interval\":86400000}");
        sections.put("demographics_config", "{\"enabled\":true,\"interval\":86400000}");
        sections.put("settings_config", "{\"enabled\":true,\"interval\":86400000}");
        sections.put("heading_config", "{\"enabled\":false,\"duration\":2000}");
        sections.put("processes_config", "{\"enabled\":false}");
        sections.put("supp_data_config", "{\"enabled\":true,\"interval\":3600000}");
        sections.put("viewability_config", "{\"enabled\":true}");
        sections.put("refresh_config", "{\"enabled\":true,\"interval\":43200000}");
        sections.put("verve_ad_attribution_config", "{\"enabled\":true,\"geofence\":true,\"ibeacon\":false,\"waypoint_interval\":21600000}");
        sections.put("swirl_config", "{\"enabled\":false,\"wakeup_interval\":900000,\"label\":\"N/A\"}");
        sections.put("log_config", "{\"level\":\"warning\"}");
        sections.put("elnotec_config", "{\"elnotec\":true,\"apikey\":\"local-key\"}");
        sections.put("report_config", "{\"js_exception\":false}");
        sections.put("proxy_config", "{\"enabled\":false}");
        sections.put("template_base_url_config", adServerUrl == null ? "{}" : "{\"url\":\"" + adServerUrl + "\"}");
        sections.put("application_details_config", "{\"enabled\":true,\"interval\":86400000}");
        sections.put("general_config", "{\"mode\":\"on\"}");
        sections.put("integration_type_config", "{\"enabled\":true,\"interval\":86400000}");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", this::handle);
        server.start();
    }

    /** The URL to store as the admin store's config URL. */
    public String getConfigUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config?noEnc=1";
    }

    /** Replaces one section (JSON object text) of the served config. */
    public void setSection(String name, String json) {
        sections.put(name, json);
    }

    /** The HTTP status to answer with; 200 serves the config. */
    public void setHttpStatus(int status) {
        httpStatus = status;
    }

    /** The config JSON as it is served now. */
    public String body() {
        StringBuilder configs = new StringBuilder();
        for (Map.Entry<String, String> e : sections.entrySet()) {
            configs.append(configs.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue());
        }
        return "{\"status\":{\"code\":0,\"message\":\"success\"},\"configs\":{" + configs + "}}";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
        int status = httpStatus;
        byte[] out = status == 200 ? body().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
