package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's attribution server (127.0.0.1, ephemeral port). GET /waypoints answers
 * {"waypoints":[...]} with the waypoints held in {@link #waypoints}; POST /events keeps each body
 * in {@link #eventBodies} and answers {@link #eventsStatus}. Point the SDK at it with the system
 * property com.garrotor.advert.attribution.host = {@link #url()}.
 */
public final class AttributionServer implements AutoCloseable {
    /** Waypoint JSON objects served by /waypoints. */
    public final List<String> waypoints = new CopyOnWriteArrayList<>();
    /** Bodies received by /events, in order. */
    public final List<String> eventBodies = new CopyOnWriteArrayList<>();
    /** Query strings received by /waypoints, in order. */
    public final List<String> waypointQueries = new CopyOnWriteArrayList<>();
    /** Status /events answers with. */
    public volatile int eventsStatus = 200;

    private final HttpServer server;

    public AttributionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/waypoints", exchange -> {
            waypointQueries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            reply(exchange, 200, "{\"waypoints\":[" + String.join(",", waypoints) + "]}");
        });
        server.createContext("/events", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "");
                return;
            }
            eventBodies.add(read(exchange.getRequestBody()));
            reply(exchange, eventsStatus, "");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
