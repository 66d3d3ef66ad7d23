/*
 * Tests marketManager's JSON parsers, which fill a model key by key, so a missing or bad key stops
 * the filling while earlier fields stay set. It also tests the list parsers, which skip elements
 * that fail and keep the rest, except getSubCategories, where a bad id ends the whole call. The
 * last two tests read favorites from tbl_favorites, with the category name from tbl_category
 * chosen by the lang session value. They use Robolectric's ShadowCloseGuard to check that the read
 * leaves no cursor open.
 */
package com.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.global.PaptapApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

/** Job M15: marketManager's parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class marketManagerTest {

    @Test
    public void marketIsActiveOnlyForOneAndStopsAtAMissingKey() throws Exception {
        // All four keys present, and active 1 makes the market active.
        MarketObject market = marketManager.getMarketFromJson(new JSONObject(
                "{title:'Town',text_color:'#000000',accent_color:'#ff0000',active:'1'}"));
        assertEquals("Town", market.getTitle());
        assertEquals("#ff0000", market.getAccentColor());
        assertTrue(market.isActive());

        // text_color is missing: title before it is set, while accent_color and active after it
        // stay unset, so the keys are read in a fixed order and filling stops at the first missing
        // one.
        MarketObject partial = marketManager.getMarketFromJson(new JSONObject("{title:'Town',accent_color:'#ff0000',active:'1'}"));
        assertEquals("Town", partial.getTitle());
        assertEquals(null, partial.getAccentColor());
        assertFalse(partial.isActive());
        // Only the string 1 counts as active; true does not.
        assertFalse(marketManager.getMarketFromJson(new JSONObject(
                "{title:'T',text_color:'#0',accent_color:'#1',active:'true'}")).isActive());
    }

    @Test
    public void appInfoKeepsArraysAsModelsAndTotalRatingsAsTheReviewCount() throws Exception {
        // total_ratings becomes the review count, 5, though only two reviews are listed.
        MarketBizObject biz = marketManager.getAppInfoFromJson(new JSONObject("{biz_id:'7',biz_short_name:'Cafe',"
                + "total_ratings:'5',rank:'2',user_rating:'4.5',lati:'32.1',long:'34.8',"
                + "features:[{feature_id:'3',feature_name:'Menu',feature_description:'Our menu'}],"
                + "rates:[{rate_score:'5',rate_count:'4'},{rate_score:'1',rate_count:'1'}],"
                + "reviews:[{rate_id:'1',rate_score:'5',rate_nickname:'Dana'},{rate_score:'1'}],"
                + "my_reviews:[{rate_score:'4',rate_review_text:'Good'}]}"));
        assertEquals("7", biz.getBiz_id());
        assertEquals(5, biz.getTotalReviews());
        assertEquals("32.1", biz.getLatitude());
        assertEquals("Menu", biz.getFeatures().get(0).getFeature_name());
        // getRateArray looks up a score and returns its rate_count as a float: score 5 gives 4,
        // and score 3, not listed, gives 0.
        assertEquals(4f, biz.getRateArray("5"), 0);
        assertEquals(0f, biz.getRateArray("3"), 0);
        // Both reviews are kept, including the one with only a score.
        assertEquals(2, biz.getReviews().size());
        assertEquals("Dana", biz.getReviews().get(0).getRate_nickname());
        // my_reviews arrives as an array but is kept as a single review built from its element.
        assertEquals("Good", biz.getMy_reviews().getRate_review_text());

        // A bad value stops filling: what came before stays, what follows is unset.
        MarketBizObject partial = marketManager.getAppInfoFromJson(new JSONObject(
                "{biz_id:'7',features:'none',reviews:[{rate_score:'5'}],my_reviews:[]}"));
        assertEquals("7", partial.getBiz_id());
        // features as a string stops the parse, so reviews stays empty and my_reviews keeps its
        // default score of 0.
        assertTrue(partial.getReviews().isEmpty());
        assertEquals("0", partial.getMy_reviews().getRate_score());
    }

    @Test
    public void badElementsAreSkippedAndTheRestParsed() throws Exception {
        // The string x is skipped and both objects parsed, so the second app has id 2.
        ArrayList<MarketBizObject> apps = marketManager.getAppsArray(new JSONArray("[{biz_id:'1'},'x',{biz_id:'2'}]"));
        assertEquals(2, apps.size());
        assertEquals("2", apps.get(1).getBiz_id());

        // The number 5 is skipped, but the empty object still yields a deal whose missing fields
        // read as empty strings.
        ArrayList<MarketDealObject> deals = marketManager.getDealsArray(new JSONArray("[{dealType:'coupon',dealId:'9'},5,{}]"));
        assertEquals(2, deals.size());
        assertEquals("coupon", deals.get(0).getDealType());
        assertEquals("", deals.get(1).getDealDiscountType());

        // null is skipped while the empty object still counts, giving 2.
        assertEquals(2, marketManager.getReviewsArray(new JSONArray("[{rate_score:'3'},null,{}]")).size());

        ArrayList<PTNotificationObject> pushes = marketManager.getNotificationArray(new JSONArray(
                "[{biz_id:'4',push_id:'8',push_message:'Hi',push_type:'coupon'},{biz_id:'x',push_id:'9'}]"));
        assertEquals(1, pushes.size());
        assertEquals(4, pushes.get(0).getPushBizId());
        assertEquals("coupon", pushes.get(0).getType());
    }

    @Test
    public void categoriesNestAndANonNumericIdEndsTheCall() throws Exception {
        // Category 2 without sub_categories is still kept, and sub ids become ints.
        ArrayList<CategoryObject> categories = marketManager.getCategories(new JSONArray(
                "[{cat_id:'1',cat_name:'Food',sub_categories:[{sub_id:'11',sub_name:'Pizza'}]},{cat_id:'2'}]"));
        assertEquals(2, categories.size());
        assertEquals("Pizza", categories.get(0).getSubCategories().get(0).getName());
        assertEquals(11, categories.get(0).getSubCategories().get(0).getId());
        try {
            // Unlike the list parsers above, a non-numeric sub_id is not skipped: its
            // NumberFormatException leaves the call.
            marketManager.getSubCategories(new JSONArray("[{sub_id:'1'},{sub_id:'a'}]"));
            throw new AssertionError("a non-numeric id must end the call");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void favoritesComeFromTheLocalTableInTheSessionLanguage() {
        // With nothing saved the result is an empty list, not null.
        assertTrue(marketManager.getFavoritesArray().isEmpty());
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        db.dbExecuteSQL("insert into tbl_category (cat_id,cat_name_heb,cat_name_eng) values (3,'מזון','Food')");
        db.dbExecuteSQL("insert into tbl_favorites (biz_id,biz_short_name,biz_category_id,biz_layout) values (7,'Cafe',3,'2')");
        // With lang eng the English category name is chosen.
        appHelpers.setSession("lang", "eng", PaptapApplication.getAppContext());

        ArrayList<MarketBizObject> favorites = marketManager.getFavoritesArray();
        assertEquals(1, favorites.size());
        assertEquals("Cafe", favorites.get(0).getBiz_short_name());
        assertEquals("Food", favorites.get(0).getSub_cat_name());
        assertEquals("2", favorites.get(0).getBiz_layout());
    }

    @Test
    public void favoritesLeaveNoCursorOpen() {
        // Any close-guard error whose message names a Cursor fails the test, with that message as
        // the reason.
        marketManager.getFavoritesArray();
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
    }
}
