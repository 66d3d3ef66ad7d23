package com.global;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the static helpers (sessions, database, server calls).
 */
public class PaptapApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
