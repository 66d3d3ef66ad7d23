// Server stand-in: app_admin.php, the owners' admin calls.
package paptap.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Actions (GET query parameters; JSON replies).
 *   login username password type   -> {response "0"} when no owner has that e-mail (any case), password and
 *                                      login type; else {response "1", category_update, owner_name, owner_id,
 *                                      reseller_id, account_id, client_id, reseller_billed, domain, data: [app]}.
 *                                      category_update is "1" when the category list changed since the owner's
 *                                      last login.
 *   categoryList                     -> {data: [{cat_id, cat_parent_id, cat_name_heb, cat_name_eng, cat_name_rus}]},
 *                                      every sub-category under its category
 *   getSettings bizid                -> {response ("0" for no such business), plans: [plan], customPlan: [plan],
 *                                      billing: [bill] (newest first), address: {street, house_number, city, lati, long}}
 *   setAddress bizid (POST data={street, house_number, city, lati, long}) -> {response "1"}, the business's
 *                                      address changed (also its one-line "address"); {response "0"} for no such business
 *   createAccount (POST data={bizid, ownerid, reg_user, reg_pass, reg_name, reg_phone, countryCode}) -> the owner's
 *                                      id (plain text): the owner ownerid of an app just created, while it has no
 *                                      e-mail, else a new owner; "-1" with no e-mail or password or an e-mail in use
 *   getValidationCode phone countryCode -> a new 6-digit code (plain text) for that phone, kept in phone_codes
 * Tables: owners, owner_apps (owner_id, biz_id, is_owner, permissions [{name, value}]), app_accounts (one per
 * biz_id: plan_id ("0" while on trial), trial_end yyyy-MM-dd or trial_days (counted from the server's start),
 * theme, currency, currencySymbol, currencySymbolId, ac_id, on_sale), plans (plan "0" is the trial's allowance),
 * custom_plans, bills, orders.
 * Shapes:
 *   app: {biz_id, biz_name, biz_icon, biz_first_mod_id, biz_mod_count, current_view_type, biz_layout, installs
 *        (devices that installed it), biz_push_left, biz_coupon_left (the plan's allowance less the pushes and
 *        coupons sent), biz_theme_name, total_revenue, biz_is_owner, client_id, biz_ac_id, currency,
 *        currencySymbol, currencySymbolId, biz_permissions (the JSON array as text), biz_status ("trial" on no
 *        plan, else "active"), biz_trial_days (days until trial_end, not below 0), biz_on_sale}
 *   plan: {plan_name, plan_price, plan_annual, plan_active ("1" for the app's own plan)}
 *   bill: {invoice_ref, charge_date, total_price, payment_method, payment_status ("0" unpaid)}
 */
public class AppAdmin extends PhpFile {

    /** The day the stand-in's data came to be: a trial given in days (trial_days) runs from it. */
    private static final LocalDate STARTED = LocalDate.now();
    private static final String[] ADDRESS_KEYS = {"street", "house_number", "city", "lati", "long"};
    private final Random random = new Random();

    public JSONObject login(Request r) throws JSONException {
        JSONObject owner = null;
        for (JSONObject row : db.rows("owners", "password", r.param("password")))
            if (row.optString("email").equalsIgnoreCase(r.param("username")) && row.optString("login_type").equals(r.param("type")))
                owner = row;
        if (owner == null)
            return new JSONObject().put("response", "0");
        String categories = String.valueOf(db.table("categories").toString().hashCode());
        JSONObject reply = new JSONObject().put("response", "1")
                .put("category_update", categories.equals(owner.optString("categories_seen")) ? "0" : "1");
        owner.put("categories_seen", categories);
        for (String key : new String[]{"owner_name", "owner_id", "reseller_id", "account_id", "client_id", "reseller_billed", "domain"})
            reply.put(key, owner.optString(key));
        JSONArray apps = new JSONArray();
        for (JSONObject link : db.rows("owner_apps", "owner_id", owner.optString("owner_id")))
            apps.put(app(r, owner, link));
        return reply.put("data", apps);
    }

    private JSONObject app(Request r, JSONObject owner, JSONObject link) throws JSONException {
        String bizId = link.optString("biz_id");
        JSONObject biz = db.row("businesses", "biz_id", bizId);
        JSONObject account = db.row("app_accounts", "biz_id", bizId);
        JSONObject plan = db.row("plans", "plan_id", account.optString("plan_id"));
        int coupons = 0;
        for (JSONObject deal : db.rows("deals", "biz_id", bizId))
            if (deal.optString("dealType").equals("coupon"))
                coupons++;
        double revenue = 0;
        for (JSONObject order : db.rows("orders", "biz_id", bizId))
            revenue += Double.parseDouble(order.optString("total", "0"));
        LocalDate trialEnd = account.has("trial_end") ? LocalDate.parse(account.optString("trial_end")) : STARTED.plusDays(account.optInt("trial_days"));
        long trialDays = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), trialEnd));
        return new JSONObject().put("biz_id", bizId).put("biz_name", biz.optString("biz_short_name"))
                .put("biz_icon", r.url(biz.optString("biz_icon")))
                .put("biz_first_mod_id", biz.optString("biz_first_id"))
                .put("biz_mod_count", String.valueOf(biz.optJSONArray("features").length()))
                .put("current_view_type", biz.optString("ms_view_type")).put("biz_layout", biz.optString("biz_layout"))
                .put("installs", String.valueOf(db.rows("favorites", "biz_id", bizId).size()))
                .put("biz_push_left", String.valueOf(Math.max(0, plan.optInt("push_quota") - db.rows("notifications", "biz_id", bizId).size())))
                .put("biz_coupon_left", String.valueOf(Math.max(0, plan.optInt("coupon_quota") - coupons)))
                .put("biz_theme_name", account.optString("theme"))
                .put("total_revenue", String.format(Locale.US, "%.2f", revenue))
                .put("biz_is_owner", link.optString("is_owner"))
                .put("client_id", owner.optInt("client_id")).put("biz_ac_id", account.optInt("ac_id"))
                .put("currency", account.optString("currency")).put("currencySymbol", account.optString("currencySymbol"))
                .put("currencySymbolId", account.optString("currencySymbolId"))
                .put("biz_permissions", link.optJSONArray("permissions").toString())
                .put("biz_status", account.optString("plan_id").equals("0") ? "trial" : "active")
                .put("biz_trial_days", String.valueOf(trialDays))
                .put("biz_on_sale", account.optInt("on_sale"));
    }

    public JSONObject categoryList(Request r) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject category : db.rows("categories", null, null)) {
            JSONArray subs = category.getJSONArray("sub_categories");
            for (int i = 0; i < subs.length(); i++) {
                String name = subs.getJSONObject(i).optString("sub_name");
                data.put(new JSONObject().put("cat_id", subs.getJSONObject(i).optString("sub_id"))
                        .put("cat_parent_id", category.optString("cat_id"))
                        .put("cat_name_heb", name).put("cat_name_eng", name).put("cat_name_rus", name));
            }
        }
        return new JSONObject().put("data", data);
    }

    public JSONObject getSettings(Request r) throws JSONException {
        String bizId = r.param("bizid");
        JSONObject account = db.row("app_accounts", "biz_id", bizId);
        String planId = account == null ? "" : account.optString("plan_id");
        JSONArray plans = new JSONArray();
        for (JSONObject plan : db.rows("plans", null, null))
            if (!plan.optString("plan_id").equals("0"))
                plans.put(plan(plan, plan.optString("plan_id").equals(planId)));
        JSONArray customPlans = new JSONArray();
        for (JSONObject plan : db.rows("custom_plans", "biz_id", bizId))
            customPlans.put(plan(plan, true));
        List<JSONObject> bills = db.rows("bills", "biz_id", bizId);
        bills.sort((a, b) -> b.optString("charge_date").compareTo(a.optString("charge_date")));
        JSONArray billing = new JSONArray();
        for (JSONObject bill : bills)
            billing.put(new JSONObject(bill, new String[]{"invoice_ref", "charge_date", "total_price", "payment_method", "payment_status"}));
        JSONObject biz = db.row("businesses", "biz_id", bizId);
        JSONObject address = biz == null ? new JSONObject() : new JSONObject(biz, ADDRESS_KEYS);
        return new JSONObject().put("response", biz == null ? "0" : "1").put("plans", plans).put("customPlan", customPlans).put("billing", billing).put("address", address);
    }

    private JSONObject plan(JSONObject plan, boolean active) throws JSONException {
        return new JSONObject(plan, new String[]{"plan_name", "plan_price", "plan_annual"}).put("plan_active", active ? "1" : "0");
    }

    public JSONObject setAddress(Request r) throws JSONException {
        JSONObject biz = db.row("businesses", "biz_id", r.param("bizid"));
        if (biz == null)
            return new JSONObject().put("response", "0");
        for (String key : ADDRESS_KEYS)
            biz.put(key, r.param(key));
        biz.put("address", String.format("%s %s, %s", r.param("house_number"), r.param("street"), r.param("city")));
        return new JSONObject().put("response", "1");
    }

    public String createAccount(Request r) throws JSONException {
        String email = r.param("reg_user").trim();
        if (email.isEmpty() || r.param("reg_pass").isEmpty() || CreateApp.ownerByEmail(db, email) != null)
            return "-1";
        JSONObject owner = db.row("owners", "owner_id", r.param("ownerid"));
        if (owner != null && owner.optString("email").isEmpty())
            CreateApp.fill(owner, email, r.param("reg_pass"), r.param("reg_name"), r.param("reg_phone"), r.param("countryCode"));
        else
            owner = CreateApp.newOwner(db, email, r.param("reg_pass"), r.param("reg_name"), r.param("reg_phone"), r.param("countryCode"));
        return owner.optString("owner_id");
    }

    public String getValidationCode(Request r) throws JSONException {
        String phone = r.param("phone"), country = r.param("countryCode"), code = String.format("%06d", random.nextInt(1000000));
        db.delete("phone_codes", row -> row.optString("phone").equals(phone) && row.optString("country_code").equals(country));
        db.insert("phone_codes", new JSONObject().put("phone", phone).put("country_code", country).put("code", code));
        return code;
    }
}
