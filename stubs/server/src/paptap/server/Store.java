// Server stand-in: its data, held in memory and seeded from seed.json at start.
package paptap.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seed's top level: "market" (one object) and tables, each an array of rows (JSON objects whose
 * values are strings): categories, features, businesses, ratings, deals, notifications, users,
 * favorites. A handler may add tables of its own; a table that the seed lacks starts empty.
 */
public class Store {

    public final JSONObject db;
    /** Pictures uploaded to the server, by path. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();

    Store(File seed) throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
    }

    public JSONArray table(String name) throws JSONException {
        JSONArray table = db.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            db.put(name, table);
        }
        return table;
    }

    /** The rows of a table whose key holds value; every row when key is null. */
    public List<JSONObject> rows(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (key == null || row.optString(key).equals(value))
                rows.add(row);
        }
        return rows;
    }

    /** The first row whose key holds value, or null. */
    public JSONObject row(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = rows(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void insert(String table, JSONObject row) throws JSONException {
        table(table).put(row);
    }

    /** Removes the rows that match; returns how many went. */
    public int delete(String table, Predicate<JSONObject> match) throws JSONException {
        JSONArray all = table(table);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (!match.test(all.getJSONObject(i)))
                kept.put(all.getJSONObject(i));
        db.put(table, kept);
        return all.length() - kept.length();
    }

    /** One more than the largest numeric value of key in the table, as a string. */
    public String nextId(String table, String key) throws JSONException {
        long max = 0;
        for (JSONObject row : rows(table, null, null)) {
            try {
                max = Math.max(max, Long.parseLong(row.optString(key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }
}
