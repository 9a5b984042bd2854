package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stands in for Android's http URL handler (a host service). Android's HttpURLConnection lets a
 * POST body be written without setDoOutput(true), which the Adobe Mobile library relies on; the
 * JVM's handler that Robolectric runs on refuses. After {@link #install()} the JVM's http
 * connections accept a body like Android's; a request that writes none stays as it was.
 */
public final class AndroidHttp {

    private static final String INSTALLED = "stubs.AndroidHttp.installed";

    private AndroidHttp() {
    }

    /** Installs the handler once per JVM (Robolectric loads this class once per sandbox). */
    public static synchronized void install() throws IOException {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        // A URL keeps the handler it was made with: this one keeps the JVM's.
        final URL jvmHttp = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                URLConnection connection = new URL(jvmHttp, url.toExternalForm()).openConnection();
                connection.setDoOutput(true);
                return connection;
            }
        });
        System.setProperty(INSTALLED, "true");
    }
}
