package com.models;

import android.os.Bundle;

import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTPlan;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the admin's per-app screens: the app's plans and bills from getSettings, and the
 * address form's map.
 */
public class appManager {

    /** The address screen's saved state. */
    public static Bundle savedInstanceState;
    /** The address form's map, once ready, and the business's place on it (null while unknown). */
    public static GoogleMap map;
    public static LatLng place;

    /** Shows the business's place on the address form's map: its one marker, centred. */
    public static void refreshMap() {
        if (map != null && place != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(place));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
        }
    }

    /**
     * The plans of a getSettings array. With activeOnly, only the plan the app is on (plan_active
     * "1") is kept, so an app on no plan gives an empty list. A bad element is skipped.
     */
    public static ArrayList<PTPlan> getPlans(JSONArray plans, boolean activeOnly) {
        ArrayList<PTPlan> result = new ArrayList<PTPlan>();
        for (int i = 0; i < plans.length(); i++) {
            try {
                JSONObject jPlan = plans.getJSONObject(i);
                if (activeOnly && !jPlan.optString("plan_active").equals("1")) {
                    continue;
                }
                PTPlan plan = new PTPlan();
                plan.setPlan_name(jPlan.getString("plan_name"));
                plan.setPlan_price(jPlan.getString("plan_price"));
                plan.setAnnual(jPlan.optString("plan_annual").equals("1"));
                result.add(plan);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** The bills of a getSettings array, in its order. A bad element is skipped. */
    public static ArrayList<PTBill> getBillingHistory(JSONArray bills) {
        ArrayList<PTBill> result = new ArrayList<PTBill>();
        for (int i = 0; i < bills.length(); i++) {
            try {
                JSONObject jBill = bills.getJSONObject(i);
                PTBill bill = new PTBill();
                bill.setInvoice_ref(jBill.getString("invoice_ref"));
                bill.setCharge_date(jBill.getString("charge_date"));
                bill.setTotal_price(jBill.getString("total_price"));
                bill.setPayment_method(jBill.getString("payment_method"));
                bill.setPayment_status(jBill.getString("payment_status"));
                result.add(bill);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
