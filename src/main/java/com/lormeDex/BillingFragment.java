/*
 * Shows the current app's plan and billing history. On create it requests the app's settings, and
 * getJSON passes the parsed reply to fillFormUi. That fills the plan header and the first three
 * bills; the view-more link appends the rest from the stored list. The change-plan button opens
 * PlansFragment in the host, and is passed to adminManager.hideByPermission with the
 * "planSettings" key.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTPlan;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class BillingFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete {
    BizGridAdapter adapter;
    TextView txtCouponNumber;
    TextView txtInstallNumber;
    TextView txtPushNumber;
    static int GET_SETTINGS = 1;
    /**
     * Kept from the last settings reply so the view-more link can add the entries from index 3
     * onward.
     */
    ArrayList<PTBill> bills;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_billing_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.settings_billing ));

        ScrollViewExt mainScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        mainScroll.setScrollViewListener(this);
        view.findViewById(R.id.btn_change_plan).setOnClickListener(this);
        // When offline, no request is made and only a message is shown, so the form stays
        // unfilled.
        if (appHelpers.isOnline(getContext())) {
            ((MyApp)getActivity()).showPB("");
            apiClass api = new apiClass(GET_SETTINGS, this, getContext());
            // The app id comes from the host's appData and selects whose settings are returned.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), "getSettings", ((MyApp) getActivity()).appData.getAppId());
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
        adminManager.hideByPermission(view.findViewById(R.id.btn_change_plan),"planSettings");
        return view;
    }

    /**
     * Each section has its own try, so a bad plan section doesn't stop the billing history.
     * Exceptions from either section, including those caused by a null jsMain, are printed and
     * leave that section unchanged.
     */
    private void fillFormUi(JSONObject jsMain){
        TextView planName = (TextView) view.findViewById(R.id.planName);
        TextView planAmount = (TextView) view.findViewById(R.id.planAmount);
        TextView planAcurrency = (TextView) view.findViewById(R.id.planAcurrency);
        TextView view_more = (TextView) view.findViewById(R.id.view_more);
        view_more.setOnClickListener(this);

        try{
            ArrayList<PTPlan> plans = appManager.getPlans(jsMain.getJSONArray("plans"),true);
            ArrayList<PTPlan> customPlan = appManager.getPlans(jsMain.getJSONArray("customPlan"),true);
            // A custom plan takes priority. With no plans at all the header reads "Free", 0, " /
            // Month". Otherwise the first plan is used, and is_annual chooses between " / Year"
            // and " / Month".
            if(customPlan.size()>0){
                planName.setText(customPlan.get(0).getPlan_name());
                planAmount.setText(customPlan.get(0).getPlan_price());
                planAcurrency.setText(customPlan.get(0).is_annual()?" / Year" : " / Month");
            }else if(plans.size()==0){
                planName .setText("Free");
                planAmount.setText("0");
                planAcurrency.setText(" / Month");
            }else {
                planName.setText(plans.get(0).getPlan_name());
                planAmount.setText(plans.get(0).getPlan_price());
                planAcurrency.setText(plans.get(0).is_annual()?" / Year" : " / Month");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            bills = appManager.getBillingHistory(jsMain.getJSONArray("billing"));
            if(bills.size()>0){
                // With 5 bills, indices 0 to 2 are shown and view_more becomes visible. With 2
                // bills, both are shown and the link keeps its layout state.
                int to = bills.size();
                if(bills.size()>3){
                    to = 3;
                    view_more.setVisibility(View.VISIBLE);
                }
                fillBillingHistory(bills,0,to);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row for each index from `from` up to but not including `to`, and appends it to
     * historyWrapper, so earlier rows stay. A payment status of "0" gets the warning icon and red
     * method text.
     */
    private void fillBillingHistory(ArrayList<PTBill> bills, int from, int to){
        try{
            LinearLayout historyWrapper = (LinearLayout)view.findViewById(R.id.historyWrapper);
            for (int i = from; i < to ; i++) {
                View historyBill = myInflater.inflate(R.layout.admin_preview_bill_element, null, false);
                TextView prefNumberValue = (TextView) historyBill.findViewById(R.id.prefNumberValue);
                TextView billDateValue = (TextView) historyBill.findViewById(R.id.billDateValue);
                TextView paymentMethodValue = (TextView) historyBill.findViewById(R.id.paymentMethodValue);
                TextView billTotalValue = (TextView) historyBill.findViewById(R.id.billTotalValue);
                ImageView paymentMethodIcon = (ImageView) historyBill.findViewById(R.id.paymentMethodIcon);
                prefNumberValue.setText(bills.get(i).getInvoice_ref());
                billDateValue.setText(bills.get(i).getCharge_date());
                billTotalValue.setText(bills.get(i).getTotal_price());
                paymentMethodValue .setText(bills.get(i).getPayment_method());
                if(bills.get(i).getPayment_status().equals("0")){
                    paymentMethodIcon.setBackgroundResource(R.drawable.warning);
                    paymentMethodValue .setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }
                historyWrapper.addView(historyBill);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Adds entries from index 3 to the end, then hides the link so the same rows can't be
        // appended twice.
        if(v.getId()==R.id.view_more){
            fillBillingHistory(bills,3,bills.size());
            view.findViewById(R.id.view_more).setVisibility(View.GONE);
        }
        if(v.getId()==R.id.btn_change_plan){
            ((MyApp) getActivity()).openFragment("PlansFragment", true);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y,oldx, oldy));
        if(y == 0){
            hideShade();
        }else{
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // A reply that arrives after the fragment is detached is dropped before it touches the
        // activity or resources.
        if (!isAdded()) {
            return;
        }
        ((MyApp)getActivity()).closePB();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == GET_SETTINGS) {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
            // Runs even when parsing failed, with jsMain null. fillFormUi's try blocks catch the
            // resulting exceptions.
            fillFormUi(jsMain);
        }
    }
}
