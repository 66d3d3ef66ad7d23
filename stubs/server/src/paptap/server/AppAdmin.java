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

public class AppAdmin extends PhpFile {

    // ---- The business's customers (customerManager), begin ----
    /*
     * Actions (GET; a POST data is a JSON array):
     *   getCustomer custid bizid        -> {details: customer, history: [{status, time}] (its visits), groups:
     *                                      [{group_id, group_name, checked}], rewards: [reward], coupons: [coupon],
     *                                      meetings: [{start, end, name}] (its meetings and class dates), orders:
     *                                      [order], loyalty: [{card_id, program_id, punches, punches_needed}]};
     *                                      "" for no such customer
     *   getGroupCustomers groupid bizid -> [customer + connected_to_group "1"|"0"], every customer of the business
     *   saveGroupCustomers bizid groupid data=[{cust_number, checked}] -> "ok"; checked customers join the group,
     *                                      the others leave it
     *   setCustomerGroups bizid custid data=[{group_id, checked}] -> "ok"; the customer joins or leaves each group
     *   redeemCoupon bizid couponId code custDeviceId, redeemReward bizid rewardId code custDeviceId
     *                                   -> {code "1"}: the customer's coupon (reward) with that code is used;
     *                                      {code "0", error "wrong_code" | "already_redeemed"}
     *   punchLoyalty bizid cardId programId custid -> {code "1", punches, completed "1"|"0"}: the card gets a punch;
     *                                      the punch that fills it completes it and starts it again from 0;
     *                                      {code "0", error "no_card"}
     *   getDateCustomers dateid bizid   -> [customer + connected_to_group "1" when it has a place on the class date]
     *   saveDateCustomers bizid dateid classid data=[{cust_number, checked}] -> {code "1", taken_slots}: checked
     *                                      customers have a place, the others not; {code "0", error "no_place"} (and
     *                                      nothing changes) when they are more than the class's places
     * Data: customers (see get_customers.php), groups {group_id, biz_id, group_name, members [cust_number]},
     * customer_coupons {biz_id, coupon_id, cust_id, code, redeemed}, customer_rewards {biz_id, reward_id, cust_id,
     * code, redeemed}, loyalty_programs {program_id, biz_id, punches_needed}, loyalty_cards {card_id, program_id,
     * cust_id, punches}, class_dates and meetings (see user_class.php), history, orders {biz_id, cust_id, ...}.
     */

    public Object getCustomer(Request r) throws JSONException {
        String bizId = r.param("bizid");
        JSONObject customer = GetCustomers.customer(db, bizId, r.param("custid"));
        if (customer == null)
            return "";
        String custId = customer.getString("cust_id");
        JSONArray history = new JSONArray();
        for (JSONObject visit : db.rows("history", "biz_id", bizId))
            if (visit.optString("deviceid").equals(custId))
                history.put(new JSONObject().put("status", visit.optString("status")).put("time", visit.optString("time")));
        JSONArray groups = new JSONArray();
        for (JSONObject group : db.rows("groups", "biz_id", bizId))
            groups.put(new JSONObject().put("group_id", group.getString("group_id")).put("group_name", group.optString("group_name"))
                    .put("checked", contains(group.getJSONArray("members"), customer.getString("cust_number"))));
        JSONArray meetings = new JSONArray();
        for (JSONObject meeting : db.rows("meetings", "cust_id", custId)) {
            JSONObject type = db.row("meeting_types", "meet_id", meeting.optString("meet_id"));
            if (type != null && type.optString("biz_id").equals(bizId))
                meetings.put(new JSONObject().put("start", meeting.optString("start")).put("end", meeting.optString("end"))
                        .put("name", type.optString("meet_name")));
        }
        for (JSONObject date : db.rows("class_dates", null, null)) {
            JSONObject cls = db.row("classes", "class_id", date.optString("class_id"));
            if (cls.optString("biz_id").equals(bizId) && contains(date.getJSONArray("booked"), custId)) {
                long start = UserClass.start(date);
                meetings.put(new JSONObject().put("start", String.valueOf(start))
                        .put("end", String.valueOf(start + 60 * cls.optLong("duration_min"))).put("name", cls.optString("class_name")));
            }
        }
        JSONArray loyalty = new JSONArray();
        for (JSONObject card : db.rows("loyalty_cards", "cust_id", custId)) {
            JSONObject program = db.row("loyalty_programs", "program_id", card.optString("program_id"));
            if (program != null && program.optString("biz_id").equals(bizId))
                loyalty.put(new JSONObject(card.toString()).put("punches_needed", program.optString("punches_needed")));
        }
        return new JSONObject().put("details", GetCustomers.json(db, customer)).put("history", history).put("groups", groups)
                .put("rewards", owned("customer_rewards", bizId, custId)).put("coupons", owned("customer_coupons", bizId, custId))
                .put("meetings", meetings).put("orders", owned("orders", bizId, custId)).put("loyalty", loyalty);
    }

