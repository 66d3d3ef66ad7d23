// Server stand-in: app_market.php, the market's calls.
package paptap.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Actions (GET query parameters; JSON replies unless noted). The asker is the request's deviceid.
 *   getMarket                            -> {title, text_color, accent_color "#RRGGBB", active "1", lati, long}
 *   getCategories                        -> [{cat_id, cat_name, sub_categories: [{sub_id, sub_name}]}]
 *   getSubCategoryList                   -> {data: [{sub_id, sub_name}]}, every sub-category
 *   getFeatured                          -> [app], the featured businesses
 *   search qs subCatId startFrom         -> [app] whose name or sub-category name holds qs (any case),
 *                                           in sub-category subCatId (0: all), by name, 10 from startFrom
 *   nearMe subCatId distance unit        -> [app] within distance ("km" or "mile") of the market's town
 *                                           centre (its lati/long), in subCatId (0: all), nearest first
 *   bizInfo bizid                        -> app + {app_description, features: [{feature_id, feature_name,
 *                                           feature_description}], rates, reviews (newest 3), my_reviews}
 *   getRating bizid limitStart           -> [review], newest first, 10 from limitStart
 *   setRating bizid rating name review   -> {reviews (newest 3), my_reviews, avarage, rates, total_ratings};
 *                                           the asker's rating of that business replaces the earlier one
 *   setMarketUser (POST data={name, email, phone, birth_date, gender, image (base64 PNG)})
 *                                        -> {img_url}; stores the asker's user (table users)
 *   getDeals startFromCoupon startFromLoyalty -> [deal]: the next 5 coupons, then the next 5 loyalty programs
 *   getNotifications startRow            -> [notification], newest first, 20 from startRow
 *   setFavorites bizid deviceid, unsetFavorites bizid deviceid -> "ok" (plain text), or the error as text
 * Shapes:
 *   app: {biz_id, biz_short_name, biz_icon, market_image, sub_cat_id, sub_cat_name, user_rating (average,
 *        "%.1f"), total_ratings (int), biz_first_id, ms_view_type, biz_layout, lati, long, call, sms, email,
 *        street, house_number, city, address}
 *   rates: [{rate_score "1".."5", rate_count}]   my_reviews: [review] or []
 *   review: {rate_id, rate_nickname, rate_date_time (seconds), rate_score, rate_review_text, usr_image}
 *   deal: {biz_id, biz_short_name, biz_icon, sub_cat_id, sub_cat_name, biz_first_id, ms_view_type, biz_layout,
 *          dealType "coupon"|"loyalty", dealId, dealTitle, dealImage, programType, dealDiscountType, deal_view, mod_id}
 *   notification: {push_id (int), biz_id (int), biz_layout, biz_view, biz_icon, biz_short_name, sub_cat_name,
 *          push_header, push_message, push_sent_time "yyyy-MM-dd HH:mm:ss", push_type, push_external_id,
 *          push_level, push_mod_id, push_view_android}
 */
public class AppMarket extends PhpFile {

    /**
     * Page sizes for the paged calls; page() cuts each sorted list with them, and INFO_REVIEWS
     * caps the reviews that putRatings shows with a business.
     */
    static final int SEARCH_PAGE = 10, REVIEWS_PAGE = 10, NOTIFICATIONS_PAGE = 20, DEALS_PAGE = 5, INFO_REVIEWS = 3;
    /**
     * Miles are turned into km with this factor, so nearMe with distance 10 and unit "mile"
     * searches within 16.09344 km.
     */
    static final double KM_PER_MILE = 1.609344;
    /**
     * Fields copied as text from the business row into the app shape; a missing field becomes "".
     * The picture fields are not among them because app() turns them into URLs.
     */
    private static final String[] APP_KEYS = {"biz_id", "biz_short_name", "sub_cat_id", "biz_first_id", "ms_view_type",
            "biz_layout", "lati", "long", "call", "sms", "email", "street", "house_number", "city", "address"};
    /**
     * Deal fields copied as text; dealImage is left out because dealsPage turns it into a URL.
     */
    private static final String[] DEAL_KEYS = {"dealType", "dealId", "dealTitle", "programType", "dealDiscountType",
            "deal_view", "mod_id"};
    /**
     * Notification fields copied as text after the numeric ids and the business fields that
     * getNotifications builds itself.
     */
    private static final String[] PUSH_KEYS = {"push_header", "push_message", "push_sent_time", "push_type",
            "push_external_id", "push_level", "push_mod_id", "push_view_android"};

