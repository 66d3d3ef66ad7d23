/*
 * Opens a business from a home-screen shortcut, using the "biz_id" intent extra. onCreate sets
 * session values, the Facebook configuration and the local database, then either hands off to a
 * push chat or decides how to open the business. A stored favorite is first checked with the
 * server on a background thread, and may be reinstalled by saveFavorites. Otherwise redirect
 * builds a bundle from the local tables, or fetches the business so openOnlineBiz can build one
 * from the response. Worker threads post codes 0, 2 or 3 to mainHandler, which dismisses the
 * shared dialog and shows an error, opens the online business or runs redirect.
 */
package com.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.facebook.login.DefaultAudience;
import com.syrotor.appright.AppRight;
import com.syrotor.appright.LifeCyclePhase;
import com.models.customerManager;
import com.models.pushManager;
import com.paptap.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import user.userData;

public class ShortCut extends Activity {

    /**
     * Written by worker threads just before they post message 0, then read by the handler for the
     * error toast.
     */
    private static String apiError;
    public Activity mContext;
    /**
     * Created during construction on the main thread, so its messages run on the UI thread. It
     * holds the activity only weakly.
     */
    private final mainHandler handler = new mainHandler(this);
    private dbUtils db;
    private ArrayList<HashMap<String, Object>> responseArray;
    /**
     * Static and volatile because it is shared by redirect, by saveFavorites on a worker thread
     * and by the handler on the UI thread. A dialog assigned on the UI thread must be visible to
     * the waiting worker.
     */
    private static volatile ProgressDialog pd;
    /**
     * Set in onCreate and read later by worker threads, redirect and openOnlineBiz.
     */
    private static String biz_id;
    /**
     * True only while saveFavorites is installing. onBackPressed ignores the back key during that
     * time.
     */
    private boolean installing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        appHelpers.setScreenSize(this);
        appHelpers.setDiskCacheDir(this);

