package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad SDK's payload upload endpoint (the config's endpoint, SdkConfig.defaultEndpoint):
 * records every body posted to it and answers 200, or 500 while told to fail.
 */
public class UploadServer implements AutoCloseable {

    private final HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile boolean failing;
    private final AtomicInteger requests = new AtomicInteger();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                int status = failing ? 500 : 200;
                if (!failing) {
                    bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                requests.incrementAndGet();
            }
        });
        server.start();
    }

    /** The URL to set as the payload endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/payload";
    }

    /** The bodies accepted so far. */
    public List<String> bodies() {
        return bodies;
    }

    /** The number of requests answered, failed ones included. */
    public int requests() {
        return requests.get();
    }

    /** Makes the server answer 500 and record nothing while true. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
