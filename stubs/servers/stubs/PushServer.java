package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weather app's push-registration server (PushNotificationManagerImpl posts
 * JSON to it). "register" keeps the given registration id, or hands out a new one, with its
 * location; "unregister" drops the id. Every request's action is recorded in order.
 */
public final class PushServer {

    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    public final List<String> actions = new ArrayList<>();
    private final HttpServer mServer;
    private int mNextId;

    public PushServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String body;
            try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                body = in.useDelimiter("\\A").next();
            }
            JSONObject reply = new JSONObject();
            int status = 200;
            try {
                reply = handle(new JSONObject(body));
            } catch (Exception e) {
                status = 400;
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
    }

    private synchronized JSONObject handle(JSONObject request) throws Exception {
        String action = request.getString("action");
        actions.add(action);
        String id = request.optString("registration_id", null);
        if ("register".equals(action)) {
            if (id == null) {
                id = "reg-" + (++mNextId);
            }
            registrations.put(id, request.optString("location"));
        } else if ("unregister".equals(action)) {
            registrations.remove(id);
        } else {
            throw new IllegalArgumentException(action);
        }
        return new JSONObject().put("registration_id", id);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/register";
    }

    public void stop() {
        mServer.stop(0);
    }
}
