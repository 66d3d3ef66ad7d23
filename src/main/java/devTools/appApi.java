package devTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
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
