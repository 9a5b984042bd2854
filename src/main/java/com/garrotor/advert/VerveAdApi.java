/*
 * requestAd moves the work to the AsyncTask thread pool, where fetch runs. It then posts either
 * the AdResponse or an AdError wrapping the thrown exception through a main-looper Handler, so the
 * Callback runs on the main thread. fetch builds the URL from the stored base URL plus the
 * keyword, the size and an optional category. It opens the URL through HttpClient and turns the
 * status and body into an AdResponse.
 */
package com.garrotor.advert;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garrotor.advert.internal.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Requests ads from the ad server whose base URL is the stored AdView setting. The request runs off
 * the main thread; the answer comes back on it.
 */
public class VerveAdApi {

    /**
     * InterstitialAd implements this and ignores answers that no longer match its pending request.
     */
    interface Callback {
        void onResponse(AdResponse response);

        void onError(AdError error);
    }

    private final Context context;

    public VerveAdApi(Context context) {
        // Keeping the application context means an InterstitialAd holding this object does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Requests an ad for the keyword, the size in dp and the request's category.
     */
    void requestAd(final String keyword, final int width, final int height, final AdRequest request, final Callback callback) {
        // The Handler is bound to the main looper rather than the caller's thread, so answers land
        // on the main thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdResponse response = fetch(keyword, width, height, request);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new AdError(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Answers 200 with markup: an ad; 204 or an empty body: no ad; any other status: an error.
     */
    private AdResponse fetch(String keyword, int width, int height, AdRequest request) throws IOException {
        // The base URL is read on every request, so a newly stored URL applies from the next one.
        String baseUrl = VerveAdSDK.getSettingsFactory(context).getAdViewSettings(context).getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IOException("No ad server URL is set");
        }
        // Example: keyword "news", a 320x480 size and category WEATHER give
        // base?keyword=news&size=320x480&category=weather. A null keyword is sent as an empty
        // parameter.
        Uri.Builder uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("keyword", keyword != null ? keyword : "")
                .appendQueryParameter("size", width + "x" + height);
        if (request != null && request.getCategory() != null) {
            uri.appendQueryParameter("category", request.getCategory().name().toLowerCase(Locale.US));
        }
        HttpClient.HttpRequestOptions options = new HttpClient.HttpRequestOptions();
        options.requestType = 2;
        options.timeout = 10000;
        HttpURLConnection connection = HttpClient.openConnection(uri.build().toString(), options);
        try {
            int status = connection.getResponseCode();
            // A 204 answer gives a response with a null ad, which InterstitialAd reports as
            // onNoAdReturned.
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return new AdResponse(keyword, null);
            }
            // Every other status, including other 2xx codes, becomes an error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Reads the body to the end in 4 KB chunks.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            String markup = body.toString("UTF-8");
            // A blank or whitespace-only body also means no ad. The Ad carries the requested dp
            // size, not one taken from the server.
            return new AdResponse(keyword, markup.trim().isEmpty() ? null : new Ad(markup, width, height));
        } finally {
            // The connection is disconnected on every path out, including the thrown ones.
            connection.disconnect();
        }
    }
}
