package com.global;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import devTools.dbUtils;

/**
 * The application: keeps its context for the static helpers (sessions, database, server calls) and
 * the one open helper of the local database.
 */
public class PaptapApplication extends Application {

    private static Context context;
    private SQLiteOpenHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /** The local database's one open helper, which every dbUtils of the app uses. */
    public synchronized SQLiteOpenHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = dbUtils.openHelper(this);
        }
        return databaseHelper;
    }
}
