// Server stand-in: create_app.php, a new app (business) made from the app-creation steps.
package paptap.server;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * No action; POST data={email, password, reg_type, subcategory_id, app_name, website_url, source,
 * facebook_user_name, owner_id, facebook_email, facebook_id, page_id}
 *   -> {responseCode "1", responseMessage "", responseAppData: the text of {biz_id, owner_id, biz_num_mod,
 *      biz_first_id, biz_short_name, ms_view_type, biz_layout}}. The app goes to the owner owner_id, else to the
 *      owner with that e-mail and password, else to a new owner (with that e-mail, password and name, all
 *      possibly empty, to be filled at sign-up); it starts on a TRIAL_DAYS trial (plan "0") with the first
 *      business's settings (theme, language).
 *   -> {responseCode "-1", responseMessage} with no name or an unknown sub-category, {responseCode "-2", ...}
 *      when the e-mail is another owner's and the password is not.
 */
public class CreateApp extends PhpFile {

    static final int TRIAL_DAYS = 14;

    public JSONObject main(Request r) throws JSONException {
        String name = r.param("app_name").trim();
        if (name.isEmpty())
            return failure("-1", "Your app needs a name");
        if (!subCategoryExists(r.param("subcategory_id")))
            return failure("-1", "Please choose your business's category");
        JSONObject owner = db.row("owners", "owner_id", r.param("owner_id"));
        String email = r.param("email").trim();
        if (owner == null && !email.isEmpty()) {
            owner = ownerByEmail(db, email);
            if (owner != null && !owner.optString("password").equals(r.param("password")))
                return failure("-2", "This e-mail belongs to another account");
        }
        if (owner == null)
            owner = newOwner(db, email, r.param("password"), r.param("facebook_user_name"), "", "");
        String bizId = db.nextId("businesses", "biz_id");
        JSONObject biz = new JSONObject().put("biz_id", bizId).put("biz_short_name", name)
                .put("biz_icon", "/paptap/biz/" + bizId + "/icon.png").put("market_image", "/paptap/biz/" + bizId + "/market.jpg")
                .put("sub_cat_id", r.param("subcategory_id")).put("biz_layout", "1").put("ms_view_type", "Menu")
                .put("biz_first_id", "1").put("featured", "0").put("email", owner.optString("email"))
                .put("website", r.param("website_url")).put("source", r.param("source")).put("fb_page_id", r.param("page_id"))
                .put("features", new JSONArray().put("1"));
        for (String key : new String[]{"lati", "long", "street", "house_number", "city", "address", "call", "sms", "app_description"})
            biz.put(key, "");
        db.insert("businesses", biz);
        db.insert("app_accounts", new JSONObject().put("biz_id", bizId).put("plan_id", "0")
                .put("trial_end", LocalDate.now().plusDays(TRIAL_DAYS).toString()).put("currency", "USD")
                .put("currencySymbol", "$").put("currencySymbolId", "1").put("ac_id", owner.optString("account_id")).put("on_sale", "0"));
        db.insert("biz_settings", new JSONObject(db.table("biz_settings").getJSONObject(0).toString()).put("biz_id", bizId));
        db.insert("owner_apps", new JSONObject().put("owner_id", owner.optString("owner_id")).put("biz_id", bizId)
                .put("is_owner", "1").put("permissions", new JSONArray()));
        JSONObject app = new JSONObject().put("biz_id", bizId).put("owner_id", owner.optString("owner_id"))
                .put("biz_num_mod", String.valueOf(biz.getJSONArray("features").length())).put("biz_first_id", "1")
                .put("biz_short_name", name).put("ms_view_type", "Menu").put("biz_layout", "1");
        return new JSONObject().put("responseCode", "1").put("responseMessage", "").put("responseAppData", app.toString());
    }

    private static JSONObject failure(String code, String message) throws JSONException {
        return new JSONObject().put("responseCode", code).put("responseMessage", message).put("responseAppData", "");
    }

    private boolean subCategoryExists(String subId) throws JSONException {
        for (JSONObject category : db.rows("categories", null, null)) {
            JSONArray subs = category.getJSONArray("sub_categories");
            for (int i = 0; i < subs.length(); i++)
                if (subs.getJSONObject(i).optString("sub_id").equals(subId))
                    return true;
        }
        return false;
    }

    /** The owner with this e-mail (any case), or null; none for an empty e-mail. */
    static JSONObject ownerByEmail(Store db, String email) throws JSONException {
        for (JSONObject owner : db.rows("owners", null, null))
            if (!email.isEmpty() && owner.optString("email").equalsIgnoreCase(email))
                return owner;
        return null;
    }

    /** A new owner account; one with no e-mail can't log in until sign-up fills it. */
    static JSONObject newOwner(Store db, String email, String password, String name, String phone, String countryCode) throws JSONException {
        JSONObject owner = new JSONObject().put("owner_id", db.nextId("owners", "owner_id"))
                .put("account_id", db.nextId("owners", "account_id")).put("client_id", db.nextId("owners", "client_id"));
        fill(owner, email, password, name, phone, countryCode);
        owner.put("reseller_id", "0").put("reseller_billed", "0").put("domain", "");
        db.insert("owners", owner);
        return owner;
    }

    /** The owner's log-in and contact details; e-mail log-in (type "1") once there is an e-mail. */
    static void fill(JSONObject owner, String email, String password, String name, String phone, String countryCode) throws JSONException {
        owner.put("email", email).put("password", password).put("owner_name", name).put("phone", phone)
                .put("country_code", countryCode).put("login_type", email.isEmpty() ? "" : "1");
    }
}
