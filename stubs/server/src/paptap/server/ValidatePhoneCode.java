// Server stand-in: validate_phone_code.php, checks the code that validate_phone_number.php sent.
package paptap.server;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * validate_phone_code.php bizid code deviceid result_type=json
 *   -> {code "1", phone} when code is the one last sent to the asker for that business: the code is used up, and
 *      the asker's customer (made when new) gets that phone, verified (valid_phone "1"); else {code "0"}.
 */
public class ValidatePhoneCode extends PhpFile {

    public JSONObject main(Request r) throws JSONException {
        final String bizId = r.param("bizid");
        final String device = r.device();
        for (JSONObject sent : db.rows("phone_codes", "biz_id", bizId)) {
            if (sent.optString("deviceid").equals(device) && sent.optString("code").equals(r.param("code").trim())) {
                db.delete("phone_codes", row -> row == sent);
                GetCustomers.customerOrNew(db, bizId, device).put("cust_phone1", sent.getString("phone")).put("valid_phone", "1");
                return new JSONObject().put("code", "1").put("phone", sent.getString("phone"));
            }
        }
        return new JSONObject().put("code", "0");
    }
}
