// Stand-in for Simple Facebook (sign-in service, not rebuilt): no Facebook session is ever opened here.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.listeners.OnLogoutListener;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;
    private Activity activity;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /** The one instance, now working for this activity. */
    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null)
            instance = new SimpleFacebook();
        instance.activity = activity;
        return instance;
    }

    /** No Facebook screen is ever started, so no result is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** There is no session to close: the user is logged out at once. */
    public void logout(OnLogoutListener onLogoutListener) {
        onLogoutListener.onLogout();
    }
}
