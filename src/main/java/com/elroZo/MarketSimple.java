/*
 * Hosts one market screen as a fragment. The fragment's name arrives in the intent extras along
 * with the app, market and sub-category objects and a toolbar label. These fields are set before
 * super.onCreate, so they are already in place while it runs. The back arrow finishes the
 * activity, and an API reply with the server-error code shows an error toast after hiding the
 * loading indicator.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

public class MarketSimple extends MarketActivityExtend
        implements View.OnClickListener, apiClass.OnJsonComplete {

    /* Server Error */
    public static final int SERVER_ERROR = 0;

    /**
     * This is the fragment name read from the extras and handed to openFragment.
     */
    String fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.market_simple);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null otherwise and this line throws.
        this.appData = (MarketBizObject) extras.get("app_data");
        this.marketData = (MarketObject) extras.get("market_data");
        this.subCategory = (CategoryObject) extras.get("subCategory");
        this.fragment = extras.getString("fragment");
        String label = extras.getString("label");

        super.onCreate(savedInstanceState);

        // Lets content lay out behind the status bar while keeping the inset layout stable as
        // system bars change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        fillToolbar(label);
        findViewById(R.id.arrowBack).setOnClickListener(this);
        openFragment(fragment, false);
    }

    @Override
    public void onClick(View view) {

        // The base class sees every click first; this class only adds closing on the back arrow.
        super.onClick(view);
        if(view.getId() == R.id.arrowBack) {

            finish();
        }
    }

    @Override
    public void getJSON(int apiCode, String result) {

        hideLoading();
        // The loading indicator is hidden for every reply, but only SERVER_ERROR shows a message.
        switch (apiCode) {

            case SERVER_ERROR:
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.comunication_error), "error");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
