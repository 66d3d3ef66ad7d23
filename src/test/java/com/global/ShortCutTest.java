/*
 * Tests of a business opened from its home-screen shortcut. setUp starts the test server, clears
 * BizInfo's full-data flag and stores the server URL in the session. Each test then creates the
 * ShortCut activity with a biz_id and waits for the activity it starts. Favourites are installed
 * locally and registered on the server, then edited in the local database to cover these cases:
 * offline opening, an outdated entry, the first module, a missing layout, an unknown template and
 * an unknown business. Server visits are counted under a lock on the shared store.
 */
package com.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout2;
import com.jaltaTix.Layout3;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import paptap.server.PaptapServer;
import user.userData;

/** B1: a business opened from its home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutTest {

    /**
     * The Robolectric application context is shared by every helper in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        BizInfo.BizProperty.set_dataFull(false);
        // The session URL is built from the app's domain string, so server requests go to the test
        // server.
        appHelpers.setSession("paptapUrl", "https://" + context.getString(R.string.paptap_domain), context);
    }

    private ShortCut start(String bizId) {
        Intent intent = new Intent(context, ShortCut.class).putExtra("biz_id", bizId);
        // Only create() runs, and the shortcut is expected to start the next activity or show an
        // error from there.
        return Robolectric.buildActivity(ShortCut.class, intent).create().get();
    }

    private Intent nextStarted() {
        // The next activity is started from background work, so the test polls for up to 10000 ms.
        // The peek leaves the intent queued for the get that follows.
        TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Stores the business as a favourite here, as the market installs it. */
    private void install(String bizId) throws Exception {
        // The business is saved as a local favourite first and then registered on the server,
        // which must answer "ok".
        new BizInfo(bizId, context).saveFavorite(context, true);
        assertEquals("ok", appApi.set_favorites(bizId, context));
    }

    /** How many visits of the business the server recorded. */
    private static int visitsOf(String bizId) {
        // The lock on the store keeps the read from overlapping a server thread's write to it.
        synchronized (PaptapServer.store) {
            try {
                return PaptapServer.store.rows("history", "biz_id", bizId).size();
            } catch (JSONException e) {
                // A JSON failure becomes an AssertionError, so a bad store fails the test.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void onlineBusinessOpensInItsTemplateAndTheVisitIsRecorded() throws Exception {
        // The count taken before the shortcut opens makes the new visit the row at index visits.
        int visits = visitsOf("3");
        ShortCut shortCut = start("3");
        Intent next = nextStarted();
        assertEquals(Layout3.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("biz_id"));
        // An online open of business 3 is expected in Layout3 on module "0" with the Menu view.
        assertEquals("0", next.getStringExtra("modID"));
        assertEquals("Menu", next.getStringExtra("ms_view_type"));
        assertTrue(shortCut.isFinishing());
        // The visit goes to the server on its own thread, beside the business's fetch.
        TestSupport.waitUntil(() -> visitsOf("3") == visits + 1, 10000);
        // The row at index visits is the one this open added, and its status must be "visited".
        assertEquals("visited", PaptapServer.store.rows("history", "biz_id", "3").get(visits).getString("status"));
        assertEquals(userData.getDeviceId(), PaptapServer.store.rows("history", "biz_id", "3").get(visits).getString("deviceid"));
    }

    @Test
    public void storedFavouriteOpensOffline() throws Exception {
        install("2");
        // The network goes away only after the install, so the server has already recorded the
        // favourite.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("2");
        Intent next = nextStarted();
        assertEquals(Layout2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("modID"));
        assertEquals("About us", next.getStringExtra("biz_mod_mod_name"));
        assertEquals("Info", next.getStringExtra("ms_view_type"));

        // The started intent is run as a real Layout2, which then waits up to 10000 ms for menu
        // rows. The business name must come from the stored favourite.
        Layout2 layout = Robolectric.buildActivity(Layout2.class, next).setup().get();
        TestSupport.waitUntil(() -> layout.findViewById(R.id.menuLayout2) != null
                && ((android.view.ViewGroup) layout.findViewById(R.id.menuLayout2)).getChildCount() > 0, 10000);
        assertEquals("Bean There Cafe", ((TextView) layout.findViewById(R.id.bizName)).getText().toString());
    }

    @Test
    public void outdatedFavouriteIsReinstalledFirst() throws Exception {
        install("1");
        // The local copy is given a stale name, so a reinstall from the server shows up as the
        // name changing back.
        new dbUtils(context).dbExecuteSQL("UPDATE tbl_favorites SET biz_short_name='Old name' WHERE biz_id=1");
        // its owner saves its address (as it was) through the server
        String admin = appHelpers.getSession("paptapUrl", context) + "/api/app_admin.php?bizid=1&action=";
        JSONObject address = new JSONObject(apiClass.request(admin + "getSettings", null)).getJSONObject("address");
        apiClass.request(admin + "setAddress", "data=" + address);
        assertEquals("1", appApi.get_need_update("1", userData.getDeviceId(), context));

        start("1");
        Intent next = nextStarted();
        assertEquals(Layout1.class.getName(), next.getComponent().getClassName());
        // After the shortcut opens, the stored name is the server's again and the update flag is
        // back to "0".
        assertEquals("Main Street Pizza", new dbUtils(context).dbGetString("SELECT biz_short_name FROM tbl_favorites WHERE biz_id=1"));
        assertEquals("0", appApi.get_need_update("1", userData.getDeviceId(), context));
    }

    @Test
    public void storedFavouriteRules() throws Exception {
        install("3");
        dbUtils db = new dbUtils(context);
        // Add_Event is opened as Calendar.
        db.dbExecuteSQL("UPDATE tbl_favorites SET biz_first_id='5' WHERE biz_id=3");
        start("3");
        Intent next = nextStarted();
        assertEquals(Layout3.class.getName(), next.getComponent().getClassName());
        assertEquals("Appointments", next.getStringExtra("biz_mod_mod_name"));
        assertEquals("Calendar", next.getStringExtra("ms_view_type"));

        // A favourite stored without a layout opens as Layout1 with Menu, flagged to be updated.
        db.dbExecuteSQL("UPDATE tbl_favorites SET biz_layout=NULL WHERE biz_id=3");
        // The flag is reset first, so the assertion below shows that this open set it.
        BizInfo.BizProperty.set_must_update(false);
        start("3");
        next = nextStarted();
        assertEquals(Layout1.class.getName(), next.getComponent().getClassName());
        assertEquals("Menu", next.getStringExtra("ms_view_type"));
        assertTrue(BizInfo.BizProperty.get_must_update());
    }

    @Test
    public void favouriteWithAnUnknownTemplateShowsTheCommunicationError() throws Exception {
        install("2");
        // Layout '9' is one the shortcut cannot map to an activity, and the device is offline, so
        // no server data can replace it.
        new dbUtils(context).dbExecuteSQL("UPDATE tbl_favorites SET biz_layout='9' WHERE biz_id=2");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShortCut shortCut = start("2");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(context.getString(R.string.comunication_error), TestSupport.toast());
        // In this case the shortcut finishes after the error toast.
        assertTrue(shortCut.isFinishing());
    }

    @Test
    public void unknownBusinessShowsTheCommunicationError() {
        // Id 999 is not a seeded business. The toast's text is read from its custom view's
        // toast_text, and unlike the unknown-template case the shortcut stays open.
        ShortCut shortCut = start("999");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(context.getString(R.string.comunication_error), text.getText().toString());
        assertFalse(shortCut.isFinishing());
    }
}
