package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;

import devTools.dbUtils;
import devTools.myImageLoader;

/**
 * Base of the business app's module screens, which open in a template (extendLayouts) with their
 * arguments: the fields they share and their hold on the template's header, title and menu.
 */
public class extendBaseFragment extends Fragment {

    public View mainLayout;
    public LayoutInflater myInflater;
    public Activity activity;
    public dbUtils db;
    public myImageLoader imageLoader;
    /** The screen's container in the template, the parent of the views it inflates. */
    public ViewGroup myContainer;

    public String biz_mod_mod_name = "";
    public String customerID;
    public String apiError = "";

    /** The phone check overlay, its step (1 the number, 2 the code) and the view it lies on. */
    public View credentials;
    public int credentialsStep = 1;
    public RelativeLayout container_main;
    public String phone = "";
    public String responseValidation = "";
    public BizInfo bi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflater = inflater;
        myContainer = container;
        return null;
    }

    /** Takes the module's name (biz_mod_mod_name) from the arguments. */
    public void fillBundele() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("biz_mod_mod_name") != null) {
            biz_mod_mod_name = bundle.getString("biz_mod_mod_name");
        }
    }

    private View hostView(int id) {
        return getActivity() == null ? null : getActivity().findViewById(id);
    }

    private void setVisible(int id, boolean visible) {
        View view = hostView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The template's title shows the screen's label. */
    public void setMainLabel(String label) {
        View title = hostView(R.id.bizName);
        if (title != null) {
            ((TextView) title).setText(label);
        }
    }

    /** Leaving, the screen gives the template's title back to the business's name. */
    @Override
    public void onDetach() {
        setMainLabel(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        super.onDetach();
    }

    /** Whether the template's content area passes its scrolling on (screens that scroll themselves say no). */
    public void showNested(boolean nested) {
        View content = hostView(R.id.bizContent);
        if (content != null) {
            ViewCompat.setNestedScrollingEnabled(content, nested);
        }
    }

    /** The template's header (title bar). */
    public void hideAppBar() {
        setVisible(R.id.bizHeader, false);
    }

    public void showAppBar() {
        setVisible(R.id.bizHeader, true);
    }

    /** The template's module buttons: template 1's tab bar and the menu button of templates 2 and 3. */
    public void hideTopMenuButtons() {
        setVisible(R.id.menuLayout, false);
        setVisible(R.id.btnList, false);
    }

    public void showTopMenuButtons() {
        setVisible(R.id.menuLayout, true);
        setVisible(R.id.btnList, true);
    }
}
