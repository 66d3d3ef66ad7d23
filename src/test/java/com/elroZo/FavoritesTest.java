/*
 * Robolectric tests of the favourites screen. installed() builds what an install leaves behind: a
 * database row through BizInfo.saveFavorite, a server entry through appApi.set_favorites, and a
 * "Favorites" session list made from the bizInfo reply. The tests then pick Open, Restore icon or
 * Uninstall from a row's popup menu through menu(). They check the pinned shortcuts, the session
 * list, tbl_favorites and the server data through onServer(). The second test holds an exclusive
 * database transaction, so the uninstall is still running when its screen is destroyed.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketBizObject;
import com.models.marketManager;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import user.userData;

/** M11: the favourites; open, restore the home-screen icon, uninstall. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Picks the item of the row's menu. */
    static void menu(MarketSimple activity, View row, String item) {
        // Tapping the row's options view opens a popup. 100 ms of looper time lets it be shown.
        row.findViewById(R.id.textViewOptions).performClick();
        Market.settle(100);
        // The window manager shadow lists every attached window view. The popup, added last, is at
        // the end of that list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = find((ViewGroup) windows.get(windows.size() - 1));
        // Every item whose title equals the name is clicked; if none matches, nothing is clicked
        // and nothing fails here.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(item)) {
                // The position doubles as the item id in this click.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
    }

    /**
     * Depth-first search through the view tree that returns the first ListView, or null when the
     * group holds none.
     */
    static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Scans the pinned shortcuts for the id and returns null when it is not pinned, which lets
     * waitFor poll on it.
     */
    static ShortcutInfo shortcut(MarketSimple activity, String id) {
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (shortcut.getId().equals(id)) {
                return shortcut;
            }
        }
        return null;
    }

    /** What an install from the app's details leaves: the stored favourite, the server told, the "Favorites" list. */
    static MarketHome installed(String bizId) throws Exception {
        MarketHome home = Market.home();
        // Writes the favourite to the local tbl_favorites.
        new BizInfo(bizId, home).saveFavorite(home, true);
        // Tells the server; anything other than "ok" fails the setup before a test runs.
        assertEquals("ok", appApi.set_favorites(bizId, home));
        ArrayList<MarketBizObject> favorites = new ArrayList<MarketBizObject>();
        // The list entry is built from the server's own bizInfo reply for this business, the same
        // data the screen would show.
        favorites.add(marketManager.getAppInfoFromJson(new JSONObject(apiClass.request(appHelpers.getSession("paptapUrl", home) + "/api/app_market.php?action=bizInfo&bizid=" + bizId, null))));
        // Replaces the session list with this single favourite.
        appHelpers.setArraySession("Favorites", favorites);
        return home;
    }

    /** Whether the server holds the business as this device's favourite. */
    static boolean onServer(String bizId) {
        // Reads the favourites held in the server data.
        JSONArray favorites = Market.server().optJSONArray("favorites");
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject favorite = favorites.optJSONObject(i);
            // Both fields must match, so entries that other devices hold for the same business are
            // not counted.
            if (favorite.optString("deviceid").equals(userData.getDeviceId()) && favorite.optString("biz_id").equals(bizId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteUninstalls() throws Exception {
        // Business "2" is the one listed as "Bean There Cafe" below.
        MarketHome home = installed("2");
        home.findViewById(R.id.btnFavorites).performClick();
        final MarketSimple screen = Market.next(home, MarketSimple.class);
        assertEquals("Favourites", Market.text(screen, R.id.simpleTitle));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.appsList);

        // Open goes through the splash, which appOpened waits out.
        menu(screen, Market.row(list, R.id.bizName, "Bean There Cafe"), "Open");
        assertEquals("2", HomeJoinedTest.appOpened(screen).getStringExtra("biz_id"));

        menu(screen, Market.row(list, R.id.bizName, "Bean There Cafe"), "Restore icon");
        // The shortcut is pinned asynchronously, so the id "biz_2" is polled for.
        TestSupport.waitFor(() -> shortcut(screen, "biz_2") != null);

        menu(screen, Market.row(list, R.id.bizName, "Bean There Cafe"), "Uninstall");
        // The latest alert dialog is the confirmation that Uninstall raised.
        AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", ((TextView) sure.findViewById(R.id.text)).getText().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The empty-result view appears only once the uninstall is finished on screen.
        TestSupport.waitFor(() -> screen.findViewById(R.id.noSearchResult).getVisibility() == View.VISIBLE);

        // After the toast, each place the favourite lived is checked: the list, the session list,
        // the database and the server.
        assertEquals("The app was removed", TestSupport.toast());
        assertEquals("No results found", Market.text(screen, R.id.noSearchResult));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ((ArrayList<?>) appHelpers.getArraySession("Favorites")).size());
        assertEquals(0, new dbUtils(home).dbGetRows("SELECT * FROM tbl_favorites").getCount());
        assertFalse(onServer("2"));
    }

    /** The user leaves while the uninstall still runs: it ends, on the server too, and the late reply breaks nothing. */
    @Test
    public void uninstallEndsAfterTheUserLeft() throws Exception {
        // Business "5" is listed as "QuickFix Auto".
        MarketHome home = installed("5");
        home.findViewById(R.id.btnFavorites).performClick();
        // Built through a controller so the screen can be destroyed in the middle of the
        // uninstall.
        ActivityController<MarketSimple> screen = Robolectric.buildActivity(MarketSimple.class, shadowOf(home).getNextStartedActivity()).setup();
        menu(screen.get(), Market.row((RecyclerView) screen.get().findViewById(R.id.appsList), R.id.bizName, "QuickFix Auto"), "Uninstall");
        // the worker waits for the database until the user has left
        SQLiteDatabase db = new dbUtils(home).getWritableDatabase();
        // Android's beginTransaction takes an exclusive lock, so the uninstall's database write
        // blocks on it.
        db.beginTransaction();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is destroyed while that write is still blocked.
        screen.pause().stop().destroy();
        // Ending the transaction without marking it successful rolls back nothing of note and
        // releases the lock, so the worker goes on.
        db.endTransaction();
        // The server entry disappears, which shows the uninstall finished after the user left.
        TestSupport.waitFor(() -> !onServer("5"));
        // Polls for another 500 ms of wall-clock time, so a late reply that reaches the destroyed
        // screen does so while the test is still running.
        final long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }
}
