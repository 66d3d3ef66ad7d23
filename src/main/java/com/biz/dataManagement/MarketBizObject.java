/*
 * A Serializable market listing of one business, with its identity, category, rating, location,
 * contact and action fields, plus its features, per-score rating counts, reviews and the user's
 * own review. The scalar fields are plain strings set one at a time. The four collection setters
 * instead take JSON arrays and rebuild their collection from scratch, and the two review setters
 * go through marketManager.getReviewsArray. Equality and hashing use biz_id alone, so two listings
 * of one business match in lists and sets whatever their other fields hold.
 */
package com.biz.dataManagement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import com.models.marketManager;

public class MarketBizObject implements Serializable {
    /**
     * Must not be null, since equals calls biz_id.equals and hashCode calls biz_id.hashCode.
     */
    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";
    private String rank = "";
    /**
     * Kept as the server's total; nothing here ties it to the counts in rateArray.
     */
    private int totalReviews;
    /**
     * Stored as text, never parsed here.
     */
    private String user_rating = "0";
    private String background = "";
    private String biz_first_id = "";
    private String ms_view_type = "";
    private String biz_layout = "";
    private String longitude = "";
    private String latitude = "";
    private String call = "";
    private String sms = "";
    private String email = "";
    private String street = "";
    private String house_number = "";
    private String city = "";
    private String address = "";
    private String app_description = "";
    private String action = "";
    private String action_id = "";
    private String action_title = "";
    private String action_mod_id = "";
    private String action_deal_view = "";
    private ArrayList<Features> features = new ArrayList<Features>();
    /**
     * Keyed by the score string as the server sent it, so lookups must use the same text (for
     * example "5", not "5.0").
     */
    private HashMap<String, Float> rateArray = new HashMap<String, Float>();
    private ArrayList<Review> reviews = new ArrayList<Review>();
    /**
     * Starts as an empty Review, so getMy_reviews has a value before setMy_reviews runs.
     */
    private Review my_reviews = new Review();

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBiz_short_name() {
        return biz_short_name;
    }

    public void setBiz_short_name(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBiz_icon() {
        return biz_icon;
    }

    public void setBiz_icon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }

    public String getUser_rating() {
        return user_rating;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBiz_first_id(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    public String getMs_view_type() {
        return ms_view_type;
    }

    public void setMs_view_type(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }

    public String getBiz_layout() {
        return biz_layout;
    }

    public void setBiz_layout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouse_number(String house_number) {
        this.house_number = house_number;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApp_description() {
        return app_description;
    }

    public void setApp_description(String app_description) {
        this.app_description = app_description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getAction_mod_id() {
        return action_mod_id;
    }

    public void setAction_mod_id(String action_mod_id) {
        this.action_mod_id = action_mod_id;
    }

    public String getAction_deal_view() {
        return action_deal_view;
    }

    public void setAction_deal_view(String action_deal_view) {
        this.action_deal_view = action_deal_view;
    }

    /**
     * Returns the live list, so a caller's changes affect this object until the next setFeatures.
     */
    public ArrayList<Features> getFeatures() {
        return features;
    }

    /** Elements: {feature_id, feature_name, feature_description}. */
    public void setFeatures(JSONArray jsFeatures) throws JSONException {
        // A new list replaces the old one rather than adding to it; callers still holding the
        // previous list keep its old contents.
        features = new ArrayList<Features>();
        for (int i = 0; i < jsFeatures.length(); i++) {
            // getJSONObject throws JSONException for a non-object element, leaving features with
            // only the elements read before it.
            JSONObject oneFeature = jsFeatures.getJSONObject(i);
            Features feature = new Features();
            feature.setFeature_id(oneFeature.optString("feature_id"));
            feature.setFeature_name(oneFeature.optString("feature_name"));
            feature.setFeature_description(oneFeature.optString("feature_description"));
            features.add(feature);
        }
    }

    /** The number of ratings with this score ("1".."5"); 0 for a score nobody gave. */
    public float getRateArray(String score) {
        // Example: after setRateArray with [{rate_score:"5", rate_count:3}], getRateArray("5")
        // gives 3.0 and getRateArray("4") gives 0.
        Float count = rateArray.get(score);
        // The null check avoids unboxing null, which would throw.
        return count == null ? 0 : count;
    }

    /** Elements: {rate_score, rate_count}. */
    public void setRateArray(JSONArray jsRates) throws JSONException {
        // Rebuilt from scratch; a score repeated in the array keeps its last count, because put
        // overwrites.
        rateArray = new HashMap<String, Float>();
        for (int i = 0; i < jsRates.length(); i++) {
            JSONObject oneRate = jsRates.getJSONObject(i);
            // Unlike setFeatures, getString and getDouble throw on a missing key or a non-numeric
            // count, leaving a partly filled map.
            rateArray.put(oneRate.getString("rate_score"), (float) oneRate.getDouble("rate_count"));
        }
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public void setReviews(JSONArray jsReviews) {
        // Replaces the whole list with whatever marketManager builds from the array.
        reviews = marketManager.getReviewsArray(jsReviews);
    }

    /** The user's own review; an empty one (score 0) when the user has not rated. */
    public Review getMy_reviews() {
        return my_reviews;
    }

    public void setMy_reviews(JSONArray jsMyReviews) {
        ArrayList<Review> mine = marketManager.getReviewsArray(jsMyReviews);
        // Only the first parsed review is kept; an empty result resets to a fresh Review rather
        // than keeping the previous one.
        my_reviews = mine.isEmpty() ? new Review() : mine.get(0);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, and a subclass instance with the same biz_id compares
        // equal.
        return other instanceof MarketBizObject && biz_id.equals(((MarketBizObject) other).biz_id);
    }

    @Override
    public int hashCode() {
        // Matches equals because both depend only on biz_id; changing biz_id while the object is
        // in a HashSet or is a HashMap key makes it unreachable there.
        return biz_id.hashCode();
    }
}
