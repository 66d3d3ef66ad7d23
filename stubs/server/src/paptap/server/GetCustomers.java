// Server stand-in: get_customers.php, a business's customers (and the customer rows the other customer calls share).
package paptap.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * get_customers.php bizid oneDevice isadmin qs [deviceid]
 *   -> {rows: [{customer_data: [customer]}]}, or "0" when no customer matches. oneDevice "1": the asker's own
 *      customer in the business; else, for an admin (isadmin "1"), every customer of the business whose name,
 *      e-mail or phone holds qs (any case), by name.
 * customer: {cust_number, cust_id, cust_biz_id, cust_first_name, cust_email, cust_phone1, cust_phone2,
 *      cust_address, cust_city, cust_zip, cust_state, cust_country, cust_gender, cust_birth_date (yyyy-MM-dd),
 *      cust_wedding_date, cust_pic (file name, under /paptap/<biz>/), valid_phone, cust_reg_date, cust_last_seen,
 *      new_messages (the customer's unread chat messages), cust_need_photo_update ("1" when it has a picture)}
 * Data: customers {the customer's keys above but the last two}, chat {biz_id, cust_id, msg_new}.
 */
public class GetCustomers extends PhpFile {

    static final String[] KEYS = {"cust_number", "cust_id", "cust_biz_id", "cust_first_name", "cust_email",
            "cust_phone1", "cust_phone2", "cust_address", "cust_city", "cust_zip", "cust_state", "cust_country",
            "cust_gender", "cust_birth_date", "cust_wedding_date", "cust_pic", "valid_phone", "cust_reg_date",
            "cust_last_seen"};

    public Object main(Request r) throws JSONException {
        String bizId = r.param("bizid");
        String qs = r.param("qs").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        if (r.param("oneDevice").equals("1")) {
            JSONObject own = customer(db, bizId, r.device());
            if (own != null)
                found.put(json(db, own));
        } else if (r.param("isadmin").equals("1")) {
            List<JSONObject> all = db.rows("customers", "cust_biz_id", bizId);
            all.sort((a, b) -> a.optString("cust_first_name").compareToIgnoreCase(b.optString("cust_first_name")));
            for (JSONObject row : all)
                if ((row.optString("cust_first_name") + " " + row.optString("cust_email") + " " + row.optString("cust_phone1"))
                        .toLowerCase(Locale.ROOT).contains(qs))
                    found.put(json(db, row));
        }
        if (found.length() == 0)
            return "0";
        return new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("customer_data", found)));
    }

    /** The business's customer with that id (the device id of its app), or null. */
    static JSONObject customer(Store db, String bizId, String custId) throws JSONException {
        for (JSONObject row : db.rows("customers", "cust_biz_id", bizId))
            if (row.optString("cust_id").equals(custId))
                return row;
        return null;
    }

    /** The customer, made (with only its ids and registration time) when it is new. */
    static JSONObject customerOrNew(Store db, String bizId, String custId) throws JSONException {
        JSONObject row = customer(db, bizId, custId);
        if (row == null) {
            row = new JSONObject();
            for (String key : KEYS)
                row.put(key, "");
            row.put("cust_number", db.nextId("customers", "cust_number")).put("cust_id", custId).put("cust_biz_id", bizId)
                    .put("valid_phone", "0").put("cust_country", "0").put("cust_state", "0")
                    .put("cust_reg_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            db.insert("customers", row);
        }
        return row;
    }

    /** The business's customer with that number, or null. */
    static JSONObject byNumber(Store db, String bizId, String number) throws JSONException {
        JSONObject row = db.row("customers", "cust_number", number);
        return row != null && row.optString("cust_biz_id").equals(bizId) ? row : null;
    }

    static JSONObject json(Store db, JSONObject row) throws JSONException {
        JSONObject customer = new JSONObject();
        for (String key : KEYS)
            customer.put(key, row.optString(key));
        int unread = 0;
        for (JSONObject message : db.rows("chat", "cust_id", row.optString("cust_id")))
            if (message.optString("biz_id").equals(row.optString("cust_biz_id")) && message.optString("msg_new").equals("1"))
                unread++;
        return customer.put("new_messages", String.valueOf(unread))
                .put("cust_need_photo_update", row.optString("cust_pic").isEmpty() ? "0" : "1");
    }
}
