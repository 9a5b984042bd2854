package com.belronor.android.framework.app.ui.navigation;

/**
 * Navigation between the app's screens.
 */
public class Navigator {

    /** How a screen was opened. */
    public enum NavigationAction {
        SCREEN_VIEW,
        PANEL_VIEW
    }
}
