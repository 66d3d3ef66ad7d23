package devTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.global.FacebookManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

    private static String bizCall(String action, String bizId, String deviceId, Context context) throws IOException {
        return apiClass.request(String.format("%s/api/user_api.php?action=%s&bizid=%s&deviceid=%s&ownerid=%s",
                appHelpers.getSession("paptapUrl", context), action, bizId, deviceId,
                appHelpers.getSession("AdminID", context)), null).trim();
    }

    /**
     * The business with its modules, theme and registration fields: one row of its values (the
     * lists "modules" and "fields" as JSONArray). A business the server does not have throws.
     */
    public static ArrayList<HashMap<String, Object>> get_biz(String bizId, Context context) throws IOException, JSONException {
        JSONArray rows = new JSONArray(bizCall("getBiz", bizId, userData.getDeviceId(), context));
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, Object> values = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, row.get(key));
            }
            list.add(values);
        }
        return list;
    }

    /** "1" when the business changed on the server since this device installed it. */
    public static String get_need_update(String bizId, String deviceId, Context context) throws IOException {
        return bizCall("getNeedUpdate", bizId, deviceId, context);
    }

    /** Tells the server that this device's copy of the business is up to date. */
    public static String set_is_updated(String bizId, String deviceId, Context context) throws IOException {
        return bizCall("setIsUpdated", bizId, deviceId, context);
    }

    /** Asks the server to send the phone a code by SMS; "1" when it was sent. dialCode is the country's calling code. */
    public static String validate_phone_number(String bizId, String phone, int dialCode, Activity activity) throws IOException {
        return apiClass.request(String.format("%s/api/validate_phone_number.php?bizid=%s&phone=%s&countryCode=%s&deviceid=%s",
                appHelpers.getSession("paptapUrl", activity), bizId, URLEncoder.encode(phone, "UTF-8"), dialCode,
                userData.getDeviceId()), null).trim();
    }

    /**
     * Saves the customer's registration fields (column name to value; the dates as the form shows them) and its
     * picture, when there is one, on the server; "ok" or the error as text.
     */
    public static String set_customer(Bitmap picture, String bizId, String customerId, HashMap<String, String> fields, Context context) throws IOException {
        try {
            JSONObject data = new JSONObject().put("bizid", bizId).put("custid", customerId);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                boolean date = field.getKey().equals("cust_birth_date") || field.getKey().equals("cust_wedding_date");
                data.put(field.getKey(), date ? appHelpers.dateViewToServerSQL(field.getValue()) : field.getValue());
            }
            String image = "";
            if (picture != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
                image = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
            }
            data.put("image", image);
            return apiClass.request(String.format("%s/api/set_customer.php", appHelpers.getSession("paptapUrl", context)),
                    "data=" + URLEncoder.encode(data.toString(), "UTF-8")).trim();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