        final Permission[] permissions = new Permission[]{
                Permission.EMAIL
        };
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.app_id))
                .setNamespace("paptaphome")
                .setPermissions(permissions)
                .setAskForAllPermissionsAtOnce(true)
                .setDefaultAudience(DefaultAudience.FRIENDS)
                .build();
        SimpleFacebook.setConfiguration(configuration);

        String token = "YOUR_APPRIGHT_ACCOUNT_ID";
        Bundle extras = getIntent().getExtras();
        // The extras bundle is used without a null check. A missing "fromsplash" value counts as
        // "0".
        String fromSplash = extras.getString("fromsplash");
        if (fromSplash == null) {
            fromSplash = "0";
        }

        appHelpers.setSession("paptapUrl", String.format("https://%s", this.getString(R.string.paptap_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/paptap", this.getString(R.string.theme_domain)), this);
        appHelpers.setSession("storageUrl", String.format("https://%s/bobile", this.getString(R.string.theme_domain)), this);

        AppRight.start(this, token, LifeCyclePhase.RELEASE, false);

        db = new dbUtils(this);

        //database update.
        dbUpdate dbu = new dbUpdate();
        // Upgrades only when an upgrade is needed and the launch did not come from the splash
        // screen. Any value other than "0" skips the upgrade here.
        if (dbu.needUpdate(this)) {
            if (fromSplash.equals("0")) {
                dbu.upgradeDB(this);
            }
        }

        //set user data, if exist.
        userData.fillUserData(this);

        biz_id = extras.getString("biz_id");

        // Clears the full-data flag before any business data is loaded for this launch.
        BizInfo.BizProperty.set_dataFull(false);

        // When the extras start a push chat, nothing else in onCreate runs.
        boolean fromPush = pushManager.startPushChat(extras, this);

        if (!fromPush) {
            // For a favorite, the server is asked whether the stored copy needs an update. Only
            // "1" reinstalls it. Any other answer, an exception, or being offline opens the stored
            // copy, through message 3 so that redirect runs on the UI thread.
            if (appHelpers.inFavorites(biz_id, mContext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String user = userData.getDeviceId();
                        new BizInfo(String.valueOf(biz_id), ShortCut.this);
                        if (appHelpers.isOnline(ShortCut.this)) {
                            try {
                                // Only this call can throw into the catch below. Its result is
                                // compared as a string.
                                String upd = appApi.get_need_update(biz_id, user, ShortCut.this);
                                if (upd.equals("1")) {
                                    saveFavorites();
                                } else {
                                    handler.sendEmptyMessage(3);
                                }
                            } catch (Exception e) {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
            } else {
                redirect();
            }
        }
    }

    /**
     * Sets the "fromShortcut" session flag, then opens a stored favorite directly or fetches a
     * business that is not stored. Both paths end in a new layout activity.
     */
    private void redirect() {
        appHelpers.setSession("fromShortcut", "1", this);
        Intent i = null;

        // An empty id is not recorded in the visit history.
        if (!biz_id.isEmpty()) {
            //save to history.
            customerManager cm = new customerManager();
            cm.setCustomerHistory(biz_id, "visited");
        }

        if (appHelpers.inFavorites(biz_id, mContext)) {
            // The escaped id is reused in all three queries. biz_first_id is inserted as read from
            // tbl_favorites.
            String bizIdLiteral = DatabaseUtils.sqlEscapeString(biz_id);
            Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_favorites where biz_id=%s", bizIdLiteral));
            // The first favorites row is read without a count check, relying on inFavorites having
            // just returned true.
            dt.moveToFirst();
            String biz_num_mod = dt.getString(dt.getColumnIndex("biz_num_mod"));
            String biz_first_id = dt.getString(dt.getColumnIndex("biz_first_id"));
            String biz_mod_mod_name = "";
            String ms_view_type = "";
            String biz_layout = dt.getString(dt.getColumnIndex("biz_layout"));

            // The module name stays empty when no module row matches the first module id.
            Cursor dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", bizIdLiteral, biz_first_id));
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                biz_mod_mod_name = dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name"));
            }
            dtModules.close();

            // Takes the view type of the level-1 structure row. If there is none and the first
            // module id is "0", it falls back to the favorite's main-menu view type.
            dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", bizIdLiteral, biz_first_id));
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                ms_view_type = dtModules.getString(dtModules.getColumnIndex("ms_view_type"));
            } else {
                if (dt.getString(dt.getColumnIndex("biz_first_id")).equals("0")) {
                    ms_view_type = dt.getString(dt.getColumnIndex("biz_mainmenu_view_type"));
                }
            }
            dtModules.close();
            dt.close();
            // A null layout opens Layout1 with the "Menu" view. It also marks the business as
            // needing an update.
            if (biz_layout == null) {
                biz_layout = "1";
                ms_view_type = "Menu";
                BizInfo.BizProperty.set_must_update(true);
            }

            // "Add_Event" is shown through the calendar view, the same mapping openOnlineBiz uses.
            if (ms_view_type.equals("Add_Event")) {
                ms_view_type = "Calendar";
            }

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", biz_num_mod);
            bBiz.putString("modID", biz_first_id);
            bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", ms_view_type);
            bBiz.putString("fromMenu", "0");
            bBiz.putString("frompush", "0");

            try {
                // The layout activity is resolved by name, so biz_layout "3" gives
                // com.jaltaTix.Layout3. An unknown layout leaves i null and shows the error toast
                // instead.
                i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
                i.putExtras(bBiz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (i != null) {
                // These flags start the layout in a cleared task, so the launched layout replaces
                // the previous task stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(i);
            } else {
                apiError = this.getResources().getString(R.string.comunication_error);
                appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
            }
            // Finishes whether the layout started or only the error toast was shown.
            mContext.finish();
        } else {
            // The spinner cannot be cancelled. The fetch posts 2 on success and 0 on any
            // exception, and the handler dismisses the spinner for both.
            pd = ProgressDialog.show(this, "", this.getResources().getString(R.string.menu_label_26), true, false);
            Thread fetchBiz = new Thread(new Runnable() {
                public void run() {
                    try {
                        responseArray = appApi.get_biz(biz_id, ShortCut.this);
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        apiError = ShortCut.this.getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            fetchBiz.start();
        }
    }

    /**
     * Runs on the UI thread through message 2. It uses only the first row of responseArray, so an
     * empty response throws outside the caught ClassNotFoundException. modID is "0" and the module
     * name is empty, so the main menu opens.
     */
    private void openOnlineBiz() {
        Intent i = null;
        try {
            Bundle bBiz;

            // The map values are cast to String. A value of another type would throw
            // ClassCastException.
            String biz_layout = (String) responseArray.get(0).get("biz_layout");
            String biz_mainmenu_view_type;
            // equals is called on the stored value itself, so a missing key throws a
            // NullPointerException.
            if (responseArray.get(0).get("biz_mainmenu_view_type").equals("Add_Event")) {
                biz_mainmenu_view_type = "Calendar";
            } else {
                biz_mainmenu_view_type = (String) responseArray.get(0).get("biz_mainmenu_view_type");
            }

            bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", (String) responseArray.get(0).get("biz_num_mod"));
            bBiz.putString("modID", "0");
            bBiz.putString("biz_mod_mod_name", "");
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", biz_mainmenu_view_type);
            bBiz.putString("fromMenu", "0");
            // Same name-based resolution as in redirect. An unknown layout leaves i null.
            i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
            i.putExtras(bBiz);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
        } else {
            apiError = this.getResources().getString(R.string.comunication_error);
            appHelpers.mess(mContext, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
        }
        // The shortcut activity always finishes here, even after an error.
        mContext.finish();
    }

    /**
     * Called on the worker thread from onCreate, never on the UI thread. Thread.sleep blocks that
     * worker, not the interface.
     */
    private void saveFavorites() {
        String user = userData.getDeviceId();
        appHelpers.setSession("CAT_ID", "0", this);
        appHelpers.setSession("SUB_CAT_ID", "0", this);
        // Sets CAT_ID and SUB_CAT_ID to "0" before the install. The new BizInfo and its
        // general-info id both use the current biz_id.
        BizInfo bi = new BizInfo(biz_id, this);
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
        try {
            installing = true;
            // A dialog left from an earlier launch is not reused.
            pd = null;
            runOnUiThread(new Runnable() {
                public void run() {
                    pd = new ProgressDialog(ShortCut.this);
                    pd.setCancelable(false);
                    pd.setMessage(ShortCut.this.getResources().getString(R.string.menu_label_229));
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setProgress(0);
                    pd.setMax(100);
                    pd.show();
                }
            });

            // Gives the posted Runnable one second to create pd. If pd is still null afterwards,
            // the update runs through the overload without a dialog.
            Thread.sleep(1000);
            if (pd != null) {
                bi.updateFavorite(this, true, pd);
                // pd is checked again because the handler can dismiss the same static dialog.
                if ((pd != null) && pd.isShowing()) {
                    pd.dismiss();
                }
            } else {
                bi.updateFavorite(this, true);
            }

            // The server is marked as updated only after updateFavorite returns. Message 3 then
            // opens the newly stored copy through redirect.
            appApi.set_is_updated(biz_id, user, this);
            installing = false;
            handler.sendEmptyMessage(3);

        } catch (Exception e) {
            installing = false;
            apiError = this.getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while installing, so the install is not interrupted.
        if (!installing) {
            super.onBackPressed();
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<ShortCut> myClassWeakReference;

        public mainHandler(ShortCut myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        public void handleMessage(Message msg) {
            ShortCut myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    // Every message code dismisses the dialog first. A failure to dismiss is only
                    // printed.
                    if ((pd != null) && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The codes are checked independently. Any code other than 0, 2 or 3 only
                // dismisses the dialog.
                if (msg.what == 0) {
                    appHelpers.mess(myClass.mContext, (ViewGroup) myClass.mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                }

                if (msg.what == 2) {
                    myClass.openOnlineBiz();
                }

                if (msg.what == 3) {
                    myClass.redirect();
                }
            }
        }
    }
}
