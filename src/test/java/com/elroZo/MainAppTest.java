/*
 * Robolectric tests of an app's page (MainApp), which Market.openApp reaches through the home and
 * the search. The tests cover the shown details, install and remove, install with the server down,
 * preview, rating and the full reviews list with its paging. Install and remove are checked in
 * tbl_favorites, in the server data through serverFavourites, in the pinned shortcuts and in the
 * "Favorites" session list. Rating depends on an earlier profile and on the app having been
 * opened. One test reads Reviews_Fragment's public reviewsArray to see where paging continues.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import user.userData;

/** M3 to M7: an app's page, reached from the market home through the search. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void detailsShowTheAppItsFeaturesRatingsAndReviews() {
        MainApp app = Market.openApp("pizza", "Main Street Pizza");
        // "Get" is the label while the app is not installed.
        assertEquals("Get", Market.text(app, R.id.installBtn));
        assertEquals("4.2", Market.text(app, R.id.avarageRating));
        HorizontalBarChart chart = (HorizontalBarChart) app.findViewById(R.id.ratingChart);
        // In the first data set of the rating chart, the bar at index 4 holds 2.
        assertEquals(2f, chart.getData().getDataSets().get(0).getEntryForIndex(4).getY(), 0);
        LinearLayout reviews = (LinearLayout) app.findViewById(R.id.reviewsWrapper);
        // Only three review views show on the page, while the full list at the end holds five, so
        // the more-reviews button is visible.
        assertEquals(3, reviews.getChildCount());
        assertEquals("Anonymous", ((TextView) reviews.getChildAt(1).findViewById(R.id.reviewName)).getText().toString());
        assertEquals(View.VISIBLE, app.findViewById(R.id.buttonMoreReviews).getVisibility());

        // the long description shows four lines, then all of it, then four again
        TextView description = (TextView) app.findViewById(R.id.descriptionText);
        // Polled because the four-line cap is not yet in place when openApp returns.
        TestSupport.waitFor(() -> description.getMaxLines() == 4);
        app.findViewById(R.id.btnSeeMore).performClick();
        // 999 lines lifts the cap, and more than four lines proves that the text really is longer
        // than the cap.
        TestSupport.waitFor(() -> description.getMaxLines() == 999 && description.getLineCount() > 4);
        assertEquals("See less", Market.text(app, R.id.btnSeeMore));
        app.findViewById(R.id.btnSeeMore).performClick();
        TestSupport.waitFor(() -> description.getMaxLines() == 4);
        assertEquals("See more", Market.text(app, R.id.btnSeeMore));

        ViewGroup features = (ViewGroup) app.findViewById(R.id.bizinfoInappLayout);
        // The business has four feature rows.
        assertEquals(4, features.getChildCount());
        // The first feature shows its description, and the fourth hides the description view.
        features.getChildAt(0).performClick();
        assertEquals("Who we are and what we do.", Market.text(app, R.id.moduleDescription));
        features.getChildAt(3).performClick();
        assertEquals(View.GONE, app.findViewById(R.id.moduleDescription).getVisibility());
    }

    @Test
    public void installStoresTheFavouriteTellsTheServerThenRemoveUndoesIt() throws Exception {
        final MainApp app = Market.openApp("salon", "Sharp Cuts Salon");
        app.findViewById(R.id.installBtn).performClick();
        // The label turning to "Remove" marks the end of the install.
        TestSupport.waitFor(() -> Market.text(app, R.id.installBtn).equals("Remove"));
        assertEquals("Open", Market.text(app, R.id.previewBtn));
        Cursor row = new dbUtils(app).dbGetRows("SELECT biz_short_name, biz_layout, biz_num_mod FROM tbl_favorites WHERE biz_id=3");
        // The three columns are joined with "|", so one comparison checks the name, layout and
        // module count.
        assertEquals("Sharp Cuts Salon|3|5", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        // Exactly one server entry, so the install did not add a duplicate.
        assertEquals(1, serverFavourites("3"));
        // The shortcut id is "biz_" followed by the business id.
        assertEquals("biz_3", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        assertEquals(1, ((ArrayList<?>) appHelpers.getArraySession("Favorites")).size());

        // On an installed app the same button removes, after a confirmation.
        app.findViewById(R.id.installBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> Market.text(app, R.id.installBtn).equals("Get"));
        // The removal clears the database, the server and the session list.
        assertEquals(0, new dbUtils(app).dbGetRows("SELECT * FROM tbl_favorites").getCount());
        assertEquals(0, serverFavourites("3"));
        assertEquals(0, ((ArrayList<?>) appHelpers.getArraySession("Favorites")).size());

        // installing again pins the removed (disabled) shortcut again
        app.findViewById(R.id.installBtn).performClick();
        TestSupport.waitFor(() -> Market.text(app, R.id.installBtn).equals("Remove"));
        // The shortcut comes back enabled after reinstalling.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).isEnabled());
    }

    @Test
    public void installWithTheServerDownStoresNothingAndSaysSo() {
        MainApp app = Market.openApp("salon", "Sharp Cuts Salon");
        // The URL is made unreachable before the press, so the install's request fails.
        appHelpers.setSession("paptapUrl", "https://localhost:1", app);
        app.findViewById(R.id.installBtn).performClick();
        TestSupport.waitFor(() -> TestSupport.toast().equals("Could not reach the server. Please try again."));
        // The label and the database are left as they were.
        assertEquals("Get", Market.text(app, R.id.installBtn));
        assertEquals(0, new dbUtils(app).dbGetRows("SELECT * FROM tbl_favorites").getCount());
    }

    @Test
    public void previewShowsTheSplashThenOpensTheAppAndRecordsIt() {
        MainApp app = Market.openApp("diner", "Lincoln Diner");
        app.findViewById(R.id.previewBtn).performClick();
        // The splash shows at once, with the app's name in its text.
        assertEquals(View.VISIBLE, app.findViewById(R.id.loadingWrapper).getVisibility());
        assertEquals("Opening Lincoln Diner…", Market.text(app, R.id.descriptio));
        // 3.5 s of looper time is enough for the splash to end.
        Market.settle(3500);
        assertEquals(View.GONE, app.findViewById(R.id.loadingWrapper).getVisibility());
        // Previewing records the app's id, "7", in the "OpenedApps" session list.
        assertTrue(((ArrayList<?>) appHelpers.getArraySession("OpenedApps")).contains("7"));
    }

    @Test
    public void rateAnOpenedAppAsksForStarsThenUpdatesTheRatingAndReviews() {
        final MainApp app = Market.openApp("cafe", "Bean There Cafe");
        // A name is set so rating does not ask for a profile first.
        appHelpers.setSession("usr_name", "Tess", app);
        // The preview counts as having opened the app, which rating needs.
        app.findViewById(R.id.previewBtn).performClick();
        Market.settle(3500);
        app.findViewById(R.id.buttonRate).performClick();
        assertEquals("Rate \"Bean There Cafe\"", Market.text(app, R.id.mainLabel));
        // Sending the form with no stars chosen only shows a toast.
        app.findViewById(R.id.btnMakePurchase).performClick();
        assertEquals("Please choose a rating", TestSupport.toast());

        ((RatingBar) app.findViewById(R.id.rateRating)).setRating(5);
        ((EditText) app.findViewById(R.id.textBox)).setText("Great beans & cakes");
        app.findViewById(R.id.btnMakePurchase).performClick();
        // The average changes from what it was to 3.7 once the rating reply lands.
        TestSupport.waitFor(() -> Market.text(app, R.id.avarageRating).equals("3.7"));
        assertEquals("Great beans & cakes", Market.text(app, R.id.myReview));
        LinearLayout reviews = (LinearLayout) app.findViewById(R.id.reviewsWrapper);
        // The user's own review is listed first.
        assertEquals("Tess", ((TextView) reviews.getChildAt(0).findViewById(R.id.reviewName)).getText().toString());
        Market.settle(500);

        // rating again opens one form, holding my rating
        app.findViewById(R.id.buttonRate).performClick();
        // A single child in popupData shows that a second rating form was not stacked on the
        // first.
        assertEquals(1, ((ViewGroup) app.findViewById(R.id.popupData)).getChildCount());
        assertEquals(5f, ((RatingBar) app.findViewById(R.id.rateRating)).getRating(), 0);
    }

    @Test
    public void ratingAsksForAProfileFirstThenForAnOpenedApp() {
        MainApp app = Market.openApp("gym", "Iron Works Gym");
        // With no name in the session, rating first asks for a profile.
        app.findViewById(R.id.buttonRate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fill in your profile to rate apps.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        // The profile screen is asked for through the "fragment" extra.
        assertEquals("Profile_Fragment", profile.getStringExtra("fragment"));

        appHelpers.setSession("usr_name", "Tess", app);
        // Coming back from the profile is simulated with the FROM_EDIT_PROFILE request code and no
        // data, after a name is set.
        shadowOf(app).receiveResult(profile, MainApp.FROM_EDIT_PROFILE, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name is now present but the app was never opened, so the second prompt appears.
        assertEquals("Get or preview this app before you rate it.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void allReviewsListsEveryReviewOfTheApp() {
        MainApp app = Market.openApp("pizza", "Main Street Pizza");
        app.findViewById(R.id.buttonMoreReviews).performClick();
        MarketSimple reviews = Market.next(app, MarketSimple.class);
        assertEquals("All reviews", Market.text(reviews, R.id.simpleTitle));
        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.reviewsList);
        Market.row(list, R.id.reviewText, "The coupons are worth it.");
        // The adapter holds all five reviews of the business.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** The reviews list drawn again in a new view (as when the user comes back to it) pages on after the reviews it holds. */
    @Test
    public void allReviewsDrawnAgainPageOnWhereTheyStopped() throws Exception {
        // Started before openApp so the added ratings are in the server data when the app's page
        // loads.
        TestSupport.startServer();
        for (int i = 0; i < 12; i++) {
            // Twelve five-star reviews for business 6, with ids "900" up to "9011" and a distinct
            // device for each.
            Market.server().getJSONArray("ratings").put(new JSONObject().put("rate_id", "90" + i).put("biz_id", "6").put("deviceid", "fan-" + i)
                    .put("rate_nickname", "Fan " + i).put("rate_score", "5").put("rate_review_text", "Good groom.").put("rate_date_time", "1716000000"));
        }
        MainApp app = Market.openApp("paws", "Happy Paws Grooming");
        app.findViewById(R.id.buttonMoreReviews).performClick();
        MarketSimple reviews = Market.next(app, MarketSimple.class);
        final Reviews_Fragment fragment = (Reviews_Fragment) reviews.getSupportFragmentManager().findFragmentByTag("Reviews_Fragment");
        // The first page holds ten.
        TestSupport.waitFor(() -> fragment.reviewsArray != null && fragment.reviewsArray.size() == 10);
        // Detaching and attaching the fragment draws its view again but keeps the same instance
        // and its reviewsArray.
        reviews.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        reviews.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Market.settle(100);
        ((RecyclerView) reviews.findViewById(R.id.reviewsList)).scrollToPosition(9);
        // Twelve reviews with no loading row means the next page started after the ten already
        // held.
        TestSupport.waitFor(() -> fragment.reviewsArray.size() == 12 && !fragment.reviewsArray.contains(null));
    }

    /**
     * Counts matching entries rather than returning a boolean, so a duplicate install would show
     * as 2.
     */
    private static int serverFavourites(String bizId) throws Exception {
        JSONArray favourites = Market.server().getJSONArray("favorites");
        int count = 0;
        for (int i = 0; i < favourites.length(); i++) {
            if (favourites.getJSONObject(i).getString("biz_id").equals(bizId)
                    && favourites.getJSONObject(i).getString("deviceid").equals(userData.getDeviceId())) {
                count++;
            }
        }
        return count;
    }
}
