/*
 * Activity holding the market and business data, with shared UI helpers for a bottom popup panel,
 * a spinning loading overlay, the toolbar, a no-internet screen and an app-launch splash.
 * Fragments are placed into mainLayout by creating the class named by their tag through
 * reflection. Businesses open as separate activities whose class name is built from their layout
 * value. The window field is shared state: it is set whenever the status bar is darkened (popup,
 * splash, no-internet), and it is later used to restore the accent color from marketData.
 * openPopUp and closePopUp need the hiddenPanel built in onCreate, and every call that reads the
 * accent color needs marketData set first.
 */
package com.elroZo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.KeyboardUtil;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedCornersTransform;

public class MarketActivityExtend extends AppCompatActivity implements View.OnClickListener {


    //App Data
    public MarketObject marketData;
    /**
     * Passed along with marketData to the search screen by openSearchIntent.
     */
    public MarketBizObject appData;
    public CategoryObject subCategory;

    //Fragments
    public FragmentManager fragmentManager;
    /**
     * Reassigned on each openFragment call that creates a new fragment, so it holds the most
     * recently begun transaction.
     */
    public FragmentTransaction fragmentTransaction;


    //Market Needs
    public MenuItem mSearch;
    public View nearMeView;

    /**
     * Popup panel inflated from admin_popup in onCreate and added to main_wrapper. It starts
     * INVISIBLE, openPopUp shows it, and it becomes GONE once the closePopUp slide-down ends.
     */
    public RelativeLayout hiddenPanel;
    /**
     * Looked up only by showLoading, and null until then, which is why hideLoading checks it.
     */
    public LinearLayout loadingOverLayout;


    public ProgressBar mainProgressBarLoading;

    /**
     * Set whenever the status bar is darkened on API 21+. closePopUp restores the accent color
     * only when this is non-null, so the restore happens only after some darkening has run.
     */
    Window window = null;



    /**
     * True from the start of the slide-up animation until the slide-down animation ends, so it
     * stays true throughout the closing animation.
     */
    boolean popupOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup root = (ViewGroup) findViewById(R.id.main_wrapper);

