package devTools;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;

import user.userData;

/**
 * Blocking server calls, run by their callers on worker threads.
 */
public class appApi {

    private static String marketCall(String action, String bizId, Context context) throws IOException {
        return apiClass.request(String.format("%s/api/app_market.php?action=%s&bizid=%s&deviceid=%s",
                appHelpers.getSession("paptapUrl", context), action, bizId, userData.getDeviceId()), null).trim();
    }

    /** Records the business as installed on this device; the server replies "ok" or an error text. */
    public static String set_favorites(String bizId, Context context) throws JSONException, IOException {
        return marketCall("setFavorites", bizId, context);
    }

    /** Records the business as removed from this device; the server replies "ok" or an error text. */
    public static String unset_favorites(String bizId, Context context) throws JSONException, IOException {
        return marketCall("unsetFavorites", bizId, context);
    }
}
