/*
 * Tests of app search started from the market home. One opens an app found by a search and checks
 * that it is remembered, so the next search screen lists it from history. Others search for a
 * query with no match and long-press a found app. openSearch clicks the home's search button and
 * lets the new screen settle for 600 ms before the test uses it.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.biz.dataManagement.MarketBizObject;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M2: searching apps from the market home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFromTheHomeFindsAppsOpensOneAndRemembersIt() {
        MainApp app = Market.openApp("salon", "Sharp Cuts Salon");
        // The opened app is expected to hold the business with id 3.
        assertEquals("3", app.appData.getBiz_id());
        // The history is read back from the session, newest first, as a list of business objects.
        ArrayList<MarketBizObject> history = (ArrayList<MarketBizObject>) appHelpers.getArraySession("searchHistory");
        assertEquals("Sharp Cuts Salon", history.get(0).getBiz_short_name());

        // the next search screen starts on the history
        MarketSimple search = openSearch();
        // No query has been typed here, so finding the row shows that the search screen starts on
        // the saved history.
        Market.row((RecyclerView) search.findViewById(R.id.appsList), R.id.bizName, "Sharp Cuts Salon");
    }

    @Test
    public void searchWithNoMatchSaysSo() {
        MarketSimple search = openSearch();
        // Before any query, the empty message refers to recent searches.
        assertEquals("No recent searches", Market.text(search, R.id.noSearchResult));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("pizza & pasta", true);
        TestSupport.waitFor(() -> Market.text(search, R.id.noSearchResult).equals("No results found"));
        // When there are no results, the list itself is hidden and only the message stays.
        assertEquals(View.GONE, search.findViewById(R.id.appsList).getVisibility());
    }

    /** A long press on a found app, once the finger lifts, opens nothing. */
    @Test
    public void longPressOnAFoundAppOpensNothing() {
        MarketSimple search = openSearch();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("pizza", true);
        View row = Market.row((RecyclerView) search.findViewById(R.id.appsList), R.id.bizName, "Main Street Pizza");
        // Activities started before the long press are cleared, so the check below sees only what
        // the press started.
        shadowOf(search).clearNextStartedActivities();
        Market.longPress(row);
        Market.settle(100);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    private static MarketSimple openSearch() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnSearch).performClick();
        MarketSimple search = Market.next(home, MarketSimple.class);
        // Settling for 600 ms gives the new screen time to load before the test uses it.
        Market.settle(600);
        return search;
    }
}
