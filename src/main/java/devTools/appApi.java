package devTools;

import android.content.Context;

import com.global.FacebookManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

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

    /**
     * Creates the app on the server from the creation steps' details. The reply: responseCode ("-1" or
     * "-2" on failure), responseMessage, and responseAppData, the new app's JSON as text.
     */
    public static JSONObject create_app(FacebookManager.AppObject app, Context context) throws JSONException, IOException {
        return new JSONObject(apiClass.request(String.format("%s/api/create_app.php", appHelpers.getSession("paptapUrl", context)),
                "data=" + URLEncoder.encode(app.data.toString(), "utf-8")));
    }
}
