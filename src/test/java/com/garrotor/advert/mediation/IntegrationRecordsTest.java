/*
 * Loads three ads through the mediation adapters, which is expected to leave one integration
 * record per adapter, then collects and uploads the integrationType payload and checks each
 * record's class name, size and parameter in the uploaded JSON. MediationHost is used here without
 * its rule, so the test starts and stops the ad server itself and then runs the uploader against a
 * separate upload server.
 */
package com.garrotor.advert.mediation;

import static com.garrotor.advert.mediation.MediationHost.moPubExtras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.payload.PayloadUploader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;
import stubs.UploadServer;

/** Each adapter records its integration, and the integration payload carries the records. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationRecordsTest {

    @Test
    public void adaptersRecordsReachTheIntegrationPayload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdServer ads = MediationHost.startSdk(activity.getApplication());
        MediationHost host = new MediationHost();
        host.dfpBanner(activity, "partner1", 320, 50, null);
        host.dfpInterstitial(activity, "partner2", null);
        host.moPubBanner(activity, moPubExtras("partner3", "300", "250"));
        host.await(3, 10000);
        ads.stop();

        UploadServer upload = new UploadServer();
        PayloadUploader uploader = new PayloadUploader(activity.getApplication(), null,
                new ConfigLoader().resolveConfig(), "collection-1", true);
        // The endpoint is set after the uploader is built, so the uploader is expected to read
        // SdkConfig.defaultEndpoint when it delivers, not when it is constructed.
        SdkConfig.defaultEndpoint = upload.url();
        uploader.startCollect("integrationType", 0);
        uploader.startDeliver(0);
        // Polls for up to about 10 seconds (500 times 20 ms) for the first body; bodies().get(0)
        // below throws if none arrived.
        for (int i = 0; i < 500 && upload.bodies().isEmpty(); i++) {
            Thread.sleep(20);
        }
        uploader.stop();
        upload.close();

        JSONObject payload = new JSONObject(upload.bodies().get(0)).getJSONArray("integrationType").getJSONObject(0);
        List<String> dfp = entries(payload.getJSONArray("dfpConfigurations"));
        assertTrue(dfp.toString(), dfp.contains("VWDFPCustomEventBanner_Android 320x50 partner1"));
        // The interstitial request has no AdSize, so its record is expected to carry "N/A" as its
        // size.
        assertTrue(dfp.toString(), dfp.contains("VWDFPCustomEventInterstitial_Android N/A partner2"));
        JSONObject moPub = payload.getJSONArray("mopubConfigurations").getJSONObject(0);
        // The MoPub record keeps its size in a separate field and lists the server extras under
        // data as one object per key, such as {"ad_width":"300"}.
        assertEquals("VWMoPubCustomEventBanner_Android 300x250", moPub.getString("className") + " " + moPub.getString("size"));
        assertTrue(moPub.getJSONArray("data").toString().contains("{\"ad_width\":\"300\"}"));
    }

    /** "className size parameter" of each DFP entry. */
    private static List<String> entries(JSONArray array) throws Exception {
        // Joins the three fields with single spaces, e.g. "VWDFPCustomEventBanner_Android 320x50
        // partner1", so the assertions can use contains whatever the order of the entries.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            result.add(entry.getString("className") + " " + entry.getString("size") + " " + entry.getString("parameter"));
        }
        return result;
    }
}
