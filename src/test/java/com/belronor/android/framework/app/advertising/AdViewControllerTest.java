/*
 * Robolectric tests of banner loading through AdViewController: a splash launch, a provider entry
 * without parameters, and a failing first entry. Each test adds a proxy analytics provider that
 * records AD_SERVED events and idles the main looper so posted work runs. It then reads the ad
 * request from the loaded PublisherAdView by reflection and checks the request's custom targeting.
 * The third test also watches the views added to the holder, to see every view the controller
 * tried.
 */
package com.belronor.android.framework.app.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.weather.ui.SplashActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Banners through AdViewController and DTBAdProvider. */
@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    @Test
    public void splashBannerBidsThenLoadsPublisherViewInHolder() throws Exception {
        // Registered before the activity is built, so an event sent during setup is recorded.
        List<Object> served = servedEvents();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work posted during setup before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        PublisherAdView view = find(activity.getWindow().getDecorView());
        Bundle targeting = request(view).getCustomTargeting();
        // The slot and size keys show that bid values were added to the request before it loaded.
        assertEquals("YOUR_AMAZON_SLOT_UUID", targeting.getString("amzn_slot"));
        assertEquals("320x50", targeting.getString("amzn_size"));
        assertEquals("splash", targeting.getString("tag"));
        // The holder ends with only the ad view, and exactly one AD_SERVED event was reported.
        assertEquals(1, ((ViewGroup) view.getParent()).getChildCount());
        assertEquals(1, served.size());
    }

    @Test
    public void providerWithoutParamsLoadsPlainRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        List<Object> served = servedEvents();
        // A null parameter map: the request must load without any custom targeting.
        new AdViewController(activity, holder, Arrays.asList(new Advertising("DTB", "/1/a", 0, null)),
                WSIAdSize.w320_h50).activate();
        shadowOf(Looper.getMainLooper()).idle();

        // Zero targeting keys means neither bid values nor a tag were added.
        assertEquals(0, request(holder.getChildAt(0)).getCustomTargeting().size());
        assertEquals(1, served.size());
    }

    @Test
    public void failedBidLoadsPlainRequestAndFailedLoadTriesNextProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        // Records every view added to the holder, including one later removed, which the holder's
        // remaining children would not show.
        final List<View> added = new ArrayList<>();
        holder.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // ApplicationId and tag without slotUUID: the first view's request carries the tag but no
        // slot key.
        Map<String, String> noSlot = new HashMap<>();
        noSlot.put("ApplicationId", "key");
        noSlot.put("tag", "t");
        // The same parameters plus a slot, so the second request carries "slot-2" as its slot key.
        Map<String, String> withSlot = new HashMap<>(noSlot);
        withSlot.put("slotUUID", "slot-2");
        // The first entry has no ad unit, so its view fails to load.
        new AdViewController(activity, holder, Arrays.asList(new Advertising("DTB", "", 0, noSlot),
                new Advertising("DTB", "/1/b", 0, withSlot)), WSIAdSize.w300_h250).activate();
        shadowOf(Looper.getMainLooper()).idle();

        // Two views were added: the one that failed and the one for the next provider.
        assertEquals(2, added.size());
        Bundle plain = request(added.get(0)).getCustomTargeting();
        assertEquals("t", plain.getString("tag"));
        assertNull(plain.getString("amzn_slot"));
        assertEquals("slot-2", request(added.get(1)).getCustomTargeting().getString("amzn_slot"));
        // The failed view was detached (it has no parent), and only the second view stays in the
        // holder.
        assertEquals(1, holder.getChildCount());
        assertSame(added.get(1), holder.getChildAt(0));
        assertNull(added.get(0).getParent());
    }

    /** The ad ids of the AD_SERVED events that the app reports from now on. */
    @SuppressWarnings("unchecked")
    private static List<Object> servedEvents() throws Exception {
        final List<Object> served = new ArrayList<>();
        // The app's provider list is a private field, so it is opened by reflection and the proxy
        // is appended to it.
        Field field = WSIApp.class.getDeclaredField("mAnalyticsProviders");
        field.setAccessible(true);
        ((List<IAnalyticsProvider>) field.get(RuntimeEnvironment.getApplication())).add((IAnalyticsProvider)
                Proxy.newProxyInstance(IAnalyticsProvider.class.getClassLoader(), new Class<?>[] {IAnalyticsProvider.class},
                        (proxy, method, args) -> {
                            // Keeps the first string argument of each AD_SERVED event and ignores
                            // all other events.
                            if (method.getName().equals("onEvent") && args[0] == AnalyticEvent.AD_SERVED) {
                                served.add(((String[]) args[1])[0]);
                            }
                            // Methods returning boolean get true and all others get null; a
                            // proxied method with any other primitive return type would throw when
                            // null is unboxed.
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                        }));
        return served;
    }

    /**
     * Depth-first search of the view tree for the first PublisherAdView; returns null if there is
     * none.
     */
    private static PublisherAdView find(View view) {
        if (view instanceof PublisherAdView) {
            return (PublisherAdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PublisherAdView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The request the stand-in view was loaded with. */
    private static PublisherAdRequest request(View view) throws Exception {
        // Reads the private "mRequest" field; for a view that was never loaded it is null, and
        // calling getCustomTargeting on the result would then throw.
        Field field = PublisherAdView.class.getDeclaredField("mRequest");
        field.setAccessible(true);
        return (PublisherAdRequest) field.get(view);
    }
}
