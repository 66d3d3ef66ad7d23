// Server stand-in: validate_phone_number.php, sends a customer's phone a code by SMS.
package paptap.server;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * validate_phone_number.php bizid phone countryCode deviceid
 *   -> "1": a new six-digit code for the asker in that business went to the phone (the number in international
 *      form: "+" and the country code before the national number without its leading zeros, unless it already
 *      starts with "+"); the asker's earlier code is void. "0" when the number has fewer than 6 digits.
 * Data: phone_codes {biz_id, deviceid, phone, code}; the SMS sent go into sms {phone, text}.
 */
public class ValidatePhoneNumber extends PhpFile {

    private static final SecureRandom random = new SecureRandom();

    public String main(Request r) throws JSONException {
        String typed = r.param("phone").trim();
        String digits = typed.replaceAll("[^0-9]", "");
        if (digits.length() < 6)
            return "0";
        String phone = international(typed, r.param("countryCode"));
        final String bizId = r.param("bizid");
        final String device = r.device();
        String code = String.format("%06d", random.nextInt(1000000));
        db.delete("phone_codes", row -> row.optString("biz_id").equals(bizId) && row.optString("deviceid").equals(device));
        db.insert("phone_codes", new JSONObject().put("biz_id", bizId).put("deviceid", device).put("phone", phone).put("code", code));
        db.insert("sms", new JSONObject().put("phone", phone).put("text", "Your code: " + code));
        return "1";
    }

    /** The typed number in international form (see above). */
    static String international(String typed, String countryCode) {
        String digits = typed.trim().replaceAll("[^0-9]", "");
        return typed.trim().startsWith("+") ? "+" + digits : "+" + countryCode + digits.replaceFirst("^0+", "");
    }
}
