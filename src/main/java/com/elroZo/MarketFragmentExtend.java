/*
 * Base fragment for market screens that drives full-screen overlays belonging to the host activity
 * and launches business apps. showAppLoading fills a loading overlay and darkens the status bar,
 * then after a delay hands off to openApp. openApp packs the business and any push data into
 * extras and starts a layout activity chosen by name. showNoInternet and showNotActive reuse one
 * overlay with different content. The window field is shared: the show methods set it, and their
 * delayed or click callbacks restore the status bar through it, while getJSON is the API callback
 * that here only reports server errors.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.PTNotificationObject;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import ui.objects.RoundedCornersTransform;

public class MarketFragmentExtend extends android.support.v4.app.Fragment implements apiClass.OnJsonComplete {

    /**
     * Never assigned in this class; getJSON reads it on SERVER_ERROR, so a subclass must set it
     * before any request can fail.
     */
    public View mainLayout;
    public Typeface helvetica;
    /**
     * Request codes shared by subclasses for API calls and activity results; this class's getJSON
     * acts only on SERVER_ERROR and ignores the rest.
     */
    public static final int SERVER_ERROR = 0;
    public static final int GET_MARKET_FEATURED = 1;
    public static final int GET_MARKET_DEALS = 2;
    public static final int GET_MARKET_DEALS_MORE = 3;
    public static final int GET_REVIEWS = 4;
    public static final int GET_REVIEWS_MORE = 5;
    public static final int GET_MARKERS = 6;
    public static final int GET_SUB_CATEGORY = 7;
    public static final int SEARCH = 8;
    public static final int SEARCH_MORE = 9;
    public static final int GET_CATEGORY_LIST = 10;
    public static final int FROM_EDIT_PROFILE = 11;
    public static final int PICK_IMAGE = 12;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 13;
    public static final int SAVE_PROFILE = 14;
    public static final int MY_PERMISSIONS_STORAGE = 15;
    public static final int NOTIFICATIONS = 16;

    /**
     * Set by each show method on API 21 and above and read later by their callbacks, which check
     * the same version first, so on older devices it stays null and is never touched.
     */
    Window window = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reloaded from assets on every view creation, so helvetica is null until onCreateView has
        // run once.
        helvetica = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue.ttf");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Overload with no push payload, so openApp fills the action extras instead of the push
     * extras.
     */
    public void showAppLoading(final MarketBizObject bizObject){
        showAppLoading(bizObject, null);
    }

    public void showAppLoading(final MarketBizObject bizObject, final PTNotificationObject pushObject){

        try {
            // setStatusBarColor exists only from API 21, and it takes effect only once translucent
            // status is cleared and system bar backgrounds are enabled, so those two flag changes
            // must come first.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent80black));
            }

            // Overlay views are looked up in the host activity, not in this fragment's view, so
            // the activity layout must contain them; a missing view throws, and the outer catch
            // only prints the stack trace.
            TextView loadingAppName = (TextView) getActivity().findViewById(R.id.loadingAppName);
            loadingAppName.setText(bizObject.getBiz_short_name());

            TextView loadingDescription = (TextView) getActivity().findViewById(R.id.descriptio);
            // The #appname# token in the string resource is swapped for the short name; a resource
            // "Loading #appname#" with the name "Cafe" would read "Loading Cafe".
            loadingDescription.setText(getString(R.string.apploading).replace("#appname#", bizObject.getBiz_short_name()));

            ImageView loadingAppIcon = (ImageView) getActivity().findViewById(R.id.loadingAppIcon);
            Picasso.with(getActivity()).load(bizObject.getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(loadingAppIcon);

            getActivity().findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);

            // The Handler binds to the calling thread's looper, so this must run on the UI thread.
            // After 3500 ms the overlay is hidden, the app is opened and the status bar returns to
            // the market accent colour.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try{
                        // If the fragment is detached by then, getActivity() returns null and the
                        // inner catch swallows the error, so openApp is never reached.
                        getActivity().findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
                        openApp(bizObject, pushObject);
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            // getAccentColor must return a string Color.parseColor accepts, such
                            // as "#RRGGBB"; otherwise the exception is caught after the app has
                            // already been opened.
                            window.setStatusBarColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 3500);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the market is active; closeapp decides whether the button also finishes
     * the host activity.
     */
    public void showNoInternet(final boolean closeapp){
        if(((MarketActivityExtend) getActivity()).marketData.isActive()) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window = getActivity().getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent80black));
                }

                // The icon is read from the APK assets through a file URI; the overlay, icon view
                // and button are shared with showNotActive.
                Picasso.with(getContext()).load("file:///android_asset/graphics/no_internet.png").into((ImageView) getActivity().findViewById(R.id.noInternetIcon));
                getActivity().findViewById(R.id.noInternetWrapper).setVisibility(View.VISIBLE);

                TextView noInternetButton = (TextView) getActivity().findViewById(R.id.noInternetButton);
                noInternetButton.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                noInternetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finish() only schedules the activity's end, so the overlay is still
                        // hidden and the status bar restored in this same click.
                        if (closeapp) getActivity().finish();
                        getActivity().findViewById(R.id.noInternetWrapper).setVisibility(View.GONE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            window.setStatusBarColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike showNoInternet, this runs whatever the market's active flag is, and it writes its own
     * header and body text onto the shared overlay.
     */
    public void showNotActive(final boolean closeapp){
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent80black));
            }

            Picasso.with(getContext()).load("file:///android_asset/graphics/no_active_icon.png").into((ImageView) getActivity().findViewById(R.id.noInternetIcon));
            getActivity().findViewById(R.id.noInternetWrapper).setVisibility(View.VISIBLE);

            ((TextView)getActivity().findViewById(R.id.noInternetHeader)).setText(getString(R.string.we_sorry_header));
            ((TextView)getActivity().findViewById(R.id.noInternetText)).setText(getString(R.string.we_sorry_text));

            TextView noInternetButton = (TextView) getActivity().findViewById(R.id.noInternetButton);
            noInternetButton.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            noInternetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeapp) getActivity().finish();
                    getActivity().findViewById(R.id.noInternetWrapper).setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts MainApp with the app and market data as Serializable extras; the result comes back to
     * this fragment with request code 0.
     */
    public void openAppInfo(MarketBizObject appData){
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_data", appData);
        bundle.putSerializable("market_data", ((MarketActivityExtend)getActivity()).marketData);
        Intent i = new Intent(getContext(), MainApp.class);
        i.putExtras(bundle);
        startActivityForResult(i, 0);
    }

    public void openApp(MarketBizObject bizObject){
        openApp(bizObject, null);
    }

    /**
     * Any failure, including an unknown layout class, is only logged, and then no activity starts.
     */
    public void openApp(MarketBizObject bizObject, PTNotificationObject pushObject){
        try {
            // Resets the static business info shared across screens, emptying the id and marking
            // the data not full, before the new business is launched.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);

            appHelpers.setSession("fromShortcut", "0", getActivity());
            // Fixed values start the target at level "1" with module and parent "0"; only the id,
            // short name and view type come from bizObject.
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", bizObject.getBiz_id());
            bBiz.putString("biz_num_mod", "0");
            bBiz.putString("modID", "0");
            bBiz.putString("biz_mod_mod_name", bizObject.getBiz_short_name());
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", bizObject.getMs_view_type());
            bBiz.putString("fromMenu", "0");


            // Push extras and action extras exclude each other: with a push object the screen gets
            // the message, ids, target view and frompush "1"; otherwise it gets the business's own
            // action fields.
            if(pushObject != null){

                bBiz.putString("mesage", pushObject.getMessage());
                bBiz.putString("push_id", String.valueOf(pushObject.getPushId()));
                bBiz.putString("push_type", pushObject.getType());
                bBiz.putString("external_id", pushObject.getExternal_id());
                bBiz.putString("mod_id", pushObject.getMod_id());
                bBiz.putString("level", pushObject.getLevel());
                bBiz.putString("fragment_to_open", pushObject.getOpen_view());
                bBiz.putString("frompush", "1");

            }else{
                bBiz.putString("action", bizObject.getAction());
                bBiz.putString("action_id", bizObject.getAction_id());
                bBiz.putString("action_title", bizObject.getAction_title());
                bBiz.putString("action_mod_id", bizObject.getAction_mod_id());
                bBiz.putString("action_deal_view", bizObject.getAction_deal_view());
            }

            // The target activity is picked by name. For example, a layout value "3" gives
            // com.jaltaTix.Layout3. An unknown value throws ClassNotFoundException, which is caught
            // and logged below. The result comes back with request code 101.
            Intent i = new Intent(getContext(), Class.forName(String.format("com.jaltaTix.Layout%s", bizObject.getBiz_layout())));
            i.putExtras(bBiz);
            startActivityForResult(i, 101);

        } catch (Exception e) {
            Log.w("error", e);
        }
    }

    /**
     * Callback for every API request: the loading indicator is hidden first whatever the code, and
     * only SERVER_ERROR then shows an error toast inside mainLayout's toast container.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        ((MarketActivityExtend)getActivity()).hideLoading();

        if(requestCode == SERVER_ERROR){
            appHelpers.mess(getActivity(), (ViewGroup)mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }
}
