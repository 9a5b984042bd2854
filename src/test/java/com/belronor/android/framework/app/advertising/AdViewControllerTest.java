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

import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.weather.ui.SplashActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J2: banners through AdViewController and DTBAdProvider. */
@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    @Test
    public void splashBannerBidsThenLoadsPublisherViewInHolder() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PublisherAdView view = find(activity.getWindow().getDecorView());
        Bundle targeting = request(view).getCustomTargeting();
        assertEquals("YOUR_AMAZON_SLOT_UUID", targeting.getString("amzn_slot"));
        assertEquals("320x50", targeting.getString("amzn_size"));
        assertEquals("splash", targeting.getString("tag"));
        assertEquals(1, ((ViewGroup) view.getParent()).getChildCount());
    }

    @Test
    public void failedBidLoadsPlainRequestAndFailedLoadTriesNextProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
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
        Map<String, String> noSlot = new HashMap<>();
        noSlot.put("ApplicationId", "key");
        noSlot.put("tag", "t");
        Map<String, String> withSlot = new HashMap<>(noSlot);
        withSlot.put("slotUUID", "slot-2");
        // The first entry has no ad unit, so its view fails to load.
        new AdViewController(activity, holder, Arrays.asList(new Advertising("DTB", "", 0, noSlot),
                new Advertising("DTB", "/1/b", 0, withSlot)), WSIAdSize.w300_h250).activate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, added.size());
        Bundle plain = request(added.get(0)).getCustomTargeting();
        assertEquals("t", plain.getString("tag"));
        assertNull(plain.getString("amzn_slot"));
        assertEquals("slot-2", request(added.get(1)).getCustomTargeting().getString("amzn_slot"));
        assertEquals(1, holder.getChildCount());
        assertSame(added.get(1), holder.getChildAt(0));
        assertNull(added.get(0).getParent());
    }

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
        Field field = PublisherAdView.class.getDeclaredField("mRequest");
        field.setAccessible(true);
        return (PublisherAdRequest) field.get(view);
    }
}
