// Stand-in for Simple Facebook (sign-in service, not rebuilt): no Facebook session is ever opened here.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Page;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnPagesListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {
    /** The pages of the Facebook user who signs in here: the stand-in's own data, none at first. */
    public static final List<Page> pages = new ArrayList<>();
    private static SimpleFacebook instance;

    private SimpleFacebook() {
    }

    /** The stand-in opens no session, so it keeps no settings. */
    public static void setConfiguration(SimpleFacebookConfiguration config) {
    }

    /** The one instance, whatever the activity. */
    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null)
            instance = new SimpleFacebook();
        return instance;
    }

    /** No Facebook screen is ever started, so no result is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The device's Facebook user is signed in at once; no Facebook screen opens. */
    public void login(OnLoginListener onLoginListener) {
        onLoginListener.onLogin();
    }

    /** The signed-in user's pages. */
    public void getPages(OnPagesListener onPagesListener) {
        onPagesListener.onComplete(new ArrayList<>(pages));
    }

    /** There is no session to close: the user is logged out at once. */
    public void logout(OnLogoutListener onLogoutListener) {
        onLogoutListener.onLogout();
    }
}
