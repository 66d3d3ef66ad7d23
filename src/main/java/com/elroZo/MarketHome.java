/*
 * Runs the market's home screen. onCreate puts a default-accent MarketObject in marketData, stores
 * three base URLs in sessions, refreshes user data and asks for location access. When online it
 * then sends four requests, and each reply returns through getJSON tagged with its request code.
 * getJSON dispatches on that code: the market reply replaces marketData and sets the toolbar,
 * while the featured, deals and category replies each fill their own view. The click handlers hand
 * whatever marketData holds at click time to MarketSimple or MainApp.
 */
package com.elroZo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * The market's start: sets the server sessions the way ShortCut does, loads the market from the
 * server and offers the market screens.
 */
public class MarketHome extends MarketActivityExtend implements apiClass.OnJsonComplete {

    // Apart from MarketFragmentExtend's codes, which the home's other requests use.
    public static final int GET_MARKET = 17;
    /**
     * Request code for the location permission request. onRequestPermissionsResult matches on it,
     * so no other permission request made by this activity may use 1.
     */
    static final int PER_PERMISSIONS_ACCESS_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.market_home);
        // The market's own colours come with its data; until then the default accent is used.
        marketData = new MarketObject();
        marketData.setAccentColor(getString(R.string.market_default_accent));
        // super.onCreate runs only after the layout and the default marketData are in place, so
        // the base class's onCreate already finds both set.
        super.onCreate(savedInstanceState);

        appHelpers.setScreenSize(this);
        appHelpers.setSession("paptapUrl", String.format("https://%s", getString(R.string.paptap_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/paptap", getString(R.string.theme_domain)), this);
        appHelpers.setSession("storageUrl", String.format("https://%s/bobile", getString(R.string.theme_domain)), this);
        // User data is read now, possibly before location access is granted, and read again in
        // onRequestPermissionsResult.
        userData.fillUserData(this);
        // Near me measures from the device's place: ask for it, and read it again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked for together when either one is missing, and the answer
            // arrives with code 1 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PER_PERMISSIONS_ACCESS_LOCATION);
        }
        // setOpenedApp only adds to a list that exists, and rating asks for an opened app.
        if (appHelpers.getArraySession("OpenedApps") == null) {
            // An existing list is kept, so apps recorded earlier in the same process survive a
            // return to the home screen.
            appHelpers.setArraySession("OpenedApps", new ArrayList<String>());
        }

        // Each of these seven buttons calls back into onClick below, which picks the screen by
        // view id.
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.btnProfile).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        findViewById(R.id.btnDeals).setOnClickListener(this);
        findViewById(R.id.btnNearMe).setOnClickListener(this);
        findViewById(R.id.btnFavorites).setOnClickListener(this);
        findViewById(R.id.btnNotifications).setOnClickListener(this);

        // When offline, none of the four requests is sent, and nothing in this class sends them
        // later.
        if (appHelpers.isOnline(this)) {
            showLoading();
            load(GET_MARKET, "getMarket");
            load(MarketFragmentExtend.GET_MARKET_FEATURED, "getFeatured");
            // Deals are fetched starting at offset 0 for both the coupon list and the loyalty
            // list.
            load(MarketFragmentExtend.GET_MARKET_DEALS, "getDeals&startFromCoupon=0&startFromLoyalty=0");
            load(MarketFragmentExtend.GET_CATEGORY_LIST, "getCategories");
        } else {
            showNoInternet(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first. The ids below are checked in separate ifs, and
        // since a view has one id, at most one of them matches.
        super.onClick(view);
        if (view.getId() == R.id.btnSearch) {
            openSearchIntent();
        }
        if (view.getId() == R.id.btnProfile) {
            // Each remaining button goes through openSimple with the fragment name MarketSimple
            // should show and a label from string resources.
            openSimple("Profile_Fragment", getString(R.string.editprofile));
        }
        if (view.getId() == R.id.btnSettings) {
            openSimple("Settings_Fragment", getString(R.string.market_settings));
        }
        if (view.getId() == R.id.btnDeals) {
            openSimple("Deals_Fragment", getString(R.string.market_deals));
        }
        if (view.getId() == R.id.btnNearMe) {
            openSimple("NearMe_Fragment", getString(R.string.market_near_me));
        }
        if (view.getId() == R.id.btnFavorites) {
            openSimple("Favorites_Fragment", getString(R.string.market_favorites));
        }
        if (view.getId() == R.id.btnNotifications) {
            openSimple("Notifications_Fragment", getString(R.string.market_notifications));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // User data is read again whatever the answer was, because the grant results are not
        // inspected, so a denial still triggers a refresh.
        if (requestCode == PER_PERMISSIONS_ACCESS_LOCATION) {
            userData.fillUserData(this);
        }
    }

    /**
     * Builds the request URL from the paptapUrl session and the action, which is inserted as is,
     * so an action can carry extra parameters as the deals one does. For example, action getMarket
     * gives paptapUrl followed by /api/app_market.php?action=getMarket. The reply comes back
     * through getJSON with requestCode.
     */
    private void load(int requestCode, String action) {
        new apiClass(requestCode, this, this).execute(String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("paptapUrl", this), action), null);
    }

    /** The featured apps, one page each; a page opens the app's details. */
    private void fillFeatured(ArrayList<MarketBizObject> featured) {
        ((ViewPager) findViewById(R.id.featuredPager)).setAdapter(new MarketPagerAdapter(featured, R.layout.market_featured_layout, new MarketPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MarketBizObject bizObject, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("app_data", bizObject);
                // This is the marketData held at tap time, so a tap before the market reply
                // arrives passes the default-accent object.
                bundle.putSerializable("market_data", marketData);
                Intent i = new Intent(MarketHome.this, MainApp.class);
                i.putExtras(bundle);
                startActivityForResult(i, 0);
            }
        }));
    }

    /** The deals in a row; a deal opens its business at that deal, as the deals screen does. */
    private void fillDeals(final ArrayList<MarketDealObject> deals) {
        Gallery dealsGallery = (Gallery) findViewById(R.id.dealsGallery);
        // The adapter and the click listener share the same deals list, so position indexes the
        // item that was drawn.
        dealsGallery.setAdapter(new DealsHorizontalAdapter(deals, "market_deals_layout_card"));
        dealsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MarketDealObject item = deals.get(position);
                MarketBizObject mo = new MarketBizObject();
                mo.setBiz_id(item.getBiz_id());
                mo.setBiz_short_name(item.getBiz_short_name());
                mo.setBiz_icon(item.getBiz_icon());
                mo.setMs_view_type(item.getMs_view_type());
                mo.setBiz_layout(item.getBiz_layout());
                // A deal type T becomes the action open_T, so a type of coupon gives open_coupon.
                mo.setAction(String.format("open_%s", item.getDealType()));
                mo.setAction_id(item.getDealId());
                mo.setAction_title(item.getDealTitle());
                mo.setAction_mod_id(item.getMod_id());
                mo.setAction_deal_view(item.getDeal_view());
                showAppLoading(mo);
            }
        });
    }

    /** One button per category; it opens the category's sub-categories over the home. */
    private void fillCategories(ArrayList<CategoryObject> categories) {
        LinearLayout categoriesList = (LinearLayout) findViewById(R.id.categoriesList);
        // The loop variable is final so that each anonymous listener captures its own category.
        for (final CategoryObject category : categories) {
            Button button = new Button(this);
            button.setText(category.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subCategory_data", category);
                    openFragment("SubCategory_Fragment", true, bundle);
                }
            });
            categoriesList.addView(button);
        }
    }

    /**
     * Opens MarketSimple with the current marketData, the name of the fragment it should show, and
     * its label.
     */
    private void openSimple(String fragment, String label) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", marketData);
        bundle.putString("fragment", fragment);
        bundle.putString("label", label);
        Intent i = new Intent(this, MarketSimple.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The loading view is hidden on every reply, whichever request it answers.
        hideLoading();
        // Each branch returns after a successful parse. A JSONException, or a request code that
        // none of the branches matches, falls through to the error message at the end.
        try {
            if (requestCode == GET_MARKET) {
                // The parsed object replaces the default one entirely, so any screen opened after
                // this point gets the server's title and colours.
                marketData = marketManager.getMarketFromJson(new JSONObject(json));
                fillToolbar(marketData.getTitle());
                // An inactive market shows the not-active overlay; its button closes the market.
                if (!marketData.isActive()) {
                    MarketFragmentExtend notActive = new MarketFragmentExtend();
                    // commitNow attaches the fragment at once, so showNotActive runs on a fragment
                    // that is already added; a plain commit would only schedule the attach.
                    getSupportFragmentManager().beginTransaction().add(notActive, "notActive").commitNow();
                    notActive.showNotActive(true);
                }
                return;
            }
            if (requestCode == MarketFragmentExtend.GET_MARKET_FEATURED) {
                // Each list reply must be a JSON array, so a reply that is an object, or is not
                // JSON at all, throws and ends in the error message.
                fillFeatured(marketManager.getAppsArray(new JSONArray(json)));
                return;
            }
            if (requestCode == MarketFragmentExtend.GET_MARKET_DEALS) {
                fillDeals(marketManager.getDealsArray(new JSONArray(json)));
                return;
            }
            if (requestCode == MarketFragmentExtend.GET_CATEGORY_LIST) {
                fillCategories(marketManager.getCategories(new JSONArray(json)));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when no branch returned, that is, on bad JSON or an unknown request code.
        appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error");
    }
}
