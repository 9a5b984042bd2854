package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Adobe Analytics collection server that the Adobe Mobile library talks to:
 * "/id" hands out a new analytics visitor id, "/b/ss/..." takes hits. Each hit's form body is
 * decoded into a flat map; nested context data ("c.&app.&Name=x&.app&.c") becomes dotted keys
 * ("c.app.Name").
 */
public final class AnalyticsServer {

    private final LinkedBlockingQueue<Map<String, String>> mHits = new LinkedBlockingQueue<>();
    private final HttpServer mServer;

    public AnalyticsServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/b/ss/", exchange -> {
            String body;
            try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                body = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
            mHits.add(parse(body));
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[0]);
            }
        });
        mServer.createContext("/id", exchange -> {
            UUID uuid = UUID.randomUUID();
            byte[] id = String.format("{\"id\":\"%016X-%016X\"}", uuid.getMostSignificantBits(),
                    uuid.getLeastSignificantBits()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, id.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(id);
            }
        });
        mServer.start();
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> hit = new LinkedHashMap<>();
        Deque<String> path = new ArrayDeque<>();
        for (String token : body.split("&")) {
            int eq = token.indexOf('=');
            if (eq < 0) {
                if (token.endsWith(".")) {
                    path.addLast(token.substring(0, token.length() - 1));
                } else if (token.startsWith(".") && !path.isEmpty()) {
                    path.removeLast();
                }
                continue;
            }
            String key = URLDecoder.decode(token.substring(0, eq), "UTF-8");
            String prefix = path.isEmpty() ? "" : String.join(".", path) + ".";
            hit.put(prefix + key, URLDecoder.decode(token.substring(eq + 1), "UTF-8"));
        }
        return hit;
    }

    /** "host:port" for the Adobe config's server entry. */
    public String server() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The next hit received, or null after the timeout. */
    public Map<String, String> nextHit(long timeoutMillis) throws InterruptedException {
        return mHits.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mServer.stop(0);
    }
}
