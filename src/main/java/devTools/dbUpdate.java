package devTools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Brings an existing local database up to dbUtils.DB_VERSION.
 */
public class dbUpdate {

    /** True when a database exists whose version is older than dbUtils.DB_VERSION. */
    public boolean needUpdate(Context context) {
        File file = context.getDatabasePath(dbUtils.DB_NAME);
        if (!file.exists()) {
            return false;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion() < dbUtils.DB_VERSION;
        } finally {
            db.close();
        }
    }

    /** Opens the database through dbUtils, which runs its onUpgrade and records the new version. */
    public void upgradeDB(Context context) {
        new dbUtils(context).getWritableDatabase();
    }
}
