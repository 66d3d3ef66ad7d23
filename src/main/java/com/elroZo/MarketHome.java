package com.elroZo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * The market's start: sets the server sessions the way ShortCut does, loads the market from the
 * server and offers the market screens.
 */
public class MarketHome extends MarketActivityExtend implements View.OnClickListener, apiClass.OnJsonComplete {

    public static final int SERVER_ERROR = 0;
    public static final int GET_MARKET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.market_home);
        // The market's own colours come with its data; until then the default accent is used.
        marketData = new MarketObject();
        marketData.setAccentColor(getString(R.string.market_default_accent));
        super.onCreate(savedInstanceState);

        appHelpers.setScreenSize(this);
        appHelpers.setSession("paptapUrl", String.format("https://%s", getString(R.string.paptap_domain)), this);
        appHelpers.setSession("themeUrl", String.format("https://%s/paptap", getString(R.string.theme_domain)), this);
        appHelpers.setSession("storageUrl", String.format("https://%s/bobile", getString(R.string.theme_domain)), this);
        userData.fillUserData(this);
        // setOpenedApp only adds to a list that exists, and rating asks for an opened app.
        if (appHelpers.getArraySession("OpenedApps") == null) {
            appHelpers.setArraySession("OpenedApps", new ArrayList<String>());
        }

        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.btnProfile).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);

        if (appHelpers.isOnline(this)) {
            showLoading();
            apiClass api = new apiClass(GET_MARKET, this, this);
            api.execute(String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("paptapUrl", this), "getMarket"), null);
        } else {
            showNoInternet(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnSearch) {
            openSearchIntent();
        }
        if (view.getId() == R.id.btnProfile) {
            openSimple("Profile_Fragment", getString(R.string.editprofile));
        }
        if (view.getId() == R.id.btnSettings) {
            openSimple("Settings_Fragment", getString(R.string.market_settings));
        }
    }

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
        hideLoading();
        try {
            if (requestCode == GET_MARKET) {
                marketData = marketManager.getMarketFromJson(new JSONObject(json));
                fillToolbar(marketData.getTitle());
                // An inactive market shows the not-active overlay; its button closes the market.
                if (!marketData.isActive()) {
                    MarketFragmentExtend notActive = new MarketFragmentExtend();
                    getSupportFragmentManager().beginTransaction().add(notActive, "notActive").commitNow();
                    notActive.showNotActive(true);
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error");
    }
}
