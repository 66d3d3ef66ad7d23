/*
 * Robolectric tests of how the market home starts: a normal open against the test server, a market
 * the server marks inactive, and a device with no network. The inactive test changes the shared
 * server data in place and restores it in a finally block, so the tests that follow still see an
 * active market. The offline test builds the activity itself instead of using Market.home().
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1 (first half): the market's start. */
@RunWith(RobolectricTestRunner.class)
public class MarketHomeTest {

    @Test
    public void opensOnTheServersMarket() {
        MarketHome home = Market.home();
        // The toolbar colour is read from its ColorDrawable background and compared as one opaque
        // ARGB int.
        assertEquals(0xFF1E88E5, ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("https://localhost:8443", appHelpers.getSession("paptapUrl", home));
        // The assertion compares against an empty ArrayList, so it passes only when no opened apps
        // are stored in the session.
        assertEquals(new ArrayList<String>(), appHelpers.getArraySession("OpenedApps"));
        assertEquals(View.GONE, home.findViewById(R.id.loadingOverLayout).getVisibility());
    }

    @Test
    public void inactiveMarketShowsTheNotActiveOverlayThatClosesIt() throws Exception {
        JSONObject market = Market.server().getJSONObject("market");
        // The object returned by Market.server() is edited in place, and "active" is stored as a
        // string, so "0" marks the market inactive before the home is built.
        market.put("active", "0");
        try {
            MarketHome home = Market.home();
            assertEquals(View.VISIBLE, home.findViewById(R.id.noInternetWrapper).getVisibility());
            assertEquals("We're sorry", Market.text(home, R.id.noInternetHeader));
            // A click on the overlay's button is expected to finish the activity, and
            // isFinishing() confirms it.
            home.findViewById(R.id.noInternetButton).performClick();
            assertTrue(home.isFinishing());
        } finally {
            // Setting "1" back inside finally keeps the shared market active even when an
            // assertion above fails.
            market.put("active", "1");
        }
    }

    @Test
    public void offlineShowsNoInternetAndItsButtonClosesTheMarket() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        // setup() runs create, start and resume, so the offline check has already run when the
        // assertions read the views.
        MarketHome home = Robolectric.buildActivity(MarketHome.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.noInternetWrapper).getVisibility());
        home.findViewById(R.id.noInternetButton).performClick();
        assertTrue(home.isFinishing());
    }
}
