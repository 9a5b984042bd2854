package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belronor.android.weather.ui.fragment.GoogleFragment;

/**
 * The launcher activity: shows the splash screen.
 */
public class SplashActivity extends Activity implements SplashScreenController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(FrameLayout.generateViewId());
        setContentView(content);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(content.getId(), new GoogleFragment()).commitNow();
        }
    }
}
