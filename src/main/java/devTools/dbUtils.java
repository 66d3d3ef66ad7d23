package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The local database. Its schema is assets/schema.sql, one statement per ";".
 */
public class dbUtils extends SQLiteOpenHelper {

    public static final String DB_NAME = "paptap.db";
    public static final int DB_VERSION = 1;

    private final Context context;

    public dbUtils(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : readSchema().split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String readSchema() {
        try (InputStream in = context.getAssets().open("schema.sql")) {
            return new String(apiClass.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("schema.sql is missing", e);
        }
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
