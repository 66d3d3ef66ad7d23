/*
 * Turns server JSON about businesses, categories and permissions into model objects, local
 * database rows and session entries, and hides or shows views from those entries.
 * getBizListFromJson builds PTAppData objects and also upserts each business id into
 * tbl_Biz_Admin, and updateCategotyTable replaces the whole tbl_sub_categories table.
 * fillPermission must run before the hideByPermission and selfPermission overloads that read the
 * session, because they only test whether a key is present in the "permissions" or
 * "permissionsSelf" entries it writes. A square barcode view finder with a white text paint is
 * nested here as well.
 */
package com.models;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.PaptapApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.ViewFinderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adminManager {


    //addBizToAdminDB
    private static void addBizToAdminDB(String bizId) {
        // Upserts one row keyed on the business id, so seeing the same id again in a later
        // response replaces its row instead of adding a second one, and ba_code is always written
        // as 1.
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQL = String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'%s')", sqlValue(bizId), "1");
        db.dbExecuteSQL(SQL);
    }

    /**
     * Formats a value for direct insertion into SQL text. Integers and decimals pass through
     * unquoted, so "42" gives 42 and "-3.5" gives -3.5. Anything else, such as "12a" or "abc",
     * goes through sqlEscapeString, which wraps it in single quotes and doubles any inner quote,
     * so "abc" gives 'abc'. A null value is treated as an empty string, giving ''.
     */
    private static String sqlValue(String value) {
        if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
    }

    /**
     * Parses each element into a PTAppData, adds it to the result and then writes its id to the
     * admin table. The required keys are read with getString and throw if missing. The single try
     * around the loop means one bad element stops parsing of all later ones, but the list still
     * returns the elements already added.
     */
    public static ArrayList<PTAppData> getBizListFromJson(JSONArray jArray) {

        ArrayList<PTAppData> appDataArray = new ArrayList<PTAppData>();

        try {
            //loop jsonArray
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jAppData = jArray.getJSONObject(i);

                PTAppData currentAppData = new PTAppData();

                // Every required field goes through apiNullClear before it is set, while the
                // optional fields below are only set when their key exists, so absent optional
                // keys leave the PTAppData defaults untouched.
                currentAppData.setName(appHelpers.apiNullClear(jAppData.getString("biz_name")));
                currentAppData.setAppId(appHelpers.apiNullClear(jAppData.getString("biz_id")));
                currentAppData.setFirstModuleId(appHelpers.apiNullClear(jAppData.getString("biz_first_mod_id")));
                currentAppData.setNumberOfModules(appHelpers.apiNullClear(jAppData.getString("biz_mod_count")));
                currentAppData.setViewType(appHelpers.apiNullClear(jAppData.getString("current_view_type")));
                currentAppData.setAppLayout(appHelpers.apiNullClear(jAppData.getString("biz_layout")));
                currentAppData.setIconImageName(appHelpers.apiNullClear(jAppData.getString("biz_icon")));
                currentAppData.setInstalls(appHelpers.apiNullClear(jAppData.getString("installs")));
                currentAppData.setPushLeft(appHelpers.apiNullClear(jAppData.getString("biz_push_left")));
                currentAppData.setCouponsLeft(appHelpers.apiNullClear(jAppData.getString("biz_coupon_left")));
                currentAppData.setBiz_theme_name(appHelpers.apiNullClear(jAppData.getString("biz_theme_name")));
                currentAppData.setTotalRevenue(appHelpers.apiNullClear(jAppData.getString("total_revenue")));
                // Ownership is true only for the exact string "1". Any other value, such as "0" or
                // "true", gives false.
                if (jAppData.has("biz_is_owner"))
                    currentAppData.setOwner(jAppData.getString("biz_is_owner").equals("1"));
                if (jAppData.has("client_id"))
                    currentAppData.setClient_id(jAppData.getInt("client_id"));
                if (jAppData.has("biz_ac_id"))
                    currentAppData.setAccountId(jAppData.getInt("biz_ac_id"));
                if (jAppData.has("currency"))
                    currentAppData.setCurrency(appHelpers.apiNullClear(jAppData.getString("currency")));
                if (jAppData.has("currencySymbol"))
                    currentAppData.setSymbol(appHelpers.apiNullClear(jAppData.getString("currencySymbol")));
                if (jAppData.has("currencySymbolId"))
                    currentAppData.setSymbolId(appHelpers.apiNullClear(jAppData.getString("currencySymbolId")));
                if (jAppData.has("biz_permissions"))
                    currentAppData.setPermissions(appHelpers.apiNullClear(jAppData.getString("biz_permissions")));
                if (jAppData.has("biz_status")) {
                    currentAppData.setBiz_status(appHelpers.apiNullClear(jAppData.getString("biz_status")));
                }
                if (jAppData.has("biz_trial_days")) {
                    currentAppData.setBiz_trial_days(appHelpers.apiNullClear(jAppData.getString("biz_trial_days")));
                }
                if (jAppData.has("biz_on_sale"))
                    currentAppData.setBiz_on_sale(jAppData.getInt("biz_on_sale"));
                appDataArray.add(currentAppData);
                // The id is read again from JSON rather than from currentAppData, and the write
                // comes after the add, so a business that reached the list also reaches the
                // database unless this read throws.
                addBizToAdminDB(appHelpers.apiNullClear(jAppData.getString("biz_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appDataArray;
    }

    /**
     * Treats the array as the full category list: all existing sub-category rows are deleted
     * before any inserts. A null array leaves the table untouched, and an empty array leaves it
     * empty. If a JSONException hits partway, only rows inserted before it remain.
     */
    public static void updateCategotyTable(JSONArray jArray) {
        if (jArray != null) {
            dbUtils db = new dbUtils(PaptapApplication.getAppContext());
            db.dbExecuteSQL("delete from tbl_sub_categories");

            try {
                //loop jsonArray
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jCategory = jArray.getJSONObject(i);
                    // Ids go through sqlValue and are unquoted when numeric. The three names are
                    // placed inside literal quotes after dbEscapeString.
                    db.dbExecuteSQL(String.format("INSERT INTO tbl_sub_categories (sub_sub_id, sub_cat_id,sub_name_heb,sub_name_eng,sub_name_rus) VALUES (%s,%s,'%s','%s','%s')",
                            sqlValue(jCategory.getString("cat_id")), sqlValue(jCategory.getString("cat_parent_id")), appHelpers.dbEscapeString(jCategory.getString("cat_name_heb"))
                            , appHelpers.dbEscapeString(jCategory.getString("cat_name_eng")), appHelpers.dbEscapeString(jCategory.getString("cat_name_rus"))));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the permission array by value. Entries whose value is exactly "none" go into the
     * "permissions" session entry, and every other value goes into "permissionsSelf". Each name is
     * stored with false, since readers only check that the key is present.
     */
    public static void fillPermission(JSONArray permissions) {

        JSONObject permissionObject = new JSONObject();
        JSONObject permissionSelfObject = new JSONObject();

        try {
            //loop jsonArray
            for (int i = 0; i < permissions.length(); i++) {
                JSONObject jPermission = permissions.getJSONObject(i);
                // Duplicate names overwrite within one object. A name that appears once with
                // "none" and once with another value ends up in both objects.
                if(jPermission.getString("value").equals("none"))
                    {
                permissionObject.put(jPermission.getString("name"), false);
                    }
                else {
                    permissionSelfObject.put(jPermission.getString("name"), false);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both session entries are saved even after a JSONException, so a failure partway stores
        // whatever names were collected up to that point.
        appHelpers.setSession("permissions", permissionObject, PaptapApplication.getAppContext());
        appHelpers.setSession("permissionsSelf", permissionSelfObject, PaptapApplication.getAppContext());
    }


    /**
     * Hides the view and returns true when the tag is a key of the stored "permissions" object,
     * and otherwise makes it visible and returns false. If the stored text cannot be parsed as
     * JSON, the exception is caught, the view keeps its current visibility and the result is
     * false.
     */
    public static boolean hideByPermission(View view, String tag) {
        boolean isHidden = false;
        try {
            JSONObject permissions = new JSONObject(appHelpers.getSession("permissions", PaptapApplication.getAppContext()));
            if (permissions.has(tag)) {
                view.setVisibility(View.GONE);
                isHidden = true;
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isHidden;
    }

    /**
     * Same visibility rule as the session-based overload, but uses a caller-supplied object, such
     * as one from getPermission, so no session read or JSON parse is done on each call.
     */
    public static boolean hideByPermission(View view, String tag, JSONObject permissions) {
        boolean isHidden = false;


        if (permissions.has(tag)) {
            view.setVisibility(View.GONE);
            isHidden = true;
        } else {
            view.setVisibility(View.VISIBLE);
        }


        return isHidden;
    }

    /**
     * Checks visibility without touching a view: true only when the tag is a key of the stored
     * "permissions" object, and false when it is absent or the stored text does not parse.
     */
    static public boolean hideByPermission(String tag) {
        try {
            JSONObject permissions = new JSONObject(appHelpers.getSession("permissions", PaptapApplication.getAppContext()));
            if (permissions.has(tag)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same presence test against the "permissionsSelf" entry, which holds the names whose value
     * was not "none" in fillPermission.
     */
    public static boolean selfPermission(String tag) {
        try {
            JSONObject permissions = new JSONObject(appHelpers.getSession("permissionsSelf", PaptapApplication.getAppContext()));
            if (permissions.has(tag)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Hides the view when either the session "AdminID" is "-1" or the caller passes isOwner false.
     * The view is visible only when both checks pass.
     */
    public static boolean hideByOwner(View view, boolean isOwner) {
        boolean isHidden = false;

        if (appHelpers.getSession("AdminID", PaptapApplication.getAppContext()).equals("-1") || !isOwner) {
            view.setVisibility(View.GONE);
            isHidden = true;
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return isHidden;
    }


    /**
     * Unlike fillPermission, collects every name whatever its value, into one object returned to
     * the caller rather than stored. This suits the overload of hideByPermission that takes a
     * JSONObject. A JSONException stops the loop and returns the names gathered so far.
     */
    public static JSONObject getPermission(JSONArray permissions){
        JSONObject permissionObject=new JSONObject();
        try {
            //loop jsonArray
            for (int i = 0; i < permissions.length(); i++) {
                JSONObject jPermission = permissions.getJSONObject(i);
                permissionObject.put(jPermission.getString("name"),false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permissionObject;
    }


    /**
     * Barcode scanner view finder with a square frame.
     * The trade mark is painted white at 40sp, but onDraw does not draw it.
     */
    public static class CustomViewFinderView extends ViewFinderView {

        public static final String TRADE_MARK_TEXT = "ZXing";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Converts the 40sp size to pixels with the current display metrics, so at a scaled
         * density of 2.0 the text size becomes 80px. It then asks the base view finder for a
         * square framing rectangle.
         */
        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TRADE_MARK_TEXT_SIZE_SP,
                    getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }

}
