/*
 * Adds audience targeting from the Reveal SDK to ad requests. When MapConfigInfo.MAIN is set, the
 * constructor configures and starts the shared Reveal instance, with background scanning off.
 * addTargeting and restart use Reveal.getInstance() directly rather than the stored field, so they
 * still call the SDK when the field is null.
 */
package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;
import android.text.TextUtils;

import com.stepleaderdigital.reveal.Reveal;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.List;

public class RevealTargeting extends AdTargeting {

    private final Reveal mRevealAdTargeting;

    public RevealTargeting(String apiKey, WSIApp wsiApp) {
        super(apiKey, wsiApp);

        if (MapConfigInfo.MAIN) {
            mRevealAdTargeting = Reveal.getInstance();
            mRevealAdTargeting.setAPIKey(mApiKey);
            mRevealAdTargeting.setDebug(AppConfigInfo.DEBUG);
            mRevealAdTargeting.start(wsiApp);
            mRevealAdTargeting.setIsBackgroundScanningEnabled(false);
        } else {
            // With MAIN unset the SDK is never started here, but the other methods still reach the
            // singleton.
            mRevealAdTargeting = null;
        }
    }

    public static String getVersion() {
        Reveal.getInstance();
        return Reveal.getVersion();
    }

    @Override
    public void addTargeting(AdBaseProvider adProvider, Bundle bundle) {
        // Only the API key gates targeting; the MAIN flag is not checked here.
        if (!TextUtils.isEmpty(mApiKey)) {
            final List<String> personas = Reveal.getInstance().getPersonas();
            // Personas are comma-joined, so ["a", "b"] becomes "a,b" under the extras key
            // "reveal"; an empty list gives an empty string.
            final String personaStr = TextUtils.join(",", personas);
            bundle.putString("reveal", personaStr);
            ALog.i.tagMsg("RevealTargeting", personaStr);
        }
    }

    @Override
    public void restart(WSIApp wsiApp) {
        Reveal.getInstance().restart(wsiApp);
    }
}
