/*
 * Drives the owners' admin through Robolectric against PaptapServer, whose store the tests read
 * and lock directly. A login is either typed into LoginFragment or placed in the session
 * beforehand. Either way, AdminPreview starts MyAppsList with the owner's apps, and a tap in that
 * list's grid starts MyApp for one app. The helpers chain in that order: typeLogin, then appsList,
 * then appIntent, then openApp. State is shared through appHelpers session values, the local
 * tbl_sub_categories table and the server store. Holding the store's lock holds back server
 * replies, so a test can act before a reply lands.
 */
package com.lormeDex;

import static com.paptap.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.biz.dataManagement.PTAppData;
import com.global.PaptapApplication;
import com.models.appManager;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paptap.server.PaptapServer;

/** Jobs A1, A2, A5-A8: the owners' admin from AdminPreview against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminPreviewTest {

    /**
     * The context through which the session is written and checked, the same one AdminPreview
     * reads its stored login from.
     */
    private final Context context = PaptapApplication.getAppContext();

    /**
     * Every test talks to PaptapServer, so it is started before each one; data a test changes on
     * the server is reset by that test itself, as the category flag and the address restore below
     * show.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @Test
    public void typedLoginOpensTheOwnersApps() {
        // login chains typeLogin and appsList, so the returned intent is the MyAppsList start that
        // the login caused, taken only after any category refresh it asked for has finished.
        Intent apps = login("dana@mainstreetpizza.example", "pizza123");
        assertEquals(MyAppsList.class.getName(), apps.getComponent().getClassName());
        // names lists the app names in the order the intent holds them, in ArrayList.toString
        // form.
        assertEquals("[Main Street Pizza, Bean There Cafe, Lincoln Diner]", names(apps));
        // A typed login leaves its results in the session: the admin id, the login type and the
        // part of the e-mail after the at sign.
        assertEquals("1", appHelpers.getSession("AdminID", context));
        assertEquals("1", appHelpers.getSession("AdminLoginType", context));
        assertEquals("mainstreetpizza.example", appHelpers.getSession("DisplayDomain", context));
    }

    @Test
    public void storedLoginGoesStraightOnAndRefreshesTheCategories() throws Exception {
        // the category list is new to Sam, whichever test logged him in before
        synchronized (PaptapServer.store) {
            // Removing the flag under the store's lock makes the server treat the categories as
            // unseen, whichever earlier test logged this owner in, so the refresh below always
            // runs.
            PaptapServer.store.row("owners", "email", "sam@ironworks.example").remove("categories_seen");
        }
        storeLogin();
        // With a login already in the session, setup() alone sends it: the form container stays
        // INVISIBLE and the apps list opens without typing.
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.fragmentContainer).getVisibility());
        assertEquals("[Iron Works Gym, QuickFix Auto]", names(appsList(admin)));
        final dbUtils db = new dbUtils(context);
        // appsList only waits for a non-empty table, so this polls up to ten seconds until all six
        // subcategory rows are in.
        waitUntil(() -> db.dbGetString("select count(*) from tbl_sub_categories").equals("6"), 10000);
        assertEquals("Fitness", db.dbGetString("select sub_name_eng from tbl_sub_categories where sub_sub_id=22 and sub_cat_id=2"));
    }

    @Test
    public void storedLoginOfflineShowsTheFormAndSaysSo() {
        storeLogin();
        // A null active network makes the connection check fail, so the stored login is never
        // sent.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
        assertEquals(admin.getString(R.string.no_internet), TestSupport.toast());
        // The progress dialog pd must be closed again and the form shown for typing.
        assertFalse(admin.pd.isShowing());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.fragmentContainer).getVisibility());
    }

    @Test
    public void storedLoginThatFailsShowsTheForm() {
        // SERVER_ERROR with an empty body must fall back to the form, as a failed request does.
        storedLoginReply(AdminPreview.SERVER_ERROR, "");
    }

    @Test
    public void storedLoginAnsweredWithAnErrorPageShowsTheForm() {
        // A good response code whose body is an HTML error page, not JSON, must fall back to the
        // form too.
        storedLoginReply(AdminPreview.SERVER_GOOD_RESPONSE, "<html><body>500 Internal Server Error</body></html>");
    }

    @Test
    public void refusedLoginStaysOnTheFormWithItsMessage() {
        AdminPreview admin = typeLogin("dana@mainstreetpizza.example", "wrong");
        // The refusal toast arrives only after the server's reply, so the test waits for any toast
        // before reading its custom toast_text view.
        waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(admin.getString(R.string.menu_label_322), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // A refused login clears the stored password and starts no activity.
        assertEquals("", appHelpers.getSession("AdminPassword", context));
        assertNull(shadowOf(admin).peekNextStartedActivity());
        assertTrue(admin.getSupportFragmentManager().findFragmentByTag("LoginFragment").isVisible());
    }

    @Test
    public void anAppOpensFromTheGridIntoItsDashboardBySection() {
        Intent apps = login("dana@mainstreetpizza.example", "pizza123");
        // Section visibility differs per app: grid position 1 shows groups but hides users,
        // subscription and the fab, while position 0 shows subscription and the fab.
        MyApp partner = openApp(apps, 1);
        assertEquals("Bean There Cafe", partner.appData.getName());
        View dashboard = fragment(partner, "EditFragment").getView();
        assertEquals(View.GONE, dashboard.findViewById(R.id.secUsers).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.secGroups).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.secSubscription).getVisibility());
        assertEquals(View.GONE, partner.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.editPanel).getVisibility());

        MyApp own = openApp(apps, 0);
        dashboard = fragment(own, "EditFragment").getView();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.secSubscription).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.fab).getVisibility());
        // The engage icon swaps panels: engagePanel becomes visible and editPanel gone.
        dashboard.findViewById(R.id.ic_engage).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.engagePanel).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.editPanel).getVisibility());
        dashboard.findViewById(R.id.coupons).performClick();
        // After the coupons tap, EditFragment must still be the visible screen.
        waitUntil(() -> true, 0);
        assertTrue(fragment(own, "EditFragment").isVisible());
    }

    @Test
    public void logoutAndExitFromTheAppsListActOnAdminPreview() {
        // MyAppsList reports its outcome only as a result code; the test hands that result to
        // AdminPreview itself with receiveResult.
        AdminPreview admin = typeLogin("dana@mainstreetpizza.example", "pizza123");
        Intent apps = appsList(admin);
        MyAppsList list = Robolectric.buildActivity(MyAppsList.class, apps).setup().get();
        list.findViewById(R.id.btnLogout).performClick();
        assertEquals(MyAppsList.LOGOUT, shadowOf(list).getResultCode());
        shadowOf(admin).receiveResult(apps, MyAppsList.LOGOUT, null);
        // LOGOUT clears the stored password and shows the login form again.
        assertEquals("", appHelpers.getSession("AdminPassword", context));
        assertTrue(admin.getSupportFragmentManager().findFragmentByTag("LoginFragment").isVisible());

        // A second list is built from the same intent; back there returns EXIT, which finishes
        // AdminPreview.
        list = Robolectric.buildActivity(MyAppsList.class, apps).setup().get();
        list.onBackPressed();
        assertEquals(MyAppsList.EXIT, shadowOf(list).getResultCode());
        shadowOf(admin).receiveResult(apps, MyAppsList.EXIT, null);
        assertTrue(admin.isFinishing());
    }

    @Test
    public void addressIsSavedOnTheServerAndShownOnTheMap() throws Exception {
        MyApp app = openApp(login("dana@mainstreetpizza.example", "pizza123"), 0);
        fragment(app, "EditFragment").getView().findViewById(R.id.businessAddress).performClick();
        // The address form loads the saved street from the server, so the test waits for both the
        // fragment and a filled street field.
        waitUntil(() -> fragment(app, "AddressFragment") != null && field(app, "street").getText().toString().equals("Main St"), 10000);
        // The support library adds routing bits above the low 16 bits of a fragment's permission
        // request code, so only the low 16 bits are compared; for example, 0x10000 plus a code c
        // masks back to c.
        assertEquals(MyApp.PER_PERMISSIONS_ACCESS_LOCATION, shadowOf(app).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals(app.getString(R.string.business_address_line), ((TextView) app.findViewById(R.id.finalLabel)).getText().toString());
        // The settings are read before the edit, so the finally block can put the old address
        // back.
        String settings = String.format("https://localhost:8443/api/app_admin.php?action=getSettings&bizid=%s", app.appData.getAppId());
        JSONObject before = new JSONObject(apiClass.request(settings, null)).getJSONObject("address");
        try {
            field(app, "street").setText("Market St");
            field(app, "lati").setText("39.8");
            fragment(app, "AddressFragment").getView().findViewById(R.id.btn_save_form).performClick();
            // Saving updates the shared appManager.place, so the test waits for its latitude to
            // read 39.8 before checking the server and the first map marker.
            waitUntil(() -> appManager.place != null && appManager.place.latitude == 39.8, 10000);
            assertEquals("Market St", new JSONObject(apiClass.request(settings, null)).getJSONObject("address").getString("street"));
            assertEquals(39.8, appManager.map.getMarkers().get(0).getPosition().latitude, 0);
        } finally {
            // Writes back the address read before the edit, through setAddress, even when an
            // assertion failed, so later tests find it unchanged.
            apiClass.request(settings.replace("getSettings", "setAddress"), "data=" + URLEncoder.encode(before.toString(), "utf-8"));
        }
    }

    @Test
    public void billingShowsThePlanAndThreeBillsThenMore() {
        final MyApp app = openApp(login("dana@mainstreetpizza.example", "pizza123"), 0);
        // The billing menu item opens BillingFragment, whose history first shows three bills.
        shadowOf(app).clickMenuItem(R.id.menuBilling);
        waitUntil(() -> fragment(app, "BillingFragment") != null && ((LinearLayout) app.findViewById(R.id.historyWrapper)).getChildCount() == 3, 10000);
        assertEquals("Pro", ((TextView) app.findViewById(R.id.planName)).getText().toString());
        // Amount and currency sit in two views, so their texts are joined before comparing.
        assertEquals("290 / Year", ((TextView) app.findViewById(R.id.planAmount)).getText().toString()
                + ((TextView) app.findViewById(R.id.planAcurrency)).getText().toString());
        // The first child of historyWrapper is the newest bill, whose payment method is drawn in
        // the red color resource.
        View newest = ((LinearLayout) app.findViewById(R.id.historyWrapper)).getChildAt(0);
        assertEquals("INV-1005", ((TextView) newest.findViewById(R.id.prefNumberValue)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.red), ((TextView) newest.findViewById(R.id.paymentMethodValue)).getCurrentTextColor());
        // View more adds the remaining two bills, five in all, and then hides itself.
        app.findViewById(R.id.view_more).performClick();
        assertEquals(5, ((LinearLayout) app.findViewById(R.id.historyWrapper)).getChildCount());
        assertEquals(View.GONE, app.findViewById(R.id.view_more).getVisibility());
    }

    @Test
    public void billingLeftByARotationBeforeItsReplyComesBackFilled() {
        ActivityController<MyApp> controller = Robolectric.buildActivity(MyApp.class, appIntent(login("dana@mainstreetpizza.example", "pizza123"), 0)).setup();
        // While the lock is held, the billing reply cannot arrive, so it lands only after
        // recreate() has replaced the activity; the rebuilt screen must still fill its three
        // bills.
        synchronized (PaptapServer.store) {
            shadowOf(controller.get()).clickMenuItem(R.id.menuBilling);
            waitUntil(() -> fragment(controller.get(), "BillingFragment") != null, 1000);
            controller.recreate();
        }
        waitUntil(() -> ((LinearLayout) controller.get().findViewById(R.id.historyWrapper)).getChildCount() == 3, 10000);
    }

    @Test
    public void anAppWhoseTrialIsOverShowsOnlyTheTrialScreen() {
        MyApp app = openApp(login("dana@mainstreetpizza.example", "pizza123"), 2);
        // Grid position 2 has an ended trial: only EndTrialFragment shows, with the app's name and
        // no toolbar.
        assertEquals("Lincoln Diner", ((TextView) fragment(app, "EndTrialFragment").getView().findViewById(R.id.appName)).getText().toString());
        assertNull(fragment(app, "EditFragment"));
        assertEquals(View.GONE, app.findViewById(R.id.toolbar).getVisibility());
        // Choosing a plan must not lead to the dashboard.
        fragment(app, "EndTrialFragment").getView().findViewById(R.id.choosePlan).performClick();
        waitUntil(() -> true, 0);
        assertNull(fragment(app, "EditFragment"));
        assertTrue(fragment(app, "EndTrialFragment").isVisible());

        // rebuilt (a rotation): again the trial-ended screen only
        Bundle state = new Bundle();
        // State saved from the running activity is handed to setup(state) as after a rotation; the
        // restored screen must again be the trial-ended one only.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app, state);
        MyApp rebuilt = Robolectric.buildActivity(MyApp.class, app.getIntent()).setup(state).get();
        waitUntil(() -> true, 0);
        assertTrue(fragment(rebuilt, "EndTrialFragment").isVisible());
        assertNull(fragment(rebuilt, "EditFragment"));
        assertEquals(View.GONE, rebuilt.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void trialIsOverOnlyForATrialWithNoDaysLeft() {
        // Only status trial with an empty days value counts as ended; a trial with 3 days left, or
        // an active app with 0 days, opens the dashboard.
        assertEquals("EndTrialFragment", firstScreen("trial", ""));
        assertEquals("EditFragment", firstScreen("trial", "3"));
        assertEquals("EditFragment", firstScreen("active", "0"));
    }

    @Test
    public void backOnTheLoginFormAsksBeforeLeaving() {
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
        // Back on the form opens a confirm dialog: the negative button keeps the activity and the
        // positive one finishes it.
        admin.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog.isShowing(), 1000);
        assertTrue(!admin.isFinishing());
        admin.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(admin::isFinishing, 1000);
    }

    /**
     * Puts a login in the session the way AdminPreview reads it at start: e-mail, password and
     * login type 1.
     */
    private void storeLogin() {
        appHelpers.setSession("AdminEmail", "sam@ironworks.example", context);
        appHelpers.setSession("AdminPassword", "gym2024", context);
        appHelpers.setSession("AdminLoginType", "1", context);
    }

    /** The stored login gets this reply first (the server's own is held back till then): the form shows the error. */
    private void storedLoginReply(int requestCode, String reply) {
        storeLogin();
        AdminPreview admin;
        synchronized (PaptapServer.store) {
            admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
            // getJSON is the activity's reply handler, called here directly with the given code
            // and body while the real reply is still held.
            admin.getJSON(requestCode, reply);
        }
        assertEquals(admin.getString(R.string.comunication_error), TestSupport.toast());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.fragmentContainer).getVisibility());
        // Once the lock is released, the held-back real reply still logs in, and appsList waits
        // for the apps list it opens.
        appsList(admin);
    }

    private AdminPreview typeLogin(String email, String password) {
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
        // Fills and submits the LoginFragment form; the login runs asynchronously, so callers wait
        // on appsList or on a toast.
        View form = admin.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
        ((EditText) form.findViewById(R.id.emailText)).setText(email);
        ((EditText) form.findViewById(R.id.passwordText)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        return admin;
    }

    private Intent login(String email, String password) {
        return appsList(typeLogin(email, password));
    }

    /** The apps list the login opened, once the category refresh that the login asked for has come back too. */
    static Intent appsList(final AdminPreview admin) {
        // Polls up to ten seconds for a started activity; peek leaves the intent queued, so it is
        // still there to return below.
        waitUntil(() -> shadowOf(admin).peekNextStartedActivity() != null, 10000);
        // If the login reply asked for a category update, the refresh runs after the list starts,
        // so the wait continues until tbl_sub_categories has any rows.
        if (admin.responseData.optString("category_update").equals("1")) {
            final dbUtils db = new dbUtils(PaptapApplication.getAppContext());
            waitUntil(() -> !db.dbGetString("select count(*) from tbl_sub_categories").equals("0"), 10000);
        }
        return shadowOf(admin).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static String names(Intent apps) {
        ArrayList<String> names = new ArrayList<String>();
        // The apps extra holds a serialized ArrayList of PTAppData, hence the unchecked cast.
        for (PTAppData app : (ArrayList<PTAppData>) apps.getSerializableExtra("apps")) {
            names.add(app.getName());
        }
        return names.toString();
    }

    /** Taps the app at position in the apps list and starts the MyApp it asks for. */
    private static MyApp openApp(Intent apps, int position) {
        MyApp app = Robolectric.buildActivity(MyApp.class, appIntent(apps, position)).setup().get();
        waitUntil(() -> true, 0);
        return app;
    }

    /** The MyApp that a tap on the app at position in the apps list asks for. */
    private static Intent appIntent(Intent apps, int position) {
        MyAppsList list = Robolectric.buildActivity(MyAppsList.class, apps).setup().get();
        waitUntil(() -> true, 0);
        ((RecyclerView) list.findViewById(R.id.appsGrid)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity takes the MyApp intent off the queue.
        return shadowOf(list).getNextStartedActivity();
    }

    private String firstScreen(String status, String days) {
        // Builds a bare PTAppData with an empty permission list and the given status and trial
        // days, starts MyApp with it, and returns the tag of the fragment placed in
        // fragmentContainer.
        PTAppData appData = new PTAppData();
        appData.setName("App");
        appData.setPermissions("[]");
        appData.setBiz_status(status);
        appData.setBiz_trial_days(days);
        MyApp app = Robolectric.buildActivity(MyApp.class, new Intent(context, MyApp.class).putExtra("appData", appData)).setup().get();
        waitUntil(() -> true, 0);
        return app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getTag();
    }

    private static Fragment fragment(MyApp app, String tag) {
        return app.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static EditText field(MyApp app, String key) {
        // Address fields are found by view tag, such as street or lati, not by id.
        return (EditText) fragment(app, "AddressFragment").getView().findViewWithTag(key);
    }
}
