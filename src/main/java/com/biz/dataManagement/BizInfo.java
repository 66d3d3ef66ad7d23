package com.biz.dataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One business. Building it loads the business into the static BizProperty, from its stored
 * favourite or else from the server; a business can be stored as a local favourite
 * (tbl_favorites with its modules in tbl_biz_module and tbl_mod_struct, the rows
 * com.global.ShortCut opens it from), updated and removed again.
 */
public class BizInfo {

    private final String bizId;

    /**
     * Loads the business: its favourite flag and its data, from the stored favourite or, for one
     * not stored, from the server (unless it is the business already loaded). A failed load
     * leaves BizProperty.get_dataFull() false.
     */
    public BizInfo(String bizId, Context context) {
        this.bizId = bizId;
        if (appHelpers.inFavorites(bizId, context)) {
            BizProperty.in_favorites = "1";
            fillDataDB(bizId, context);
        } else {
            BizProperty.in_favorites = "0";
            if (!BizProperty.dataFull || !bizId.equals(BizProperty.bizGeneralInfoData.getBiz_id())) {
                try {
                    fillData(new JSONObject(appApi.get_biz(bizId, context).get(0)));
                    BizProperty.dataFull = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    BizProperty.dataFull = false;
                }
            }
        }
    }

    /**
     * Fills BizProperty from the stored favourite row of the business: its data as the server
     * sent it (biz_data), and the stored layout (null for a favourite stored without one).
     */
    public void fillDataDB(String bizId, Context context) {
        Cursor row = new dbUtils(context).getReadableDatabase().rawQuery("SELECT * FROM tbl_favorites WHERE biz_id=?", new String[]{bizId});
        try {
            if (row.moveToFirst()) {
                String data = row.getString(row.getColumnIndex("biz_data"));
                BizProperty.dataFull = false;
                if (data != null) {
                    fillData(new JSONObject(data));
                    BizProperty.dataFull = true;
                }
                BizProperty.bizGeneralInfoData.setBiz_id(row.getString(row.getColumnIndex("biz_id")));
                BizProperty.bizGeneralInfoData.setBiz_short_name(row.getString(row.getColumnIndex("biz_short_name")));
                BizProperty.bizGeneralInfoData.setBiz_icon(row.getString(row.getColumnIndex("biz_icon")));
                BizProperty.bizGeneralInfoData.setBiz_layout(row.getString(row.getColumnIndex("biz_layout")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            row.close();
        }
    }

    /** BizProperty from the business as user_api.php getBiz sends it. */
    private static void fillData(JSONObject biz) throws JSONException {
        BizProperty.bizGeneralInfoData.setBiz_id(biz.getString("biz_id"));
        BizProperty.bizGeneralInfoData.setBiz_short_name(biz.getString("biz_short_name"));
        BizProperty.bizGeneralInfoData.setBiz_icon(biz.getString("biz_icon"));
        BizProperty.bizGeneralInfoData.setBiz_layout(biz.getString("biz_layout"));

        BizTheme theme = new BizTheme();
        theme.biz_theme_name = biz.getString("biz_theme_name");
        theme.biz_theme_color1 = biz.getString("biz_theme_color1");
        theme.biz_theme_color2 = biz.getString("biz_theme_color2");
        theme.biz_theme_color3 = biz.getString("biz_theme_color3");
        theme.biz_theme_color4 = biz.getString("biz_theme_color4");
        theme.biz_theme_color5 = biz.getString("biz_theme_color5");
        BizProperty.themeObject = theme;
        BizProperty.biz_lang_code = biz.getString("biz_lang_code");
        BizProperty.is_admin = biz.getString("biz_is_admin").equals("1");
        BizProperty.accept_payments = biz.getString("biz_accept_payments").equals("1");

        ArrayList<BizModule> modules = new ArrayList<>();
        JSONArray jModules = biz.getJSONArray("modules");
        for (int i = 0; i < jModules.length(); i++) {
            BizModule module = new BizModule();
            module.setMod_id(jModules.getJSONObject(i).getString("mod_id"));
            module.setMod_name(jModules.getJSONObject(i).getString("mod_name"));
            module.setView_type(jModules.getJSONObject(i).getString("view_type"));
            modules.add(module);
        }
        BizProperty.biz_modules = modules;

        ArrayList<BizRegistrationFieldsData> fields = new ArrayList<>();
        JSONArray jFields = biz.getJSONArray("fields");
        for (int i = 0; i < jFields.length(); i++) {
            JSONObject jField = jFields.getJSONObject(i);
            BizRegistrationFieldsData field = new BizRegistrationFieldsData();
            field.setF_id(jField.getString("f_id"));
            field.setF_type(jField.getString("f_type"));
            field.setF_label(jField.getString("f_label"));
            field.setF_req(jField.getString("f_req"));
            field.setF_db_name(jField.getString("f_db_name"));
            fields.add(field);
        }
        BizProperty.biz_fields = fields;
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
        JSONObject biz = new JSONObject(appApi.get_biz(bizId, context).get(0));
        JSONArray modules = biz.getJSONArray("modules");
        progress(pd, 40);

        SQLiteDatabase db = new dbUtils(context).getWritableDatabase();
        db.beginTransaction();
        try {
            deleteRows(db);
            ContentValues favorite = new ContentValues();
            favorite.put("biz_id", bizId);
            favorite.put("biz_short_name", biz.getString("biz_short_name"));
            favorite.put("biz_icon", biz.getString("biz_icon"));
            favorite.put("biz_category_id", biz.getString("biz_category_id"));
            favorite.put("biz_first_id", biz.getString("biz_first_id"));
            favorite.put("biz_mainmenu_view_type", biz.getString("biz_mainmenu_view_type"));
            favorite.put("biz_layout", biz.getString("biz_layout"));
            favorite.put("biz_num_mod", biz.getString("biz_num_mod"));
            favorite.put("biz_data", biz.toString());
            db.insert("tbl_favorites", null, favorite);
            // Each module with the view type of its first screen (level 1).
            for (int i = 0; i < modules.length(); i++) {
                ContentValues module = new ContentValues();
                module.put("bm_biz_id", bizId);
                module.put("bm_biz_mod_mod_id", modules.getJSONObject(i).getString("mod_id"));
                module.put("bm_biz_mod_mod_name", modules.getJSONObject(i).getString("mod_name"));
                db.insert("tbl_biz_module", null, module);
                ContentValues struct = new ContentValues();
                struct.put("ms_biz_id", bizId);
                struct.put("ms_mod_id", modules.getJSONObject(i).getString("mod_id"));
                struct.put("ms_level_no", 1);
                struct.put("ms_view_type", modules.getJSONObject(i).getString("view_type"));
                db.insert("tbl_mod_struct", null, struct);
                progress(pd, 40 + 50 * (i + 1) / modules.length());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        fillData(biz);
        BizProperty.in_favorites = "1";
        BizProperty.set_dataFull(full);
        progress(pd, 100);
    }

    public void updateFavorite(Activity activity, boolean full) throws IOException, JSONException {
        updateFavorite(activity, full, null);
    }

    /** Installs the stored favourite again from the server's current business. */
    public void updateFavorite(Activity activity, boolean full, ProgressDialog pd) throws IOException, JSONException {
        saveFavorite(activity, full, pd);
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
        private String biz_layout = "";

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

        /** The template ("1", "2", "3"); null for a favourite stored without one. */
        public String getBiz_layout() {
            return biz_layout;
        }

        public void setBiz_layout(String biz_layout) {
            this.biz_layout = biz_layout;
        }
    }

    /**
     * The business's theme: colour 1 the header, 2 the text, 3 the accents, 4 card and bar
     * backgrounds, 5 the buttons ("#RRGGBB").
     */
    public static class BizTheme {
        private String biz_theme_name = "";
        private String biz_theme_color1 = "#000000";
        private String biz_theme_color2 = "#000000";
        private String biz_theme_color3 = "#000000";
        private String biz_theme_color4 = "#FFFFFF";
        private String biz_theme_color5 = "#FFFFFF";

        public String getBiz_theme_name() {
            return biz_theme_name;
        }

        public String getBiz_theme_color1() {
            return biz_theme_color1;
        }

        public String getBiz_theme_color2() {
            return biz_theme_color2;
        }

        public String getBiz_theme_color3() {
            return biz_theme_color3;
        }

        public String getBiz_theme_color4() {
            return biz_theme_color4;
        }

        public String getBiz_theme_color5() {
            return biz_theme_color5;
        }
    }

    /** The state of the business at hand, shared by the screens that show it. */
    public static class BizProperty {
        public static BizGeneralInfo bizGeneralInfoData = new BizGeneralInfo();
        public static BizTheme themeObject = new BizTheme();
        private static String in_favorites = "0";
        private static boolean dataFull = false;
        private static boolean must_update = false;
        private static String biz_first_name = "";
        private static String biz_lang_code = "";
        private static boolean is_admin = false;
        private static boolean accept_payments = false;
        private static ArrayList<BizModule> biz_modules = new ArrayList<>();
        private static ArrayList<BizRegistrationFieldsData> biz_fields = new ArrayList<>();

        /** "1" when the business is stored as a local favourite, else "0". */
        public static String get_in_favorites() {
            return in_favorites;
        }

        /** Whether BizProperty holds the whole business (theme, modules, fields). */
        public static boolean get_dataFull() {
            return dataFull;
        }

        public static void set_dataFull(boolean full) {
            dataFull = full;
        }

        /** Set for a stored favourite that must be installed again from the server. */
        public static boolean get_must_update() {
            return must_update;
        }

        public static void set_must_update(boolean mustUpdate) {
            must_update = mustUpdate;
        }

        /** The name of the first screen to open in the business. */
        public static void set_biz_first_name(String name) {
            biz_first_name = name;
        }

        public static String get_biz_lang_code() {
            return biz_lang_code;
        }

        /** Whether the business is opened by its owner (the admin logged in here). */
        public static boolean get_is_admin() {
            return is_admin;
        }

        public static boolean isAccept_payments() {
            return accept_payments;
        }

        public static ArrayList<BizModule> get_biz_modules() {
            return biz_modules;
        }

        public static ArrayList<BizRegistrationFieldsData> get_biz_fields() {
            return biz_fields;
        }
    }
}
