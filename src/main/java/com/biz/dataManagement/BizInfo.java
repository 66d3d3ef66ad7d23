package com.biz.dataManagement;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One business. Building it loads the business's local state into the static BizProperty; a
 * business can be stored as a local favourite (tbl_favorites with its modules in tbl_biz_module
 * and tbl_mod_struct, the rows com.global.ShortCut opens it from) and removed again.
 */
public class BizInfo {

    private final String bizId;

    /** Loads the business: its favourite flag and, for a stored favourite, its general data. */
    public BizInfo(String bizId, Context context) {
        this.bizId = bizId;
        if (isFavorite(bizId, context)) {
            BizProperty.in_favorites = "1";
            fillDataDB(bizId, context);
        } else {
            BizProperty.in_favorites = "0";
        }
    }

    private static boolean isFavorite(String bizId, Context context) {
        Cursor row = new dbUtils(context).getReadableDatabase().rawQuery("SELECT biz_id FROM tbl_favorites WHERE biz_id=?", new String[]{bizId});
        try {
            return row.getCount() > 0;
        } finally {
            row.close();
        }
    }

    /** Fills bizGeneralInfoData from the stored favourite row of the business. */
    public void fillDataDB(String bizId, Context context) {
        Cursor row = new dbUtils(context).getReadableDatabase().rawQuery("SELECT * FROM tbl_favorites WHERE biz_id=?", new String[]{bizId});
        try {
            if (row.moveToFirst()) {
                BizProperty.bizGeneralInfoData.setBiz_id(row.getString(row.getColumnIndex("biz_id")));
                BizProperty.bizGeneralInfoData.setBiz_short_name(row.getString(row.getColumnIndex("biz_short_name")));
                BizProperty.bizGeneralInfoData.setBiz_icon(row.getString(row.getColumnIndex("biz_icon")));
            }
        } finally {
            row.close();
        }
    }

    public void saveFavorite(Context context, boolean full) throws IOException, JSONException {
        saveFavorite(context, full, null);
    }

    /**
     * Fetches the business from the server and stores it as a local favourite, reporting progress
     * (0-100) to the dialog when there is one. Runs on a worker thread. full tells whether the data
     * now loaded counts as the business's full data (BizProperty.set_dataFull).
     */
    public void saveFavorite(Context context, boolean full, ProgressDialog pd) throws IOException, JSONException {
        progress(pd, 10);
        JSONObject biz = new JSONObject(apiClass.request(String.format("%s/api/app_market.php?action=%s&bizid=%s",
                appHelpers.getSession("paptapUrl", context), "bizInfo", bizId), null));
        JSONArray features = biz.getJSONArray("features");
        progress(pd, 40);

        SQLiteDatabase db = new dbUtils(context).getWritableDatabase();
        db.beginTransaction();
        try {
            deleteRows(db);
            ContentValues favorite = new ContentValues();
            favorite.put("biz_id", bizId);
            favorite.put("biz_short_name", biz.getString("biz_short_name"));
            favorite.put("biz_icon", biz.getString("biz_icon"));
            favorite.put("biz_category_id", biz.getString("sub_cat_id"));
            favorite.put("biz_first_id", biz.getString("biz_first_id"));
            favorite.put("biz_mainmenu_view_type", biz.getString("ms_view_type"));
            favorite.put("biz_layout", biz.getString("biz_layout"));
            favorite.put("biz_num_mod", String.valueOf(features.length()));
            db.insert("tbl_favorites", null, favorite);
            for (int i = 0; i < features.length(); i++) {
                ContentValues module = new ContentValues();
                module.put("bm_biz_id", bizId);
                module.put("bm_biz_mod_mod_id", features.getJSONObject(i).getString("feature_id"));
                module.put("bm_biz_mod_mod_name", features.getJSONObject(i).getString("feature_name"));
                db.insert("tbl_biz_module", null, module);
                progress(pd, 40 + 50 * (i + 1) / features.length());
            }
            // The first screen's view type, at level 1 of the first module.
            ContentValues struct = new ContentValues();
            struct.put("ms_biz_id", bizId);
            struct.put("ms_mod_id", biz.getString("biz_first_id"));
            struct.put("ms_level_no", 1);
            struct.put("ms_view_type", biz.getString("ms_view_type"));
            db.insert("tbl_mod_struct", null, struct);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        BizProperty.bizGeneralInfoData.setBiz_id(bizId);
        BizProperty.bizGeneralInfoData.setBiz_short_name(biz.getString("biz_short_name"));
        BizProperty.bizGeneralInfoData.setBiz_icon(biz.getString("biz_icon"));
        BizProperty.in_favorites = "1";
        BizProperty.set_dataFull(full);
        progress(pd, 100);
    }

    /** Removes the business's stored favourite and its modules. */
    public void deleteFavorite(Context context) {
        deleteRows(new dbUtils(context).getWritableDatabase());
        BizProperty.in_favorites = "0";
    }

    private void deleteRows(SQLiteDatabase db) {
        db.delete("tbl_favorites", "biz_id=?", new String[]{bizId});
        db.delete("tbl_biz_module", "bm_biz_id=?", new String[]{bizId});
        db.delete("tbl_mod_struct", "ms_biz_id=?", new String[]{bizId});
    }

    private static void progress(ProgressDialog pd, int value) {
        if (pd != null) {
            pd.setProgress(value);
        }
    }

    /** The general data of the business at hand. */
    public static class BizGeneralInfo {
        private String biz_id = "";
        private String biz_short_name = "";
        private String biz_icon = "";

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

        public void setBiz_icon(String biz_icon) {
            this.biz_icon = biz_icon;
        }
    }

    /** The state of the business at hand, shared by the screens that show it. */
    public static class BizProperty {
        public static BizGeneralInfo bizGeneralInfoData = new BizGeneralInfo();
        private static String in_favorites = "0";
        private static boolean dataFull = false;
        private static String biz_first_name = "";

        /** "1" when the business is stored as a local favourite, else "0". */
        public static String get_in_favorites() {
            return in_favorites;
        }

        public static void set_dataFull(boolean full) {
            dataFull = full;
        }

        /** The name of the first screen to open in the business. */
        public static void set_biz_first_name(String name) {
            biz_first_name = name;
        }
    }
}
