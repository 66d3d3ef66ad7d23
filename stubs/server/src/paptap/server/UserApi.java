// Server stand-in: user_api.php, the business app's calls (the business, its update state, visits).
package paptap.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Actions (GET; the asker is the request's deviceid):
 *   getBiz bizid ownerid            -> [biz], or {error} for no such business
 *   getNeedUpdate bizid deviceid    -> "1" when the business changed since this device installed it, else "0"
 *   setIsUpdated bizid deviceid     -> "ok"; the device's copy is up to date again
 *   setCustomerHistory status bizid -> "ok"; the visit goes into table history {biz_id, deviceid, status, time}
 * biz: {biz_id, biz_short_name, biz_icon, biz_category_id, biz_first_id, biz_mainmenu_view_type, biz_layout,
 *       biz_num_mod, biz_is_admin ("1" when owner ownerid has it in owner_apps), biz_theme_name,
 *       biz_theme_color1..5, biz_lang_code, biz_accept_payments, modules: [{mod_id, mod_name, view_type}],
 *       fields: [{f_id, f_type, f_label, f_req, f_db_name}]}
 * Data: businesses (with their features); modules {mod_id, mod_name, view_type}: a business has the modules of
 * its features and module "7", the members' club; biz_settings {biz_id, theme, lang code, accept payments}, one
 * row a business; biz_fields {biz_id, f_...}, each business's registration form; need_update {biz_id, deviceid}.
 */
public class UserApi extends PhpFile {

    static final String CLUB_MODULE = "7";
    private static final String[] SETTINGS = {"biz_theme_name", "biz_theme_color1", "biz_theme_color2",
            "biz_theme_color3", "biz_theme_color4", "biz_theme_color5", "biz_lang_code", "biz_accept_payments"};

    public Object getBiz(Request r) throws JSONException {
        JSONObject biz = db.row("businesses", "biz_id", r.param("bizid"));
        if (biz == null)
            return new JSONObject().put("error", "no such business");
        String bizId = biz.getString("biz_id");
        JSONObject reply = new JSONObject()
                .put("biz_id", bizId)
                .put("biz_short_name", biz.optString("biz_short_name"))
                .put("biz_icon", r.url(biz.optString("biz_icon")))
                .put("biz_category_id", biz.optString("sub_cat_id"))
                .put("biz_first_id", biz.optString("biz_first_id"))
                .put("biz_mainmenu_view_type", biz.optString("ms_view_type"))
                .put("biz_layout", biz.optString("biz_layout"));
        JSONObject settings = db.row("biz_settings", "biz_id", bizId);
        for (String key : SETTINGS)
            reply.put(key, settings.optString(key));
        boolean admin = false;
        for (JSONObject link : db.rows("owner_apps", "biz_id", bizId))
            admin |= !r.param("ownerid").isEmpty() && link.optString("owner_id").equals(r.param("ownerid"));
        reply.put("biz_is_admin", admin ? "1" : "0");

        JSONArray modules = new JSONArray();
        JSONArray features = biz.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            JSONObject module = db.row("modules", "mod_id", features.getString(i));
            if (module != null)
                modules.put(module);
        }
        modules.put(db.row("modules", "mod_id", CLUB_MODULE));
        reply.put("biz_num_mod", String.valueOf(modules.length()));
        reply.put("modules", modules);
        JSONArray fields = new JSONArray();
        for (JSONObject field : db.rows("biz_fields", "biz_id", bizId))
            fields.put(field);
        reply.put("fields", fields);
        return new JSONArray().put(reply);
    }

    public String getNeedUpdate(Request r) throws JSONException {
        return needUpdate(r.param("bizid"), r.device()) ? "1" : "0";
    }

    public String setIsUpdated(Request r) throws JSONException {
        final String bizId = r.param("bizid");
        final String device = r.device();
        db.delete("need_update", row -> row.optString("biz_id").equals(bizId) && row.optString("deviceid").equals(device));
        return "ok";
    }

    public String setCustomerHistory(Request r) throws JSONException {
        db.insert("history", new JSONObject()
                .put("biz_id", r.param("bizid"))
                .put("deviceid", r.device())
                .put("status", r.param("status"))
                .put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        return "ok";
    }

    private boolean needUpdate(String bizId, String device) throws JSONException {
        for (JSONObject row : db.rows("need_update", "biz_id", bizId))
            if (row.optString("deviceid").equals(device))
                return true;
        return false;
    }

    /**
     * The business changed (its owner saved its data through the server): every device that has it
     * installed (table favorites) needs an update.
     */
    static void bizChanged(Store db, final String bizId) throws JSONException {
        for (JSONObject favorite : db.rows("favorites", "biz_id", bizId)) {
            final String device = favorite.optString("deviceid");
            db.delete("need_update", row -> row.optString("biz_id").equals(bizId) && row.optString("deviceid").equals(device));
            db.insert("need_update", new JSONObject().put("biz_id", bizId).put("deviceid", device));
        }
    }
}
