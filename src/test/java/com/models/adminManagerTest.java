/*
 * Checks adminManager's static rules under Robolectric. fillPermission stores a permission list
 * that hideByPermission and selfPermission then read. hideByOwner reads the AdminID session value.
 * getBizListFromJson turns the login reply into PTAppData objects and writes tbl_Biz_Admin rows,
 * and updateCategotyTable rewrites tbl_sub_categories. The calls are static and share the stored
 * list, so fillPermission must run before the hide checks it feeds, and the database results are
 * read back through dbUtils.
 */
package com.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.PaptapApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A9: adminManager's rules (permissions, owner, the login reply's apps, the category table). */
@RunWith(RobolectricTestRunner.class)
public class adminManagerTest {

    /**
     * Shared fields of one business; String.format fills name and id. biz_is_owner,
     * biz_permissions, biz_status and biz_trial_days are appended only to the first app, and the
     * second app's false isOwner shows an app without them still parses.
     */
    private static final String APP = "biz_name:'%s',biz_id:'%s',biz_first_mod_id:'1',biz_mod_count:'4',current_view_type:'Menu',"
            + "biz_layout:'1',biz_icon:'i.png',installs:'3',biz_push_left:'9',biz_coupon_left:'2',biz_theme_name:'T',total_revenue:'0'";

    @Test
    public void permissionsHideWhatIsNoneAndSelfKeepsTheRest() throws Exception {
        // A value of none should hide the named feature, while self keeps it shown.
        adminManager.fillPermission(new JSONArray("[{name:'users',value:'none'},{name:'chat',value:'self'}]"));
        View view = new View(PaptapApplication.getAppContext());
        // With a view, the call both sets its visibility and returns whether it hid it, so true
        // pairs with GONE.
        assertTrue(adminManager.hideByPermission(view, "users"));
        assertEquals(View.GONE, view.getVisibility());
        // The same view is reused after being set to GONE, so VISIBLE here shows an allowed name
        // makes the view visible again rather than leaving it as it was.
        assertFalse(adminManager.hideByPermission(view, "chat"));
        assertEquals(View.VISIBLE, view.getVisibility());
        // The overload without a view only reports the decision.
        assertTrue(adminManager.hideByPermission("users"));
        // selfPermission is true only for the name whose value is self.
        assertTrue(adminManager.selfPermission("chat"));
        assertFalse(adminManager.selfPermission("users"));

        // a new list replaces the old one
        adminManager.fillPermission(new JSONArray("[]"));
        // After the empty list, users is no longer hidden, so a name with no entry counts as
        // allowed.
        assertFalse(adminManager.hideByPermission("users"));
    }

    @Test
    public void ownerViewsShowOnlyForAnOwnerOfARealAccount() {
        View view = new View(PaptapApplication.getAppContext());
        // hideByOwner reads AdminID from the session; with 7, passing true keeps the view shown
        // and false hides it.
        appHelpers.setSession("AdminID", "7", PaptapApplication.getAppContext());
        assertFalse(adminManager.hideByOwner(view, true));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(adminManager.hideByOwner(view, false));
        assertEquals(View.GONE, view.getVisibility());
        // With AdminID -1 the view is hidden even when true is passed.
        appHelpers.setSession("AdminID", "-1", PaptapApplication.getAppContext());
        assertTrue(adminManager.hideByOwner(view, true));
    }

    @Test
    public void loginAppsKeepPermissionsAndStopAtAMissingKey() throws Exception {
        // The third element has only a name and id, and the result holds just two apps, so parsing
        // stops at it and Gym after it is dropped too.
        ArrayList<PTAppData> apps = adminManager.getBizListFromJson(new JSONArray("[{" + String.format(APP, "Pizza", "1")
                + ",biz_is_owner:'1',biz_permissions:'[{\"name\":\"users\",\"value\":\"none\"}]',biz_status:'trial',biz_trial_days:'0'},"
                + "{" + String.format(APP, "Cafe", "2") + "},{biz_name:'Broken',biz_id:'3'},{" + String.format(APP, "Gym", "4") + "}]"));
        assertEquals(2, apps.size());
        assertEquals("Pizza", apps.get(0).getName());
        assertTrue(apps.get(0).isOwner());
        // The permissions come back as the raw JSON string from the reply.
        assertEquals("[{\"name\":\"users\",\"value\":\"none\"}]", apps.get(0).getPermissions());
        assertEquals("trial", apps.get(0).getBiz_status());
        assertFalse(apps.get(1).isOwner());

        // Parsing also writes one tbl_Biz_Admin row per kept app, so two rows, the first for
        // business 1. Reading column 0 at once relies on dbGetRows returning the cursor already on
        // its first row.
        Cursor rows = new dbUtils(PaptapApplication.getAppContext()).dbGetRows("select ba_biz_id from tbl_Biz_Admin order by ba_biz_id");
        assertEquals(2, rows.getCount());
        assertEquals("1", rows.getString(0));
        rows.close();
    }

    @Test
    public void categoryTableIsReplacedAndANullListKeepsIt() throws Exception {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        // The escaped quote checks that an apostrophe in a name reaches the table intact.
        adminManager.updateCategotyTable(new JSONArray("[{cat_id:'11',cat_parent_id:'1',cat_name_heb:'a',cat_name_eng:'Joe\\'s',cat_name_rus:'c'},"
                + "{cat_id:'12',cat_parent_id:'1',cat_name_heb:'a',cat_name_eng:'Cafes',cat_name_rus:'c'}]"));
        assertEquals("Joe's,Cafes", db.dbGetString("select group_concat(sub_name_eng) from tbl_sub_categories"));
        // A second call replaces the table's contents: only Salons remains, not appended to the
        // earlier two.
        adminManager.updateCategotyTable(new JSONArray("[{cat_id:'21',cat_parent_id:'2',cat_name_heb:'a',cat_name_eng:'Salons',cat_name_rus:'c'}]"));
        assertEquals("Salons", db.dbGetString("select group_concat(sub_name_eng) from tbl_sub_categories"));

        // Passing null leaves the table as it was, so row 21 still has its parent 2 as sub_cat_id.
        adminManager.updateCategotyTable(null);
        assertEquals("2", db.dbGetString("select sub_cat_id from tbl_sub_categories where sub_sub_id=21"));
    }
}
