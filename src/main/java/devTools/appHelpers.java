package devTools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers shared by the market, the business apps and the admin.
 */
public class appHelpers {

    private static final String SESSION_FILE = "paptap_session";

    private static SharedPreferences session(Context context) {
        return context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key was never set. */
    public static String getSession(String key, Context context) {
        return session(context).getString(key, "");
    }

    public static void setSession(String key, String value, Context context) {
        session(context).edit().putString(key, value).commit();
    }
}
