/*
 * Robolectric tests of the market's deals screen, reached from the market home through the Market
 * helpers. Each test opens the screen and then taps, long-presses or scrolls deal rows. It checks
 * either the business-app intent that a tap starts or the fragment's public dealsArray, polling it
 * with TestSupport.waitFor until replies land. A null entry in dealsArray stands for the loading
 * row that paging adds. Two tests hold the monitor of PaptapServer.store for a while, so a reply
 * is still pending at a chosen moment.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.biz.dataManagement.MarketDealObject;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import paptap.server.PaptapServer;

/** M10: the deals screen, paged; a deal opens its business at that deal. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Shared by three tests: it taps the home's deals button and starts the activity the home
     * asked for. It then asserts the "Deals" title, so a wrong screen fails here rather than in a
     * later row lookup.
     */
    static MarketSimple openDeals() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnDeals).performClick();
        MarketSimple deals = Market.next(home, MarketSimple.class);
        assertEquals("Deals", Market.text(deals, R.id.simpleTitle));
        return deals;
    }

    /** The user leaves the deals before their first page comes: the late reply breaks nothing. */
    @Test
    public void dealsLeftBeforeTheirPageCame() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnDeals).performClick();
        Deals_Fragment fragment;
        synchronized (PaptapServer.store) {
            // The activity is built by hand, not through Market.next, so the test keeps its
            // ActivityController and can drive it to destroyed.
            ActivityController<MarketSimple> deals = Robolectric.buildActivity(MarketSimple.class, shadowOf(home).getNextStartedActivity()).setup();
            // The fragment is kept in a local so its field can still be read after the activity is
            // gone.
            fragment = (Deals_Fragment) deals.get().getSupportFragmentManager().findFragmentByTag("Deals_Fragment");
            // The screen runs through pause, stop and destroy while the monitor is still held, so
            // the first page's reply can only arrive afterwards.
            deals.pause().stop().destroy();
        }
        // Runs one second of the main looper's timers and posted work after the monitor is
        // released, giving the late reply time to be handled.
        Market.settle(1000);
        // A null dealsArray shows that the reply was never applied to the fragment of the
        // destroyed screen.
        assertNull(fragment.dealsArray);
    }

    @Test
    public void dealOpensItsBusinessAtThatDeal() {
        MarketSimple deals = openDeals();
        RecyclerView list = (RecyclerView) deals.findViewById(R.id.dealsList);
        // Waits for the first deal to be drawn, so the list has its rows before it is scrolled.
        Market.row(list, R.id.dealTitle, "20% off any large pizza");
        // Market.row only searches rows that are attached, so the list is scrolled until the
        // loyalty deal at position 6 is on screen.
        list.scrollToPosition(6);
        Market.row(list, R.id.dealTitle, "Every 8th coffee on us").performClick();
        // appOpened asserts that the splash is visible, lets 3.6 s pass, and returns the intent
        // that was started.
        Intent app = HomeJoinedTest.appOpened(deals);
        assertEquals("com.jaltaTix.Layout2", app.getComponent().getClassName());
        // The extras carry the deal's business and the deal itself as an action, with its id,
        // title, module id and view name.
        assertEquals("2", app.getStringExtra("biz_id"));
        assertEquals("open_loyalty", app.getStringExtra("action"));
        assertEquals("9", app.getStringExtra("action_id"));
        assertEquals("Every 8th coffee on us", app.getStringExtra("action_title"));
        assertEquals("3", app.getStringExtra("action_mod_id"));
        assertEquals("Loyalty", app.getStringExtra("action_deal_view"));
    }

    /** A long press on a deal, once the finger lifts, opens nothing. */
    @Test
    public void longPressOnADealOpensNothing() {
        MarketSimple deals = openDeals();
        // Clears the activities already started, so the null check below sees only what the long
        // press might start.
        shadowOf(deals).clearNextStartedActivities();
        Market.longPress(Market.row((RecyclerView) deals.findViewById(R.id.dealsList), R.id.dealTitle, "20% off any large pizza"));
        // 3.6 s is longer than the splash that a tap waits through, so a tap-like open would have
        // started an activity by now.
        Market.settle(3600);
        assertNull(shadowOf(deals).getNextStartedActivity());
    }

    /** The next page starts after the coupons and after the loyalty programs already held, each counted apart. */
    @Test
    public void morePagesContinueEachDealTypeWhereItStopped() {
        MarketSimple deals = openDeals();
        final RecyclerView list = (RecyclerView) deals.findViewById(R.id.dealsList);
        final Deals_Fragment fragment = (Deals_Fragment) deals.getSupportFragmentManager().findFragmentByTag("Deals_Fragment");
        // The first page holds nine deals.
        TestSupport.waitFor(() -> fragment.dealsArray != null && fragment.dealsArray.size() == 9);
        // Scrolling to the last row, index 8, is what asks for the next page.
        list.scrollToPosition(8);
        // Waits for two appended deals, and for the null loading row to be gone.
        TestSupport.waitFor(() -> fragment.dealsArray.size() == 11 && !fragment.dealsArray.contains(null));
        List<String> ids = new ArrayList<String>();
        for (MarketDealObject deal : fragment.dealsArray) {
            ids.add(deal.getDealId());
        }
        // The first nine ids are the first page, kept in their order. The trailing 6 and 7 are the
        // next page, so any repeat or skip changes this string.
        assertEquals("[1, 2, 3, 4, 5, 8, 9, 10, 11, 6, 7]", ids.toString());
        // The adapter counts eleven as well, so no loading row is left in the list.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** A next page that is no JSON (here a picture) takes its loading row away, and the next scroll pages on. */
    @Test
    public void aBrokenNextPageLetsPagingGoOn() {
        MarketSimple deals = openDeals();
        final RecyclerView list = (RecyclerView) deals.findViewById(R.id.dealsList);
        final Deals_Fragment fragment = (Deals_Fragment) deals.getSupportFragmentManager().findFragmentByTag("Deals_Fragment");
        TestSupport.waitFor(() -> fragment.dealsArray != null && fragment.dealsArray.size() == 9);
        // Keeps the working base URL so it can be put back later.
        String url = appHelpers.getSession("paptapUrl", deals);
        // Appending "/paptap" makes the next page request a path whose reply, according to the
        // test's description, is not JSON.
        appHelpers.setSession("paptapUrl", url + "/paptap", deals);
        // The monitor is held so the broken reply cannot land before the loading row is seen.
        synchronized (PaptapServer.store) {
            list.scrollToPosition(8);
            TestSupport.waitFor(() -> fragment.dealsArray.contains(null));
        }
        // The working URL goes back before the broken reply is released, so the next attempt
        // reaches the real endpoint.
        appHelpers.setSession("paptapUrl", url, deals);
        // Once released, the unparsable reply must still remove the loading row.
        TestSupport.waitFor(() -> !fragment.dealsArray.contains(null));
        // Scrolling away, letting 100 ms run, and scrolling back to the end asks for the page
        // again. The eleven deals prove that the failure left paging open.
        list.scrollToPosition(0);
        Market.settle(100);
        list.scrollToPosition(8);
        TestSupport.waitFor(() -> fragment.dealsArray.size() == 11 && !fragment.dealsArray.contains(null));
    }
}
