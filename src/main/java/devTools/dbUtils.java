package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.global.PaptapApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The local database. Its schema is assets/schema.sql, one statement per ";". Every dbUtils of the
 * running app works through the one open helper that PaptapApplication holds, so one connection
 * serves them all.
 */
public class dbUtils {

    public static final String DB_NAME = "paptap.db";
    public static final int DB_VERSION = 1;

    private final SQLiteOpenHelper helper;

    public dbUtils(Context context) {
        helper = ((PaptapApplication) context.getApplicationContext()).getDatabaseHelper();
    }

    /** A new open helper of the app's database (PaptapApplication makes the one the app uses). */
    public static SQLiteOpenHelper openHelper(final Context context) {
        return new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : readSchema(context).split(";")) {
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String readSchema(Context context) {
        try (InputStream in = context.getAssets().open("schema.sql")) {
            return new String(apiClass.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("schema.sql is missing", e);
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public void dbExecuteSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /** The rows of a query, with the cursor already on the first row (when there is one). */
    public Cursor dbGetRows(String sql) {
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor;
    }

    /** The first column of the first row, or "" when the query gives no row or a null. */
    public String dbGetString(String sql) {
        Cursor cursor = dbGetRows(sql);
        try {
            if (cursor.getCount() == 0 || cursor.isNull(0)) {
                return "";
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
