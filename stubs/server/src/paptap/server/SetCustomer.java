// Server stand-in: set_customer.php, a customer's registration form saved from the business app.
package paptap.server;

import java.util.Base64;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * set_customer.php (POST data={bizid, custid, <customer key>: value ..., image: base64 PNG or ""})
 *   -> "ok": the business's customer custid (made when new) takes the values of its known keys (cust_number,
 *      cust_id, cust_biz_id and valid_phone stay); a picture becomes its cust_pic user_<custid>.png, served
 *      at /paptap/<bizid>/user_<custid>.png. A phone other than its verified one is no longer verified.
 *      "no such business" for an unknown bizid.
 */
public class SetCustomer extends PhpFile {

    public String main(Request r) throws JSONException {
        String bizId = r.param("bizid");
        if (db.row("businesses", "biz_id", bizId) == null)
            return "no such business";
        JSONObject customer = GetCustomers.customerOrNew(db, bizId, r.param("custid"));
        JSONObject data = r.data();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("cust_") && customer.has(key) && !key.equals("cust_number") && !key.equals("cust_id")
                    && !key.equals("cust_biz_id")) {
                if (key.equals("cust_phone1") && !data.getString(key).equals(customer.optString(key)))
                    customer.put("valid_phone", "0");
                customer.put(key, data.getString(key));
            }
        }
        if (!data.optString("image").isEmpty()) {
            String name = String.format("user_%s.png", r.param("custid"));
            db.images.put(String.format("/paptap/%s/%s", bizId, name), Base64.getMimeDecoder().decode(data.getString("image")));
            customer.put("cust_pic", name);
        }
        return "ok";
    }
}