    private JSONArray owned(String table, String bizId, String custId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject row : db.rows(table, "cust_id", custId))
            if (row.optString("biz_id").equals(bizId))
                rows.put(row);
        return rows;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++)
            if (values.getString(i).equals(value))
                return true;
        return false;
    }

    /** The business's customers, each with connected_to_group "1" when its value (key) is in the list. */
    private JSONArray customersIn(String bizId, JSONArray list, String key) throws JSONException {
        JSONArray customers = new JSONArray();
        for (JSONObject row : db.rows("customers", "cust_biz_id", bizId))
            customers.put(GetCustomers.json(db, row).put("connected_to_group", contains(list, row.optString(key)) ? "1" : "0"));
        return customers;
    }

    private JSONObject group(Request r) throws JSONException {
        JSONObject group = db.row("groups", "group_id", r.param("groupid"));
        return group != null && group.optString("biz_id").equals(r.param("bizid")) ? group : null;
    }

    public Object getGroupCustomers(Request r) throws JSONException {
        JSONObject group = group(r);
        return group == null ? new JSONArray() : customersIn(r.param("bizid"), group.getJSONArray("members"), "cust_number");
    }

    /** The checked (or, checked false, the unchecked) values of key in data=[{key, checked}]. */
    private static JSONArray picked(Request r, String key, boolean checked) throws JSONException {
        JSONArray data = new JSONArray(r.param("data"));
        JSONArray values = new JSONArray();
        for (int i = 0; i < data.length(); i++)
            if (data.getJSONObject(i).optBoolean("checked") == checked)
                values.put(data.getJSONObject(i).getString(key));
        return values;
    }

    public String saveGroupCustomers(Request r) throws JSONException {
        JSONObject group = group(r);
        if (group == null)
            return "no such group";
        JSONArray members = new JSONArray();
        JSONArray out = picked(r, "cust_number", false);
        JSONArray in = picked(r, "cust_number", true);
        JSONArray old = group.getJSONArray("members");
        for (int i = 0; i < old.length(); i++)
            if (!contains(out, old.getString(i)) && !contains(in, old.getString(i)))
                members.put(old.getString(i));
        for (int i = 0; i < in.length(); i++)
            if (GetCustomers.byNumber(db, r.param("bizid"), in.getString(i)) != null)
                members.put(in.getString(i));
        group.put("members", members);
        return "ok";
    }

    public String setCustomerGroups(Request r) throws JSONException {
        JSONObject customer = GetCustomers.customer(db, r.param("bizid"), r.param("custid"));
        if (customer == null)
            return "no such customer";
        String number = customer.getString("cust_number");
        JSONArray in = picked(r, "group_id", true);
        for (JSONObject group : db.rows("groups", "biz_id", r.param("bizid"))) {
            JSONArray members = new JSONArray();
            JSONArray old = group.getJSONArray("members");
            for (int i = 0; i < old.length(); i++)
                if (!old.getString(i).equals(number))
                    members.put(old.getString(i));
            if (contains(in, group.getString("group_id")))
                members.put(number);
            group.put("members", members);
        }
        return "ok";
    }

    private JSONObject redeem(Request r, String table, String key, String id) throws JSONException {
        for (JSONObject row : db.rows(table, key, id)) {
            if (row.optString("biz_id").equals(r.param("bizid")) && row.optString("cust_id").equals(r.param("custDeviceId"))
                    && row.optString("code").equals(r.param("code"))) {
                if (row.optString("redeemed").equals("1"))
                    return new JSONObject().put("code", "0").put("error", "already_redeemed");
                row.put("redeemed", "1");
                return new JSONObject().put("code", "1");
            }
        }
        return new JSONObject().put("code", "0").put("error", "wrong_code");
    }

    public JSONObject redeemCoupon(Request r) throws JSONException {
        return redeem(r, "customer_coupons", "coupon_id", r.param("couponId"));
    }

    public JSONObject redeemReward(Request r) throws JSONException {
        return redeem(r, "customer_rewards", "reward_id", r.param("rewardId"));
    }

    public JSONObject punchLoyalty(Request r) throws JSONException {
        JSONObject card = db.row("loyalty_cards", "card_id", r.param("cardId"));
        JSONObject program = db.row("loyalty_programs", "program_id", r.param("programId"));
        if (card == null || program == null || !card.optString("program_id").equals(program.optString("program_id"))
                || !card.optString("cust_id").equals(r.param("custid")) || !program.optString("biz_id").equals(r.param("bizid")))
            return new JSONObject().put("code", "0").put("error", "no_card");
        int punches = card.optInt("punches") + 1;
        boolean completed = punches >= program.optInt("punches_needed");
        card.put("punches", String.valueOf(completed ? 0 : punches));
        return new JSONObject().put("code", "1").put("punches", card.getString("punches")).put("completed", completed ? "1" : "0");
    }

    private JSONObject classDate(Request r) throws JSONException {
        JSONObject date = db.row("class_dates", "date_id", r.param("dateid"));
        JSONObject cls = date == null ? null : db.row("classes", "class_id", date.optString("class_id"));
        return cls != null && cls.optString("biz_id").equals(r.param("bizid")) ? date : null;
    }

    /** The ids of the business's customers with these numbers. */
    private JSONArray custIds(Request r, JSONArray numbers) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject customer = GetCustomers.byNumber(db, r.param("bizid"), numbers.getString(i));
            if (customer != null)
                ids.put(customer.getString("cust_id"));
        }
        return ids;
    }

    public Object getDateCustomers(Request r) throws JSONException {
        JSONObject date = classDate(r);
        return date == null ? new JSONArray() : customersIn(r.param("bizid"), date.getJSONArray("booked"), "cust_id");
    }

    public JSONObject saveDateCustomers(Request r) throws JSONException {
        JSONObject date = classDate(r);
        if (date == null)
            return new JSONObject().put("code", "0").put("error", "no_date");
        JSONArray out = custIds(r, picked(r, "cust_number", false));
        JSONArray in = custIds(r, picked(r, "cust_number", true));
        JSONArray booked = new JSONArray();
        JSONArray old = date.getJSONArray("booked");
        for (int i = 0; i < old.length(); i++)
            if (!contains(out, old.getString(i)))
                booked.put(old.getString(i));
        for (int i = 0; i < in.length(); i++)
            if (!contains(booked, in.getString(i)))
                booked.put(in.getString(i));
        if (booked.length() > db.row("classes", "class_id", date.optString("class_id")).optInt("total_positions"))
            return new JSONObject().put("code", "0").put("error", "no_place");
        date.put("booked", booked);
        return new JSONObject().put("code", "1").put("taken_slots", String.valueOf(booked.length()));
    }
    // ---- The business's customers (customerManager), end ----

    // ---- The owners' admin (AdminPreview, MyAppsList, MyApp), begin ----
    /*
     * Actions (GET query parameters; JSON replies).
     *   login username type (POST password) -> {response "0"} when no owner has that e-mail (any case), password and
     *                                      login type; else {response "1", category_update, owner_name, owner_id,
     *                                      reseller_id, account_id, client_id, reseller_billed, domain, data: [app]}.
     *                                      category_update is "1" when the category list changed since the owner's
     *                                      last login.
     *   categoryList                     -> {data: [{cat_id, cat_parent_id, cat_name_heb, cat_name_eng, cat_name_rus}]},
     *                                      every sub-category under its category
     *   getSettings bizid                -> {response ("0" for no such business), plans: [plan], customPlan: [plan],
     *                                      billing: [bill] (newest first), address: {street, house_number, city, lati, long}}
     *   setAddress bizid (POST data={street, house_number, city, lati, long}) -> {response "1"}, the business's
     *                                      address changed (also its one-line "address"), and so the business (see
     *                                      user_api.php getNeedUpdate); {response "0"} for no such business
     *   createAccount (POST data={bizid, ownerid, reg_user, reg_pass, reg_name, reg_phone, countryCode}) -> the owner's
     *                                      id (plain text): the owner ownerid of an app just created, while it has no
     *                                      e-mail, else a new owner; "-1" with no e-mail or password or an e-mail in use
     *   getValidationCode phone countryCode -> "1" (plain text): a new 6-digit code for that phone, kept in
     *                                      owner_phone_codes and sent to it by SMS (table sms, see validate_phone_number.php)
     *   checkValidationCode phone countryCode code -> "1" (plain text) when code is the one last sent to that phone (it
     *                                      is used up), else "0"
     * Tables: owners, owner_apps (owner_id, biz_id, is_owner, permissions [{name, value}]), app_accounts (one per
     * biz_id: plan_id ("0" while on trial), trial_end yyyy-MM-dd or trial_days (counted from the server's start),
     * currency, currencySymbol, currencySymbolId, ac_id, on_sale), plans (plan "0" is the trial's allowance),
     * custom_plans, bills, orders; the theme is the business's biz_settings.
     * Shapes:
     *   app: {biz_id, biz_name, biz_icon, biz_first_mod_id, biz_mod_count, current_view_type, biz_layout, installs
     *        (devices that installed it), biz_push_left, biz_coupon_left (the plan's allowance less the pushes and
     *        coupons sent), biz_theme_name, total_revenue, biz_is_owner, client_id, biz_ac_id, currency,
     *        currencySymbol, currencySymbolId, biz_permissions (the JSON array as text), biz_status ("trial" on no
     *        plan, else "active"), biz_trial_days (days until trial_end, not below 0), biz_on_sale}
     *   plan: {plan_name, plan_price, plan_annual, plan_active ("1" for the app's own plan)}
     *   bill: {invoice_ref, charge_date, total_price, payment_method, payment_status ("0" unpaid)}
     */

    /** The day the stand-in's data came to be: a trial given in days (trial_days) runs from it. */
    private static final LocalDate STARTED = LocalDate.now();
    private static final String[] ADDRESS_KEYS = {"street", "house_number", "city", "lati", "long"};
    private final Random random = new Random();

    public JSONObject login(Request r) throws JSONException {
        JSONObject owner = null;
        for (JSONObject row : db.rows("owners", "password", r.posted("password")))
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
                .put("biz_theme_name", db.row("biz_settings", "biz_id", bizId).optString("biz_theme_name"))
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
        UserApi.bizChanged(db, biz.getString("biz_id"));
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
        db.delete("owner_phone_codes", row -> row.optString("phone").equals(phone) && row.optString("country_code").equals(country));
        db.insert("owner_phone_codes", new JSONObject().put("phone", phone).put("country_code", country).put("code", code));
        db.insert("sms", new JSONObject().put("phone", ValidatePhoneNumber.international(phone, country)).put("text", "Your code: " + code));
        return "1";
    }

    public String checkValidationCode(Request r) throws JSONException {
        String phone = r.param("phone"), country = r.param("countryCode"), code = r.param("code").trim();
        int used = db.delete("owner_phone_codes", row -> row.optString("phone").equals(phone)
                && row.optString("country_code").equals(country) && row.optString("code").equals(code));
        return used > 0 ? "1" : "0";
    }
    // ---- The owners' admin (AdminPreview, MyAppsList, MyApp), end ----
}
