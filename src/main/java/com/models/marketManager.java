/*
 * Converts JSON from the market service into market, business, deal, category, review and
 * notification model objects, and reads saved favorites from the local database. Each array parser
 * wraps one element in its own try, so a malformed element is logged and skipped while the rest
 * are still returned. Most fields are set only when their key is present, leaving the model
 * defaults otherwise. getAppsArray hands each element to getAppInfoFromJson, and getCategories
 * calls getSubCategories for the nested array, so those pairs share their field mapping.
 * getFavoritesArray is the only method that reads the database, joining each saved row to a
 * category name in the current session language.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.Review;
import com.global.PaptapApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketManager {

    /**
     * Reads the four keys with no presence checks, so a missing key throws. The broad catch means
     * any fields set before the failure are kept and the object is still returned. The market is
     * active only when "active" is exactly "1".
     */
    static public MarketObject getMarketFromJson(JSONObject jsMarketData) {
        MarketObject market=new MarketObject();
        try {
            market.setTitle(jsMarketData.getString("title"));
            market.setTextColor(jsMarketData.getString("text_color"));
            market.setAccentColor(jsMarketData.getString("accent_color"));
            market.setActive(jsMarketData.getString("active").equals("1"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return market;
    }
    /**
     * getAppInfoFromJson catches its own exceptions and always returns an object, so an element is
     * skipped here only when it is not a JSON object.
     */
    static public ArrayList<MarketBizObject> getAppsArray(JSONArray data) {
        ArrayList<MarketBizObject> appsArray = new ArrayList<MarketBizObject>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject oneBiz = data.getJSONObject(i);
                appsArray.add(getAppInfoFromJson(oneBiz));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appsArray;
    }
    /**
     * Every deal field is optional. Numbers read with getString arrive as their string form, so a
     * numeric dealId of 17 is stored as "17".
     */
    static public ArrayList<MarketDealObject> getDealsArray(JSONArray data) {
        ArrayList<MarketDealObject> dealsArray = new ArrayList<MarketDealObject>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject oneDeal = data.getJSONObject(i);
                MarketDealObject biz = new MarketDealObject();

                if (oneDeal.has("biz_id"))
                    biz.setBiz_id(oneDeal.getString("biz_id"));

                if (oneDeal.has("biz_short_name"))
                    biz.setBiz_short_name(oneDeal.getString("biz_short_name"));

                if (oneDeal.has("biz_icon"))
                    biz.setBiz_icon(oneDeal.getString("biz_icon"));

                if (oneDeal.has("sub_cat_id"))
                    biz.setSub_cat_id(oneDeal.getString("sub_cat_id"));

                if (oneDeal.has("sub_cat_name"))
                    biz.setSub_cat_name(oneDeal.getString("sub_cat_name"));

                if (oneDeal.has("dealType"))
                    biz.setDealType(oneDeal.getString("dealType"));

                if (oneDeal.has("dealId"))
                    biz.setDealId(oneDeal.getString("dealId"));

                if (oneDeal.has("dealTitle"))
                    biz.setDealTitle(oneDeal.getString("dealTitle"));

                if (oneDeal.has("dealImage"))
                    biz.setDealImage(oneDeal.getString("dealImage"));

                if (oneDeal.has("programType"))
                    biz.setProgramType(oneDeal.getString("programType"));

                if (oneDeal.has("dealDiscountType"))
                    biz.setDealDiscountType(oneDeal.getString("dealDiscountType"));

                if (oneDeal.has("biz_first_id"))
                    biz.setBiz_first_id(oneDeal.getString("biz_first_id"));

                if (oneDeal.has("ms_view_type"))
                    biz.setMs_view_type(oneDeal.getString("ms_view_type"));

                if (oneDeal.has("biz_layout"))
                    biz.setBiz_layout(oneDeal.getString("biz_layout"));

                if (oneDeal.has("deal_view"))
                    biz.setDeal_view(oneDeal.getString("deal_view"));

                if (oneDeal.has("mod_id"))
                    biz.setMod_id(oneDeal.getString("mod_id"));



                dealsArray.add(biz);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        return dealsArray;
    }
    /**
     * Maps cat_id and cat_name onto a CategoryObject and parses cat_id from a string into an int.
     * When the element has a "sub_categories" array, it is converted through getSubCategories,
     * giving a two-level tree.
     */
    static public ArrayList<CategoryObject> getCategories(JSONArray data) {
        ArrayList<CategoryObject> categoryArray = new ArrayList<CategoryObject>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject oneCategory = data.getJSONObject(i);
                CategoryObject category= new CategoryObject();

                if (oneCategory.has("cat_id"))
                    category.setId(Integer.parseInt(oneCategory.getString("cat_id")));

                if (oneCategory.has("cat_name"))
                    category.setName(oneCategory.getString("cat_name"));

                if (oneCategory.has("sub_categories"))
                    category.setSubCategories(getSubCategories(oneCategory.getJSONArray("sub_categories")));

                categoryArray.add(category);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryArray;
    }

    /**
     * Same shape as getCategories, but for the nested level: it reads sub_id and sub_name and does
     * not recurse any further.
     */
    static public ArrayList<CategoryObject> getSubCategories(JSONArray data) {
        ArrayList<CategoryObject> categoryArray = new ArrayList<CategoryObject>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject oneCategory = data.getJSONObject(i);
                CategoryObject category= new CategoryObject();

                if (oneCategory.has("sub_id"))
                    category.setId(Integer.parseInt(oneCategory.getString("sub_id")));

                if (oneCategory.has("sub_name"))
                    category.setName(oneCategory.getString("sub_name"));



                categoryArray.add(category);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryArray;
    }

    /**
     * Fills the business fields in a fixed order inside one try that catches any Exception. The
     * first failure, such as a non-numeric total_ratings, stops the remaining fields, while the
     * earlier ones stay set and the object is still returned.
     */
    static public MarketBizObject getAppInfoFromJson(JSONObject oneBiz) {

        MarketBizObject biz = new MarketBizObject();
        try {
                if (oneBiz.has("biz_id"))
                    biz.setBiz_id(oneBiz.getString("biz_id"));

                if (oneBiz.has("biz_short_name"))
                    biz.setBiz_short_name(oneBiz.getString("biz_short_name"));

                if (oneBiz.has("biz_icon"))
                    biz.setBiz_icon(oneBiz.getString("biz_icon"));

                if (oneBiz.has("sub_cat_id"))
                    biz.setSub_cat_id(oneBiz.getString("sub_cat_id"));

                if (oneBiz.has("sub_cat_name"))
                    biz.setSub_cat_name(oneBiz.getString("sub_cat_name"));

                if (oneBiz.has("total_ratings"))
                    biz.setTotalReviews(oneBiz.getInt("total_ratings"));

                if (oneBiz.has("rank"))
                    biz.setRank(oneBiz.getString("rank"));

                if (oneBiz.has("user_rating"))
                    biz.setUser_rating(oneBiz.getString("user_rating"));

                if (oneBiz.has("market_image"))
                    biz.setBackground(oneBiz.getString("market_image"));

                if (oneBiz.has("biz_first_id"))
                    biz.setBiz_first_id(oneBiz.getString("biz_first_id"));

                if (oneBiz.has("ms_view_type"))
                    biz.setMs_view_type(oneBiz.getString("ms_view_type"));

                if (oneBiz.has("biz_layout"))
                    biz.setBiz_layout(oneBiz.getString("biz_layout"));

                // The short keys "long" and "lati" map to longitude and latitude, both kept as
                // strings.
                if (oneBiz.has("long"))
                    biz.setLongitude(oneBiz.getString("long"));

                if (oneBiz.has("lati"))
                    biz.setLatitude(oneBiz.getString("lati"));

                if (oneBiz.has("call"))
                    biz.setCall(oneBiz.getString("call"));

                if (oneBiz.has("sms"))
                    biz.setSms(oneBiz.getString("sms"));

                if (oneBiz.has("email"))
                    biz.setEmail(oneBiz.getString("email"));

                if (oneBiz.has("street"))
                    biz.setStreet(oneBiz.getString("street"));

                if (oneBiz.has("house_number"))
                    biz.setHouse_number(oneBiz.getString("house_number"));

                if (oneBiz.has("city"))
                    biz.setCity(oneBiz.getString("city"));

                if (oneBiz.has("address"))
                    biz.setAddress(oneBiz.getString("address"));

                if (oneBiz.has("app_description"))
                    biz.setApp_description(oneBiz.getString("app_description"));

                // Features, rates, reviews and my_reviews are passed on as raw JSON arrays.
                // Reviews can be turned into Review objects later with getReviewsArray.
                if (oneBiz.has("features"))
                    biz.setFeatures(oneBiz.getJSONArray("features"));

                if (oneBiz.has("rates"))
                    biz.setRateArray(oneBiz.getJSONArray("rates"));

                if (oneBiz.has("reviews"))
                    biz.setReviews(oneBiz.getJSONArray("reviews"));

                if (oneBiz.has("my_reviews"))
                    biz.setMy_reviews(oneBiz.getJSONArray("my_reviews"));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return biz;
    }
    /**
     * Each review field is optional and kept as a string, including the score and the date and
     * time. An element that is not a JSON object is skipped.
     */
    static public ArrayList<Review> getReviewsArray(JSONArray data) {
        ArrayList<Review> reviewsArray = new ArrayList<Review>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject oneReview = data.getJSONObject(i);
                Review review= new Review();

                if (oneReview.has("rate_id"))
                    review.setRate_id(oneReview.getString("rate_id"));

                if (oneReview.has("rate_nickname"))
                    review.setRate_nickname(oneReview.getString("rate_nickname"));

                if (oneReview.has("rate_date_time"))
                    review.setRate_date_time(oneReview.getString("rate_date_time"));

                if (oneReview.has("rate_score"))
                    review.setRate_score(oneReview.getString("rate_score"));

                if (oneReview.has("rate_review_text"))
                    review.setRate_review_text(oneReview.getString("rate_review_text"));

                if (oneReview.has("usr_image"))
                    review.setUsr_image(oneReview.getString("usr_image"));


                reviewsArray.add(review);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reviewsArray;
    }
    /**
     * biz_id and push_id are read with getInt, so a non-numeric value throws and the whole
     * notification is skipped, not just that field.
     */
    static public ArrayList<PTNotificationObject> getNotificationArray(JSONArray data) {
        ArrayList<PTNotificationObject> notifcationsArray = new ArrayList<PTNotificationObject>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsOneNotification = data.getJSONObject(i);
                PTNotificationObject notification=new PTNotificationObject();

                if (jsOneNotification.has("biz_id"))
                    notification.setPushBizId(jsOneNotification.getInt("biz_id"));
                if (jsOneNotification.has("biz_layout"))
                    notification.setPushBizLayout(jsOneNotification.getString("biz_layout"));
                if (jsOneNotification.has("biz_view"))
                    notification.setPushBizView(jsOneNotification.getString("biz_view"));
                if (jsOneNotification.has("biz_icon"))
                    notification.setPushBizIcon(jsOneNotification.getString("biz_icon"));
                if (jsOneNotification.has("biz_short_name"))
                    notification.setPushBizName(jsOneNotification.getString("biz_short_name"));
                if (jsOneNotification.has("sub_cat_name"))
                    notification.setPushBizSubCategory(jsOneNotification.getString("sub_cat_name"));
                if (jsOneNotification.has("push_id"))
                    notification.setPushId(jsOneNotification.getInt("push_id"));
                if (jsOneNotification.has("push_message"))
                    notification.setMessage(jsOneNotification.getString("push_message"));
                if (jsOneNotification.has("push_open_time"))
                    notification.setOpenTime(jsOneNotification.getString("push_open_time"));
                if (jsOneNotification.has("push_sent_time"))
                    notification.setSendTime(jsOneNotification.getString("push_sent_time"));
                if (jsOneNotification.has("push_header"))
                    notification.setHeader(jsOneNotification.getString("push_header"));
                // The push is marked in-server only when the value is exactly "1".
                if (jsOneNotification.has("push_in_server"))
                    notification.setPushInServer(jsOneNotification.getString("push_in_server").equals("1"));
                if (jsOneNotification.has("push_type"))
                    notification.setType(jsOneNotification.getString("push_type"));
                if (jsOneNotification.has("push_external_id"))
                    notification.setExternal_id(jsOneNotification.getString("push_external_id"));

                if (jsOneNotification.has("push_level"))
                    notification.setLevel(jsOneNotification.getString("push_level"));
                if (jsOneNotification.has("push_mod_id"))
                    notification.setMod_id(jsOneNotification.getString("push_mod_id"));
                // The Android-specific view key is what fills the open view, not biz_view, which
                // goes to the separate push view field above.
                if (jsOneNotification.has("push_view_android"))
                    notification.setOpen_view(jsOneNotification.getString("push_view_android"));


                notifcationsArray.add(notification);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifcationsArray;
    }
    /**
     * Builds one MarketBizObject per row of tbl_favorites. The getCount check before the do-while
     * stops moveToFirst and the reads from running on an empty cursor. The cursor is closed after
     * the loop, and an empty table gives an empty list.
     */
    static public ArrayList<MarketBizObject> getFavoritesArray() {

        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        ArrayList<MarketBizObject> appsArray = new ArrayList<MarketBizObject>();

        Cursor dt = db.dbGetRows("SELECT * FROM tbl_favorites");

        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do

            {

                MarketBizObject biz = new MarketBizObject();

                // Looks up the category name with one query per row, choosing the column by the
                // session language. With "eng" the column is cat_name_eng and the id comes from
                // the row's biz_category_id.
                String catName = db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s"
                        , appHelpers.getSession("lang", PaptapApplication.getAppContext()), dt.getString(dt.getColumnIndex("biz_category_id"))));


                biz.setBiz_id(dt.getString(dt.getColumnIndex("biz_id")));
                biz.setBiz_short_name(dt.getString(dt.getColumnIndex("biz_short_name")));
                biz.setBiz_icon(dt.getString(dt.getColumnIndex("biz_icon")));
                biz.setSub_cat_id(dt.getString(dt.getColumnIndex("biz_category_id")));
                biz.setSub_cat_name(catName);
                biz.setBiz_first_id(dt.getString(dt.getColumnIndex("biz_first_id")));
                // The stored biz_mainmenu_view_type column fills the same field that the JSON
                // parsers fill from ms_view_type.
                biz.setMs_view_type(dt.getString(dt.getColumnIndex("biz_mainmenu_view_type")));
                biz.setBiz_layout(dt.getString(dt.getColumnIndex("biz_layout")));

                appsArray.add(biz);


            } while (dt.moveToNext());
        }
        dt.close();

        return appsArray;
    }
}