        // The panel is built at most once. The null check prevents a second inflation, and a
        // missing main_wrapper skips the block, leaving hiddenPanel null.
        if (hiddenPanel == null && root != null) {
            // Inflating with attachToRoot false gives layout params matched to root while leaving
            // the attach step to the addView call below.
            hiddenPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            hiddenPanel.setVisibility(View.INVISIBLE);
            ImageView btnClosePopUp = (ImageView) hiddenPanel.findViewById(R.id.btnClosePopUp);
            btnClosePopUp.setOnClickListener(this);

            // Tints the close button with the market accent color, so marketData must already be
            // assigned when this runs.
            appHelpers.changePngColor(btnClosePopUp, Color.parseColor(marketData.getAccentColor()));

            root.addView(hiddenPanel);
        }
    }


    /**
     * Hides the soft keyboard for the clicked view's window; the single View parameter matches the
     * signature an XML onClick attribute expects.
     */
    public void screen_Click(View view) {
        appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());

    }

    /**
     * This String overload writes to the custom toolbar_title view, not the activity title; calls
     * passing a String pick it over setTitle(CharSequence).
     */
    public void setTitle(String title) {
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
    }

    /**
     * colorRes is a color resource id, not a color value; it is resolved through
     * ContextCompat.getColor.
     */
    public void setIconColor(MenuItem icon, int colorRes) {

        if (icon != null) {
            Drawable prevIcon;
            Drawable newIcon;
            prevIcon = icon.getIcon();

            if (prevIcon != null) {
                // mutate gives this drawable its own state, so the filter does not also tint other
                // places that share the same drawable resource.
                newIcon = prevIcon.mutate();
                // MULTIPLY multiplies each channel by the color, so white areas take the full
                // color and black areas stay black.
                newIcon.setColorFilter(ContextCompat.getColor(this, colorRes), PorterDuff.Mode.MULTIPLY);
                icon.setIcon(newIcon);
            }


        }
    }

    /**
     * Stops the rotation and removes the overlay; before showLoading has run, both references are
     * null and nothing happens.
     */
    public void hideLoading() {

        if (mainProgressBarLoading != null)
            mainProgressBarLoading.clearAnimation();

        if (loadingOverLayout != null)
            loadingOverLayout.setVisibility(View.GONE);
    }

    public void showLoading() {

        loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);

        // Turns four full circles (0 to 1440 degrees) around the view center in 4000 ms, which is
        // 360 degrees per second, restarting without end until hideLoading clears it.
        Animation anim = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(4000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        mainProgressBarLoading.startAnimation(anim);

        loadingOverLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Opens the popup while leaving keyboard behaviour unchanged.
     */
    public void openPopUp(String label) {
        openPopUp(label, false);
    }


    public void openPopUp(String label, boolean collapseKeyboard) {


        // With collapseKeyboard, the window stops resizing for the soft keyboard and KeyboardUtil
        // is disabled on the content view; closePopUp sets ADJUST_RESIZE and enables KeyboardUtil
        // again.
        if (collapseKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();
        }

        final Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);

        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //For API21+
                if (Build.VERSION.SDK_INT >= 21) {
                    // The status bar darkens only after the slide-up finishes, and the window is
                    // kept so closePopUp can restore the accent color.
                    window = getWindow();

                    // clear FLAG_TRANSLUCENT_STATUS flag:
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // finally change the color

                    window.setStatusBarColor(ContextCompat.getColor(MarketActivityExtend.this, R.color.transparent70black));
                }

            }
        });


        hiddenPanel.setVisibility(View.VISIBLE);

        //Setup popup header
        RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
        // The header keeps its left, right and bottom margins while its top margin is forced to
        // 40, in raw pixels, since setMargins does not scale by density.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(lp.leftMargin, 40, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(headerParams);

        //Set Label
        ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText(label);

        // The panel is made visible before the animation starts so the slide-up is drawn.
        hiddenPanel.startAnimation(bottomUp);
    }

    /**
     * Reverses openPopUp in order: status bar color, button visibility, keyboard mode, keyboard
     * dismissal, then a slide-down that hides the panel when it ends.
     */
    public void closePopUp() {


        //For API21+
        if (Build.VERSION.SDK_INT >= 21 && window != null) {
            //Restore the accent status bar color
            window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));

        }


        // Both buttons are made visible again, so the next popup starts with them shown whatever
        // state the last one left.
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();

        // Dismisses any keyboard still open over the panel before it slides away.
        appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), hiddenPanel.getWindowToken());

        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared only here, so popupOpen reads true until the panel is fully off screen.
                popupOpen = false;
                hiddenPanel.setVisibility(View.GONE);
            }
        });
        hiddenPanel.startAnimation(animOut);


    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, in onCreate.
        if (v.getId() == R.id.btnClosePopUp) {
            closePopUp();
        }
    }


    /**
     * Paints the toolbar and main_wrapper with the accent color; a null label leaves simpleTitle
     * as it was.
     */
    public void fillToolbar(String label) {


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));


        if (label != null)
            ((TextView) findViewById(R.id.simpleTitle)).setText(label);

        findViewById(R.id.main_wrapper).setBackgroundColor(Color.parseColor(marketData.getAccentColor()));


    }


    /**
     * Launches MarketSimple with both data objects and the name Search_Fragment; request code 0
     * marks the result when it comes back.
     */
    public void openSearchIntent() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("app_data", appData);
        bundle.putSerializable("market_data", marketData);
        bundle.putString("fragment", "Search_Fragment");

        Intent i = new Intent(this, MarketSimple.class);

        i.putExtras(bundle);
        startActivityForResult(i, 0);

    }


    /**
     * Copies seven user fields from the JSON into session storage; the JSON key usr_id is stored
     * as user_id. Each getString throws on a missing key, so the fields before it stay stored and
     * the remaining ones are skipped.
     */
    public void fillUserDataSession(JSONObject data) {
        try {
            appHelpers.setSession("user_id", data.getString("usr_id"), this);
            // Removes every occurrence of _customer_ from the name; for example "_customer_abc" is
            // stored as "abc".
            appHelpers.setSession("usr_name", data.getString("usr_name").replace("_customer_", ""), this);
            appHelpers.setSession("usr_email", data.getString("usr_email"), this);
            appHelpers.setSession("usr_mobile_num", data.getString("usr_mobile_num"), this);
            appHelpers.setSession("usr_gender", data.getString("usr_gender"), this);
            appHelpers.setSession("usr_birth_day", data.getString("usr_birth_day"), this);
            appHelpers.setSession("usr_image", data.getString("usr_image"), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a fragment with no arguments, replacing the current one.
     */
    public void openFragment(String fragmentTag, boolean addToStack) {
        openFragment(fragmentTag, addToStack, null);
    }


    /**
     * Replaces rather than adds the fragment.
     */
    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle) {
        openFragment(fragmentTag, addToStack, pBundle, false);
    }

    /**
     * The tag doubles as a simple class name in com.elroZo; for example, "Search_Fragment"
     * creates com.elroZo.Search_Fragment, which needs a public no-argument constructor. pBundle
     * may be null, in which case the fragment gets no arguments.
     */
    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle, boolean add) {
        fragmentManager = getSupportFragmentManager();

        // When a fragment with this tag already exists, none is created; instead the back stack is
        // popped down to the entry named by the tag, and flag 0 keeps that entry.
        Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
        if (f == null) {


            try {

                fragmentTransaction = fragmentManager.beginTransaction();
                Fragment startFragment;
                //Instantiate the fragment class named by the tag
                startFragment = (Fragment) Class.forName(String.format("%s.%s", "com.elroZo", fragmentTag)).newInstance();

                //Set bundle data to fragment
                startFragment.setArguments(pBundle);
                // add puts the new fragment on top of what is in mainLayout; replace removes those
                // fragments first.
                if (add)
                    fragmentTransaction.add(R.id.mainLayout, startFragment, fragmentTag);
                else
                    fragmentTransaction.replace(R.id.mainLayout, startFragment, fragmentTag);

                // The back stack entry is named by the tag, which is what the popBackStack in the
                // else branch looks for.
                if (addToStack)
                    fragmentTransaction.addToBackStack(fragmentTag);


                // Allows committing after the activity state has been saved without throwing,
                // though the transaction is then lost if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();

            } catch (Exception e) {
                // Any failure, such as an unknown class name or a class that is not a Fragment, is
                // only printed, and no fragment is shown.
                e.printStackTrace();
            }


        } else
            getSupportFragmentManager().popBackStack(fragmentTag, 0);


    }

    /**
     * Shows the splash and opens the app without push data.
     */
    public void showAppLoading(MarketBizObject bizObject){
        showAppLoading(bizObject, null);
    }

    /**
     * Shows a splash with the app's name and icon for 3500 ms, then opens the app and, once it is
     * started, records it as opened. The Handler posts to the looper of the calling thread.
     */
    public void showAppLoading(final MarketBizObject bizObject , final PTNotificationObject pushObject) {
        //For API21+
        if (Build.VERSION.SDK_INT >= 21) {
            // Kept in window so the delayed task below can restore the accent color.
            window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color

            window.setStatusBarColor(ContextCompat.getColor(MarketActivityExtend.this, R.color.transparent70black));
        }



        ((TextView)findViewById(R.id.loadingAppName)).setText(bizObject.getBiz_short_name());
        ((TextView)findViewById(R.id.descriptio)).setText(getString(R.string.apploading).replace("#appname#", bizObject.getBiz_short_name()));

        Picasso.with(this)
                .load(bizObject.getBiz_icon())
                .transform(new RoundedCornersTransform(0.25f))
                .into(((ImageView)findViewById(R.id.loadingAppIcon)));


        // The splash stays up until the delayed task hides it.
        findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
                // The app is recorded as opened only when openApp returns true, meaning its
                // activity was started.
                if (openApp(bizObject, pushObject))
                    setOpenedApp(bizObject.getBiz_id());

                //For API21+
                if (Build.VERSION.SDK_INT >= 21) {
                    // finally change the color
                    window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
                }

            }
        }, 3500);
    }

    /**
     * Returns true once the business activity has been started, and false when any step in the try
     * block throws.
     */
    public boolean openApp(MarketBizObject bizData, PTNotificationObject pushObject) {
        try {
            // Resets the business id held in BizInfo to empty and sets its data-full flag to false
            // before the next business opens.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut", "0", MarketActivityExtend.this);

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", bizData.getBiz_id());
            bBiz.putString("biz_num_mod", "0");
            bBiz.putString("modID", "0");
            bBiz.putString("biz_mod_mod_name", bizData.getBiz_short_name());
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", bizData.getMs_view_type());
            bBiz.putString("fromMenu", "0");

            // Push data and action data are mutually exclusive: a push object supplies the message
            // and target view, otherwise the business's own action fields are sent.
            if(pushObject != null){
                bBiz.putString("mesage", pushObject.getMessage());
                bBiz.putString("push_id", String.valueOf(pushObject.getPushId()));
                bBiz.putString("push_type", pushObject.getType());
                bBiz.putString("external_id", pushObject.getExternal_id());
                bBiz.putString("mod_id", pushObject.getMod_id());
                bBiz.putString("level", pushObject.getLevel());
                bBiz.putString("fragment_to_open", pushObject.getOpen_view());
                bBiz.putString("frompush", "1");
            }
            else {
                bBiz.putString("action", bizData.getAction());
                bBiz.putString("action_id", bizData.getAction_id());
                bBiz.putString("action_title", bizData.getAction_title());
                bBiz.putString("action_mod_id", bizData.getAction_mod_id());
                bBiz.putString("action_deal_view", bizData.getAction_deal_view());
            }



            // The target class is com.jaltaTix.Layout plus the layout value; for example, layout "3"
            // gives com.jaltaTix.Layout3. An unknown class is only logged, and false returned.
            Intent i = new Intent(this, Class.forName(String.format("%s.%s", "com.jaltaTix", "Layout" + bizData.getBiz_layout())));
            i.putExtras(bBiz);
            // Request code 101 marks the result when this business activity returns.
            startActivityForResult(i, 101);
            return true;


        } catch (Exception e) {
            Log.w("error", e);
            return false;
        }
    }

    /**
     * Adds the id to the stored OpenedApps list unless it is already there, so the list holds no
     * duplicates; it appends only when a list is already stored.
     */
    public void setOpenedApp(String pAppId){
        Object data = appHelpers.getArraySession("OpenedApps");
        if(data != null){

            // The session value is cast unchecked to a list of strings.
            ArrayList<String> openedApps = (ArrayList<String>)data;
            boolean appExist = false;
            for(String appId : openedApps){

                if(appId.equals(pAppId)){
                    appExist = true;
                }

            }

            if(!appExist){
                openedApps.add(pAppId);
                //Store array list back to session
                appHelpers.setArraySession("OpenedApps", openedApps);
            }



        }
    }

    /**
     * Returns true when the id appears in the stored OpenedApps list, and false when it is absent
     * or no list is stored; the loop checks every entry even after a match.
     */
    public boolean checkAppOpened(String pAppId){
        Object data = appHelpers.getArraySession("OpenedApps");
        boolean appExist = false;
        if(data != null){

            ArrayList<String> openedApps = (ArrayList<String>)data;

            for(String appId : openedApps){

                if(appId.equals(pAppId)){
                    appExist = true;
                }

            }


        }
        return appExist;
    }

    /**
     * Shows the full-screen no-internet overlay under an 80% black status bar; its button hides
     * the overlay and, when closeapp is true, also finishes the activity.
     */
    public void showNoInternet(boolean closeapp) {
        try{
            //For API21+
            if (Build.VERSION.SDK_INT >= 21) {
                window = getWindow();

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color

                window.setStatusBarColor(ContextCompat.getColor(MarketActivityExtend.this, R.color.transparent80black));
            }

            // Loads the image from the app's assets folder.
            Picasso.with(this)
                    .load("file:///android_asset/graphics/no_internet.png")
                    .into(((ImageView)findViewById(R.id.noInternetIcon)));

            findViewById(R.id.noInternetWrapper).setVisibility(View.VISIBLE);


            TextView noInternetButton = (TextView)findViewById(R.id.noInternetButton);
            noInternetButton.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
            noInternetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.noInternetWrapper).setVisibility(View.GONE);
                    if(closeapp){
                        finish();
                    }

                }
            });

        }
        catch (Exception e){
            // Any failure here, such as a missing view, is printed and not rethrown.
            e.printStackTrace();
        }



    }


}
