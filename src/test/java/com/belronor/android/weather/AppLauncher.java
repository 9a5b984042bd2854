/*
 * Sets system properties and SDK settings so that the app's analytics, push, attribution, ad and
 * config traffic goes to the servers started here. It then launches SplashActivity and lets the
 * main looper run its posted work. The resulting window is described by a depth-first walk of its
 * views and drawn into a bitmap that is saved as a PNG.
 */
package com.belronor.android.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.weather.ui.SplashActivity;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.garrotor.advert.VerveAdSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServer;
import stubs.AnalyticsServer;
import stubs.AndroidHttp;
import stubs.AttributionServer;
import stubs.ConfigServer;
import stubs.PushServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start: runs the app from its own manifest under Robolectric, prints what the screen
 * shows and writes a screenshot to target/screen.png. Run it with {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static AdServer sAdServer;
    private static ConfigServer sConfigServer;

    /** Starts the stand-in servers and points the app at them before it starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        AndroidHttp.install();
        // Only the ad and config servers are kept in fields, because start() needs their URLs. The
        // other servers are reached only through the system properties set here.
        System.setProperty(WSIApp.ANALYTICS_SERVER_PROPERTY, new AnalyticsServer().server());
        System.setProperty(PushNotificationManagerImpl.PUSH_SERVER_PROPERTY, new PushServer().url());
        System.setProperty("com.garrotor.advert.attribution.host", new AttributionServer().url());
        sAdServer = new AdServer();
        // The config server is built with the ad server's base URL.
        sConfigServer = new ConfigServer(sAdServer.getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both SDK settings are committed before SplashActivity is built, so the SDK sees the ad
        // and config URLs from its first load.
        VerveAdSDK.getSettingsFactory(app).getAdViewSettings(app).edit(app).setBaseUrl(sAdServer.getBaseUrl()).commit();
        VerveAdSDK.getSettingsFactory(app).getAdminStore(app).edit(app)
                .put("Admin_AdminConfigUrl", sConfigServer.getConfigUrl(), true).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the work posted during start-up, so the printed tree and the screenshot show the
        // state after it.
        ShadowLooper.idleMainLooper();
        SplashActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(decor, "");
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality argument has no effect for lossless PNG. try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, depth first and indented two spaces per level, giving
     * width x height and, for any TextView subclass, its text in quotes. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
