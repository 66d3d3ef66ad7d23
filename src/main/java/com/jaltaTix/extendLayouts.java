package com.jaltaTix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.OrderObject;
import com.paptap.R;

import devTools.appHelpers;

/**
 * Base of the business templates Layout1/2/3: loads the business into BizInfo.BizProperty, puts
 * its module buttons on the screen, opens module screens in the content area (R.id.bizContent)
 * and handles going back.
 */
public class extendLayouts extends AppCompatActivity {

    /** The extras the template was started with. */
    public Bundle b;
    public String frompush;
    public String push_type;
    public String apiError;
    public SlideHolder mSlideHolder;
    public ProgressDialog pd;

    /** The module screens' state kept by the template (see the members at the end). */
    public boolean popupOpen;
    public boolean credentialsOpen;
    public boolean restoreHeader = true;
    public ImageView globalCustomerImage;
    public TextView globalCustomerName;
    /** Where the camera puts a picture taken for the customer. */
    public Uri imageUri;

    private String templateNo;
    private Bundle pushData;

    /**
     * Keeps the extras and the template number, and shows the progress dialog that closePB
     * closes once the business is loaded.
     */
    public void fillMainBundle(String templateNo) {
        this.templateNo = templateNo;
        b = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        frompush = b.getString("frompush");
        push_type = b.getString("push_type");
        pd = ProgressDialog.show(this, "", getString(R.string.menu_label_26), true, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
    }

    /**
     * Runs on a worker thread. Loads the business (from the stored favourite or the server) unless
     * it is loaded already; a favourite flagged to be updated is reinstalled first when online.
     * Answers 0 on error (apiError tells it), 2 when the business uses another template, else 1.
     */
    public int fillBizData() {
        String biz_id = b.getString("biz_id", "");
        try {
            if (!BizProperty.get_dataFull() || !biz_id.equals(BizProperty.bizGeneralInfoData.getBiz_id())) {
                new BizInfo(biz_id, this);
            }
            if (BizProperty.get_must_update() && BizProperty.get_in_favorites().equals("1") && appHelpers.isOnline(this)) {
                new BizInfo(biz_id, this).updateFavorite(this, true);
                BizProperty.set_must_update(false);
            }
            if (!BizProperty.get_dataFull()) {
                apiError = getString(R.string.comunication_error);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiError = getString(R.string.comunication_error);
            return 0;
        }
        String layout = BizProperty.bizGeneralInfoData.getBiz_layout();
        if (!appHelpers.isNullOrEmpty(layout) && !layout.equals(templateNo)) {
            b.putString("biz_layout", layout);
            return 2;
        }
        return 1;
    }

    /** Runs on a worker thread: takes the push's content from the extras it came with. */
    public void getPush() {
        Bundle push = new Bundle();
        for (String key : new String[]{"mesage", "push_id", "push_type", "external_id", "mod_id", "level", "fragment_to_open"}) {
            push.putString(key, b.getString(key, ""));
        }
        pushData = push;
    }

    /** Opens the business in the template it uses (b's biz_layout) and closes this one. */
    public void changeLayout(Bundle bundle) {
        try {
            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", bundle.getString("biz_layout"))));
            i.putExtras(bundle);
            startActivity(i);
        } catch (ClassNotFoundException e) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error");
        }
        finish();
    }

    /**
     * Shows the business's name on its header colour and its module buttons in containerId; then
     * opens the start module's screen and the push's screen, when there are.
     */
    public void executeFillScreen(Fragment buttons, int containerId) {
        ((TextView) findViewById(R.id.bizName)).setText(BizProperty.bizGeneralInfoData.getBiz_short_name());
        findViewById(R.id.bizHeader).setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
        ((TextView) findViewById(R.id.bizName)).setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
        getSupportFragmentManager().beginTransaction().replace(containerId, buttons).commitAllowingStateLoss();

        String modID = b.getString("modID", "0");
        if (!modID.equals("0")) {
            openModule(modID, b.getString("biz_mod_mod_name", ""), b.getString("ms_view_type", ""), false);
        }
        if (pushData != null) {
            new AlertDialog.Builder(this)
                    .setTitle(BizProperty.bizGeneralInfoData.getBiz_short_name())
                    .setMessage(pushData.getString("mesage"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            if (!pushData.getString("fragment_to_open").isEmpty()) {
                openFragment(String.format("%s_Fragment", pushData.getString("fragment_to_open")), true, pushData);
            }
        }
    }

    /** The button back to the admin shows for the business's owner; it closes the business. */
    public void showBackToAdmin() {
        View backToAdmin = findViewById(R.id.btnBackToAdmin);
        backToAdmin.setVisibility(BizProperty.get_is_admin() ? View.VISIBLE : View.GONE);
        backToAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void closePB() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /** Closes the side menu of templates 2 and 3; template 1 has none. */
    public void closeMenu() {
    }

    private boolean menuOpen() {
        View menu2 = findViewById(R.id.menuLayout2);
        return (menu2 != null && menu2.getVisibility() == View.VISIBLE) || (mSlideHolder != null && mSlideHolder.isOpened());
    }

    /**
     * One step back: an open popup or phone check (the view last put over the template) closes,
     * else an open side menu, else the last screen opened in the content area,
     * else (with finishAtRoot) the business closes.
     */
    public void globalGoBack(boolean finishAtRoot) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (popupOpen) {
            closePopUp();
        } else if (credentialsOpen) {
            ViewGroup container = (ViewGroup) findViewById(R.id.container_main);
            container.removeViewAt(container.getChildCount() - 1);
            credentialsOpen = false;
        } else if (menuOpen()) {
            closeMenu();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (finishAtRoot) {
            finish();
        }
    }

    /** The templates' onKeyDown went back already (globalGoBack): the key's release does no more. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        globalGoBack(true);
    }

    /**
     * Opens a module's screen: its view type names the fragment (Registration gives
     * Registration_Fragment); a module with no screen opens nothing.
     */
    public void openModule(String modID, String modName, String viewType, boolean addToStack) {
        closeMenu();
        Bundle args = new Bundle();
        args.putString("biz_id", b.getString("biz_id"));
        args.putString("modID", modID);
        args.putString("biz_mod_mod_name", modName);
        args.putString("ms_view_type", viewType);
        openFragment(String.format("%s_Fragment", viewType), addToStack, args);
    }

    /**
     * Opens com.jaltaTix.&lt;fragmentTag&gt; with pBundle as its arguments in the content area; a
     * tag with no class opens nothing.
     */
    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle) {
        try {
            Fragment fragment = (Fragment) Class.forName(String.format("com.jaltaTix.%s", fragmentTag)).newInstance();
            fragment.setArguments(pBundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.bizContent, fragment, fragmentTag);
            if (addToStack) {
                fragmentTransaction.addToBackStack(fragmentTag);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (ClassNotFoundException e) {
            // a module with no screen
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The progress dialog with this message (closePB closes it). */
    public void showPB(String message) {
        if (pd != null && pd.isShowing()) {
            pd.setMessage(message);
        } else {
            pd = ProgressDialog.show(this, "", message, true, false);
        }
    }

    /** Darkens the template and opens an empty popup, R.id.popupData, under the title when there is one. */
    public void openBlackPopup(String title) {
        closePopUp();
        ViewGroup container = (ViewGroup) findViewById(R.id.container_main);
        View popup = LayoutInflater.from(this).inflate(R.layout.black_popup, container, false);
        TextView popupTitle = (TextView) popup.findViewById(R.id.popupTitle);
        popupTitle.setText(title);
        popupTitle.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        container.addView(popup);
        popupOpen = true;
    }

    public void closePopUp() {
        View popup = findViewById(R.id.blackPopup);
        if (popup != null) {
            ((ViewGroup) popup.getParent()).removeView(popup);
        }
        popupOpen = false;
    }

    /** The cart's badge in the header: how many items the cart holds, hidden when none. */
    public void updateCartIcon() {
        int items = new OrderObject(this).getCart().size();
        TextView badge = (TextView) findViewById(R.id.cartBadge);
        if (badge == null) {
            badge = new TextView(this);
            badge.setId(R.id.cartBadge);
            badge.setPadding(appHelpers.convertDpToPx(8), 0, appHelpers.convertDpToPx(8), 0);
            ((ViewGroup) findViewById(R.id.bizHeader)).addView(badge);
        }
        badge.setText(getString(R.string.cart_items, items));
        badge.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color5())));
        badge.setVisibility(items > 0 ? View.VISIBLE : View.GONE);
    }

    /** Back from another screen (e.g. the purchase popup) the header shows again, unless the module screen kept it as it was. */
    @Override
    protected void onResume() {
        super.onResume();
        View header = findViewById(R.id.bizHeader);
        if (restoreHeader && header != null) {
            header.setVisibility(View.VISIBLE);
        }
        restoreHeader = true;
    }
}
