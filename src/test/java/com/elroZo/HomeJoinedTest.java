/*
 * Robolectric tests of the market home's content and of the screens it leads to. A test counts the
 * featured pages, deals and category tiles. It follows a featured app to MainApp, a deal to its
 * business app, and a sub-category to a filtered search. appOpened, which DealsTest and
 * FavoritesTest also use, asserts that the splash shows, lets 3.6 s pass and returns the started
 * intent. The last test points the session URL at an unreachable port and checks how each of six
 * screens handles the failed reply.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import paptap.server.PaptapServer;

/** M1 (second half): the home's featured apps, deals and categories; M14: a category's sub-categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeJoinedTest {

    /** The splash's 3.5 s, then the business app that the activity starts. */
    static Intent appOpened(Activity activity) {
        // Checked right after the tap, before any time passes, so the splash must show at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingWrapper).getVisibility());
        // 3.6 s is longer than the 3.5 s splash.
        Market.settle(3600);
        // Returns null if the splash started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsFeaturedAppsDealsAndCategories() {
        MarketHome home = Market.home();
        ViewPager featured = (ViewPager) home.findViewById(R.id.featuredPager);
        // Three featured apps, nine deals and three category tiles come from the server data.
        assertEquals(3, featured.getAdapter().getCount());
        assertEquals(9, ((Gallery) home.findViewById(R.id.dealsGallery)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.categoriesList)).getChildCount());

        View page = featured.getChildAt(0);
        assertEquals("Main Street Pizza", ((TextView) page.findViewById(R.id.appName)).getText().toString());
        page.performClick();
        // A featured page opens MainApp, with the whole business passed as the serializable
        // "app_data".
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), details.getComponent().getClassName());
        assertEquals("1", ((MarketBizObject) details.getSerializableExtra("app_data")).getBiz_id());

        Gallery deals = (Gallery) home.findViewById(R.id.dealsGallery);
        // Clicks the first deal in the gallery, at position 0 and id 0.
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        Intent app = appOpened(home);
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("1", app.getStringExtra("biz_id"));
        assertEquals("open_coupon", app.getStringExtra("action"));
        assertEquals("1", app.getStringExtra("action_id"));
    }

    @Test
    public void subCategoryOpensTheSearchFilteredToIt() throws Exception {
        MarketHome home = Market.home();
        LinearLayout categories = (LinearLayout) home.findViewById(R.id.categoriesList);
        // The first tile is "Food & Drink". 100 ms lets its sub-category list show.
        categories.getChildAt(0).performClick();
        Market.settle(100);
        RecyclerView subCategories = (RecyclerView) home.findViewById(R.id.subCatList);
        assertEquals("Food & Drink", Market.text(home, R.id.catName));
        Market.row(subCategories, R.id.elementTitle, "Cafes").performClick();

        MarketSimple search = Market.next(home, MarketSimple.class);
        assertEquals("Cafes", Market.text(search, R.id.simpleTitle));
        // The chosen sub-category travels as a serializable extra; "Cafes" has id 12.
        assertEquals(12, ((CategoryObject) search.getIntent().getSerializableExtra("subCategory")).getId());
        RecyclerView apps = (RecyclerView) search.findViewById(R.id.appsList);
        // Waits until a known cafe is drawn, so the adapter is filled before it is counted.
        Market.row(apps, R.id.bizName, "Bean There Cafe");
        // As many as the server holds under Cafes (other tests may create apps there).
        assertEquals(PaptapServer.store.rows("businesses", "sub_cat_id", "12").size(), apps.getAdapter().getItemCount());
    }

    /** The market's screens when the server can't be reached: the loading goes and the user is told. */
    @Test
    public void screensTellOfAFailedReply() {
        // Each of the six buttons opens a MarketSimple screen whose first request fails.
        for (int button : new int[]{R.id.btnDeals, R.id.btnNearMe, R.id.btnNotifications, R.id.btnSearch, R.id.btnProfile, R.id.buttonMoreReviews}) {
            // The more-reviews button sits on an app's page, so that case opens MainApp; the other
            // five start from a fresh home.
            Activity from = button == R.id.buttonMoreReviews ? Market.openApp("pizza", "Main Street Pizza") : Market.home();
            // Port 1 on localhost is set before the click, so the new screen's requests go there.
            appHelpers.setSession("paptapUrl", "https://localhost:1", from);
            // Records the toast count, so the wait below only passes on a new toast.
            final int toasts = ShadowToast.shownToastCount();
            from.findViewById(button).performClick();
            MarketSimple screen = Market.next(from, MarketSimple.class);
            // Search and profile send nothing until the user acts, so those screens are given a
            // query or a profile update. The 600 ms pause before the query matches Market.openApp.
            if (button == R.id.btnSearch) {
                Market.settle(600);
                ((SearchView) screen.findViewById(R.id.searchView)).setQuery("pizza", true);
            }
            if (button == R.id.btnProfile) {
                ((EditText) screen.findViewById(R.id.nameBox)).setText("Tess");
                ((EditText) screen.findViewById(R.id.emailBox)).setText("tess@mail.example");
                screen.findViewById(R.id.btnUpdateProfile).performClick();
            }
            // Waits for the failure toast.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Could not reach the server. Please try again.", TestSupport.toast());
            // The loading overlay is hidden again, and the screen stays open.
            assertEquals(View.GONE, screen.findViewById(R.id.loadingOverLayout).getVisibility());
            assertFalse(screen.isFinishing());
        }
    }
}