    public JSONObject getMarket(Request r) throws JSONException {
        return db.db.getJSONObject("market");
    }

    public JSONArray getCategories(Request r) throws JSONException {
        return db.table("categories");
    }

    public JSONObject getSubCategoryList(Request r) throws JSONException {
        JSONArray subs = new JSONArray();
        for (JSONObject category : db.rows("categories", null, null)) {
            JSONArray inner = category.getJSONArray("sub_categories");
            for (int i = 0; i < inner.length(); i++)
                subs.put(inner.get(i));
        }
        return new JSONObject().put("data", subs);
    }

    /**
     * Only businesses whose featured field is the text "1" are listed, in the order db.rows gives
     * them.
     */
    public JSONArray getFeatured(Request r) throws JSONException {
        JSONArray apps = new JSONArray();
        for (JSONObject biz : db.rows("businesses", "featured", "1"))
            apps.put(app(r, biz));
        return apps;
    }

    public JSONArray search(Request r) throws JSONException {
        // The query is trimmed and lower-cased to match the lower-cased names below. An empty
        // query matches every business, because any string contains "".
        String qs = r.param("qs").trim().toLowerCase(Locale.US);
        // Sub-category "0" means all; any other value must equal the business's sub_cat_id as
        // text.
        String subCatId = String.valueOf(r.intParam("subCatId", 0));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject biz : db.rows("businesses", null, null)) {
            if (!subCatId.equals("0") && !subCatId.equals(biz.optString("sub_cat_id")))
                continue;
            if (biz.optString("biz_short_name").toLowerCase(Locale.US).contains(qs)
                    || subCategoryName(biz.optString("sub_cat_id")).toLowerCase(Locale.US).contains(qs))
                found.add(biz);
        }
        // Sorting by name, ignoring case, comes before paging, so startFrom 10 gives the 11th to
        // 20th matches in name order.
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("biz_short_name").compareToIgnoreCase(b.optString("biz_short_name"));
            }
        });
        JSONArray apps = new JSONArray();
        for (JSONObject biz : page(found, r.intParam("startFrom", 0), SEARCH_PAGE))
            apps.put(app(r, biz));
        return apps;
    }

    public JSONArray nearMe(Request r) throws JSONException {
        JSONObject market = db.db.getJSONObject("market");
        double lat = Double.parseDouble(market.getString("lati"));
        double lng = Double.parseDouble(market.getString("long"));
        // The distance limit in km. Any unit other than "mile" counts as km, and a distance that
        // is not a number throws NumberFormatException from Double.parseDouble.
        double km = Double.parseDouble(r.param("distance")) * (r.param("unit").equals("mile") ? KM_PER_MILE : 1);
        String subCatId = String.valueOf(r.intParam("subCatId", 0));
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Each business's distance is kept here, so the sort below compares distances without
        // working them out again.
        final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
        for (JSONObject biz : db.rows("businesses", null, null)) {
            if (!subCatId.equals("0") && !subCatId.equals(biz.optString("sub_cat_id")))
                continue;
            // A business with no readable coordinates gets NaN, and NaN <= km is false, so it is
            // never listed.
            double d = km(lat, lng, number(biz.optString("lati"), Double.NaN), number(biz.optString("long"), Double.NaN));
            if (d <= km) {
                found.add(biz);
                distances.put(biz, d);
            }
        }
        // Nearest first. Unlike search, the result is not paged: every business within range is
        // returned.
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        JSONArray apps = new JSONArray();
        for (JSONObject biz : found)
            apps.put(app(r, biz));
        return apps;
    }

    public JSONObject bizInfo(Request r) throws JSONException {
        JSONObject biz = db.row("businesses", "biz_id", r.param("bizid"));
        if (biz == null)
            return new JSONObject().put("error", "no such business");
        JSONObject app = app(r, biz);
        app.put("app_description", biz.optString("app_description"));
        JSONArray features = new JSONArray();
        // Feature ids that match no row in features are skipped, and a business with no features
        // array gets an empty list.
        JSONArray ids = biz.optJSONArray("features");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject feature = db.row("features", "feature_id", ids.getString(i));
            if (feature != null)
                features.put(feature);
        }
        app.put("features", features);
        putRatings(r, app, biz.getString("biz_id"));
        return app;
    }

    public JSONArray getRating(Request r) throws JSONException {
        JSONArray reviews = new JSONArray();
        // ratings() gives newest first, so limitStart 10 returns the 11th to 20th newest reviews.
        for (JSONObject rating : page(ratings(r.param("bizid")), r.intParam("limitStart", 0), REVIEWS_PAGE))
            reviews.put(review(r, rating));
        return reviews;
    }

    public JSONObject setRating(Request r) throws JSONException {
        final String bizId = r.param("bizid");
        if (db.row("businesses", "biz_id", bizId) == null)
            return new JSONObject().put("error", "no such business");
        final String device = r.device();
        // A rating that is not a number throws NumberFormatException here, before the asker's
        // earlier rating is deleted.
        double score = Double.parseDouble(r.param("rating"));
        // Deleting the asker's earlier rating of this business before inserting keeps at most one
        // rating per device and business, so a new score replaces the old one in the average.
        db.delete("ratings", row -> row.optString("biz_id").equals(bizId) && row.optString("deviceid").equals(device));
        db.insert("ratings", new JSONObject()
                .put("rate_id", db.nextId("ratings", "rate_id"))
                .put("biz_id", bizId)
                .put("deviceid", device)
                .put("rate_nickname", r.param("name"))
                .put("rate_score", String.valueOf(score))
                .put("rate_review_text", r.param("review"))
                .put("rate_date_time", String.valueOf(System.currentTimeMillis() / 1000)));
        // The reply is built from the stored ratings, so it already includes the new one.
        JSONObject reply = new JSONObject();
        putRatings(r, reply, bizId);
        // The reply calls the average "avarage", so user_rating is moved to that key; remove
        // returns the value that put stores again.
        return reply.put("avarage", reply.remove("user_rating"));
    }

    public JSONObject setMarketUser(Request r) throws JSONException {
        // One user row per device: the first call creates it, and later calls update the same row.
        JSONObject user = db.row("users", "deviceid", r.device());
        if (user == null) {
            user = new JSONObject().put("usr_id", db.nextId("users", "usr_id")).put("deviceid", r.device());
            db.insert("users", user);
        }
        user.put("usr_name", r.param("name").trim());
        user.put("usr_email", r.param("email").trim());
        user.put("usr_mobile_num", r.param("phone").trim());
        user.put("usr_gender", r.param("gender"));
        user.put("usr_birth_day", r.param("birth_date"));
        // The form body was decoded once, which undid the app's encoding of each value.
        String image = r.param("image");
        // With no image the stored picture is kept. A new image gets a path built from usr_id and
        // the current milliseconds, so each upload is stored under a new path.
        if (!image.isEmpty()) {
            String path = "/paptap/users/" + user.getString("usr_id") + "-" + System.currentTimeMillis() + ".png";
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
            db.images.put(path, Base64.getMimeDecoder().decode(image));
            user.put("usr_image", path);
        }
        // img_url is the URL of the latest picture, or r.url of "" when none was ever sent.
        return new JSONObject().put("img_url", r.url(user.optString("usr_image")));
    }

    public JSONArray getDeals(Request r) throws JSONException {
        JSONArray deals = new JSONArray();
        // Coupons and loyalty programs are paged on their own: startFromCoupon 5 with
        // startFromLoyalty 0 gives coupons 6 to 10, then loyalty programs 1 to 5.
        dealsPage(r, "coupon", r.intParam("startFromCoupon", 0), deals);
        dealsPage(r, "loyalty", r.intParam("startFromLoyalty", 0), deals);
        return deals;
    }

    public JSONArray getNotifications(Request r) throws JSONException {
        List<JSONObject> pushes = db.rows("notifications", null, null);
        // Newest first by comparing the sent-time text. This works because "yyyy-MM-dd HH:mm:ss"
        // sorts as text in time order.
        Collections.sort(pushes, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("push_sent_time").compareTo(a.optString("push_sent_time"));
            }
        });
        JSONArray reply = new JSONArray();
        // The page is cut before rows of unknown businesses are skipped, so a page can hold fewer
        // than 20 notifications while later pages still exist.
        for (JSONObject push : page(pushes, r.intParam("startRow", 0), NOTIFICATIONS_PAGE)) {
            JSONObject biz = db.row("businesses", "biz_id", push.optString("biz_id"));
            if (biz == null)
                continue;
            // push_id and biz_id go out as numbers, so both must be integer text; anything else
            // throws NumberFormatException.
            JSONObject one = new JSONObject()
                    .put("push_id", Integer.parseInt(push.getString("push_id")))
                    .put("biz_id", Integer.parseInt(biz.getString("biz_id")))
                    .put("biz_layout", biz.optString("biz_layout"))
                    .put("biz_view", biz.optString("ms_view_type"))
                    .put("biz_icon", r.url(biz.optString("biz_icon")))
                    .put("biz_short_name", biz.optString("biz_short_name"))
                    .put("sub_cat_name", subCategoryName(biz.optString("sub_cat_id")));
            for (String key : PUSH_KEYS)
                one.put(key, push.optString(key));
            reply.put(one);
        }
        return reply;
    }

    public String setFavorites(Request r) throws JSONException {
        final String bizId = r.param("bizid");
        final String device = r.device();
        if (db.row("businesses", "biz_id", bizId) == null)
            return "no such business";
        // Removing the device's earlier favorite for this business first means repeated calls
        // leave one favorites row, not duplicates.
        unsetFavorites(r);
        db.insert("favorites", new JSONObject().put("deviceid", device).put("biz_id", bizId));
        return "ok";
    }

    public String unsetFavorites(Request r) throws JSONException {
        final String bizId = r.param("bizid");
        final String device = r.device();
        // This does not check that the business exists, and it replies "ok" even when nothing was
        // deleted.
        db.delete("favorites", row -> row.optString("biz_id").equals(bizId) && row.optString("deviceid").equals(device));
        return "ok";
    }

    /** A business as the market lists it (the "app" shape above). */
    JSONObject app(Request r, JSONObject biz) throws JSONException {
        // Used by getFeatured, search, nearMe and bizInfo. Ratings are read again for each
        // business, so the counts always reflect the ratings table at the time of the call.
        JSONObject app = new JSONObject();
        for (String key : APP_KEYS)
            app.put(key, biz.optString(key));
        app.put("biz_icon", r.url(biz.optString("biz_icon")));
        app.put("market_image", r.url(biz.optString("market_image")));
        app.put("sub_cat_name", subCategoryName(biz.optString("sub_cat_id")));
        List<JSONObject> ratings = ratings(biz.optString("biz_id"));
        app.put("total_ratings", ratings.size());
        app.put("user_rating", average(ratings));
        return app;
    }

    /**
     * Scans every category's sub-categories and returns the first name whose sub_id matches; ""
     * when none does.
     */
    String subCategoryName(String subId) throws JSONException {
        for (JSONObject category : db.rows("categories", null, null)) {
            JSONArray subs = category.getJSONArray("sub_categories");
            for (int i = 0; i < subs.length(); i++)
                if (subs.getJSONObject(i).optString("sub_id").equals(subId))
                    return subs.getJSONObject(i).optString("sub_name");
        }
        return "";
    }

    /** The business's ratings, newest first. */
    List<JSONObject> ratings(String bizId) throws JSONException {
        List<JSONObject> ratings = db.rows("ratings", "biz_id", bizId);
        Collections.sort(ratings, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                // Newest rate_date_time first. Times are whole seconds, so two ratings from the
                // same second fall back to the higher rate_id first.
                int byTime = Long.compare(b.optLong("rate_date_time"), a.optLong("rate_date_time"));
                return byTime != 0 ? byTime : Long.compare(b.optLong("rate_id"), a.optLong("rate_id"));
            }
        });
        return ratings;
    }

    static String average(List<JSONObject> ratings) {
        // A business with no ratings averages "0", not "0.0".
        if (ratings.isEmpty())
            return "0";
        double sum = 0;
        for (JSONObject rating : ratings)
            sum += rating.optDouble("rate_score", 0);
        // One decimal in US format, so scores 4, 5 and 5 give 14 / 3 = 4.666…, which is "4.7". A
        // score that does not parse counts as 0 but still counts in the total.
        return String.format(Locale.US, "%.1f", sum / ratings.size());
    }

    /** user_rating, total_ratings, rates, reviews (newest 3) and my_reviews (the asker's). */
    private void putRatings(Request r, JSONObject into, String bizId) throws JSONException {
        List<JSONObject> ratings = ratings(bizId);
        into.put("user_rating", average(ratings));
        into.put("total_ratings", ratings.size());
        // Slots 1 to 5 hold the count for each star score.
        int[] counts = new int[6];
        JSONArray reviews = new JSONArray();
        JSONArray mine = new JSONArray();
        for (JSONObject rating : ratings) {
            // Scores are rounded to the nearest whole star and held within 1 to 5. For example,
            // 4.5 counts as 5, and a missing score (0) counts as 1.
            counts[(int) Math.max(1, Math.min(5, Math.round(rating.optDouble("rate_score", 0))))]++;
            // The ratings are newest first, so the first three are the newest reviews.
            if (reviews.length() < INFO_REVIEWS)
                reviews.put(review(r, rating));
            // Every rating from the asking device goes into my_reviews, even when it is also among
            // the newest three.
            if (rating.optString("deviceid").equals(r.device()))
                mine.put(review(r, rating));
        }
        JSONArray rates = new JSONArray();
        for (int score = 1; score <= 5; score++)
            rates.put(new JSONObject().put("rate_score", String.valueOf(score)).put("rate_count", counts[score]));
        into.put("rates", rates);
        into.put("reviews", reviews);
        into.put("my_reviews", mine);
    }

    /** A rating as a review, with the picture of the user who gave it. */
    private JSONObject review(Request r, JSONObject rating) throws JSONException {
        // The rater is found by device. usr_image is "" when that device never stored a user.
        JSONObject user = db.row("users", "deviceid", rating.optString("deviceid"));
        return new JSONObject()
                .put("rate_id", rating.optString("rate_id"))
                .put("rate_nickname", rating.optString("rate_nickname"))
                .put("rate_date_time", rating.optString("rate_date_time"))
                .put("rate_score", rating.optString("rate_score"))
                .put("rate_review_text", rating.optString("rate_review_text"))
                .put("usr_image", user == null ? "" : r.url(user.optString("usr_image")));
    }

    private void dealsPage(Request r, String type, int start, JSONArray into) throws JSONException {
        // Deals are ordered by dealId as a number, lowest first; a dealId that does not parse
        // counts as 0.
        List<JSONObject> deals = db.rows("deals", "dealType", type);
        Collections.sort(deals, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("dealId"), b.optLong("dealId"));
            }
        });
        for (JSONObject deal : page(deals, start, DEALS_PAGE)) {
            JSONObject biz = db.row("businesses", "biz_id", deal.optString("biz_id"));
            // Deals of unknown businesses are skipped after paging, so a page can be shorter than
            // DEALS_PAGE.
            if (biz == null)
                continue;
            JSONObject one = new JSONObject();
            for (String key : new String[]{"biz_id", "biz_short_name", "sub_cat_id", "biz_first_id", "ms_view_type", "biz_layout"})
                one.put(key, biz.optString(key));
            one.put("biz_icon", r.url(biz.optString("biz_icon")));
            one.put("sub_cat_name", subCategoryName(biz.optString("sub_cat_id")));
            for (String key : DEAL_KEYS)
                one.put(key, deal.optString(key));
            one.put("dealImage", r.url(deal.optString("dealImage")));
            into.put(one);
        }
    }

    static <T> List<T> page(List<T> all, int start, int size) {
        // start is clamped to 0..size, so paging past the end gives an empty list, not an error.
        // For example, with 25 items, start 20 and size 10 give items 20 to 24, start 30 gives
        // none, and -5 starts at 0.
        start = Math.max(0, Math.min(start, all.size()));
        // subList returns a view of the given list rather than a new list.
        return all.subList(start, Math.min(all.size(), start + size));
    }

    private static double number(String s, double def) {
        // Surrounding spaces are trimmed; text that is not a number gives def, which nearMe sets
        // to NaN.
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Great-circle distance in km (NaN when a coordinate is missing, which no distance passes). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        // The haversine formula: half-angle sines of the latitude and longitude differences, with
        // the longitude term weighted by the cosines of both latitudes.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371 is the Earth's mean radius in km, so one degree of latitude comes out at about
        // 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
