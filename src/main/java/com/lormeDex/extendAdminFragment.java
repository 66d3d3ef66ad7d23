/*
 * Subclasses set the shared view and then call onCreateView here, which stores the inflater and
 * container, builds the fonts and, under MyApp, shows or hides the trial banner. A screen that
 * calls fillForm gets five address rows tagged by field name. The settings reply fills them, and
 * the save button posts them back. Both update the place that appManager shares with the map.
 * Static fields outlive each fragment, so values one screen sets are seen by the next.
 */
package com.lormeDex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.models.appManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the admin screens: the shared view fields and fonts, the values the app-creation steps
 * hand on to each other, the dashboard header, the shade under the toolbar, the trial banner, and
 * the server-backed forms (fillForm).
 */
public class extendAdminFragment extends Fragment implements View.OnClickListener, apiClass.OnJsonComplete {

    /**
     * Request codes passed to apiClass and matched in getJSON, which treats 0 as a failed call.
     */
    static int SERVER_ERROR = 0;
    static int SERVER_GOOD_RESPONSE = 1;
    static int GET_CATEGORY_LIST = 2;
    static int OWNER_EXIST = 3;
    static int GET_VALIDATION_CODE = 4;
    static int CREATE_ACCOUNT = 5;
    static int LOAD_FORM = 6;
    static int SAVE_FORM = 7;

    // Carried from one app-creation or sign-up step to the next.
    static String registerUser = "";
    /**
     * Static, so each value stays across fragment instances until a later step overwrites it.
     */
    static String registerPass = "";
    static String registerName = "";
    static String registerPhone = "";
    static String registerCategory = "";
    static String registerAppName = "";
    static String registerType = "";
    static String registerWebsite = "";
    static String registerSource = "";
    static String registerAdminID = "";
    static String loginType = "";
    static String bizid = "";
    static String ownerid = "";
    static PTAppData createdAppData = new PTAppData();

    // The address form's fields, in the order shown, and their labels.
    static final String[] ADDRESS_FIELDS = {"street", "house_number", "city", "lati", "long"};
    /**
     * Index-aligned with ADDRESS_FIELDS: label i belongs to field i, so both arrays must keep the
     * same length and order.
     */
    static final int[] ADDRESS_LABELS = {R.string.address_street, R.string.address_house_number, R.string.address_city,
            R.string.address_latitude, R.string.address_longitude};

    /**
     * Set by the subclass before it calls onCreateView here, which returns it.
     */
    public View view;
    public LayoutInflater myInflater;
    public ViewGroup myViewGroup;
    public Typeface fontAvantGuard;
    public Typeface fontOpenSans;
    public boolean savedLocal = false;
    /**
     * A subclass sets this before onCreateView to keep the banner hidden on its screen.
     */
    public boolean preventTrialBanner = false;
    /**
     * The key of this form's object in the getSettings reply.
     */
    public String workingOnForm;
    public String apiError;
    /**
     * Stays null until fillForm runs, which keeps the save button inert on other screens.
     */
    private String formAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflater = inflater;
        myViewGroup = container;
        // Both fonts are the system sans-serif; the first is its bold style.
        fontAvantGuard = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        fontOpenSans = Typeface.SANS_SERIF;
        // Only MyApp carries an app's data, so under other hosts the banner is left as the layout
        // has it.
        if (getActivity() instanceof MyApp) {
            showTrialBanner(((MyApp) getActivity()).appData);
        }
        return view;
    }

    /** The days left of a trial, under every screen of an app on trial but the trial-ended one. */
    private void showTrialBanner(PTAppData appData) {
        // The banner is in the activity's layout, shared by all its screens, so each screen sets
        // it anew.
        TextView banner = (TextView) getActivity().findViewById(R.id.trialBanner);
        if (preventTrialBanner || !"trial".equals(appData.getBiz_status())) {
            banner.setVisibility(View.GONE);
        } else {
            // A days value of "5", for example, is put into the trial_days_left string.
            banner.setText(getString(R.string.trial_days_left, appData.getBiz_trial_days()));
            banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form && formAction != null) {
            saveForm();
        }
    }

    /**
     * Builds the form named formName in the view's formWrapper, fills it from the app's settings
     * and saves it to the server with the action saveAction. withMap adds the map of the
     * business's place under the fields.
     */
    public void fillForm(String formName, String saveAction, boolean withMap) {
        workingOnForm = formName;
        formAction = saveAction;
        LinearLayout formWrapper = (LinearLayout) view.findViewById(R.id.formWrapper);
        for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
            // Inflated against formWrapper without attaching, so the row gets its layout params,
            // then added.
            View row = myInflater.inflate(R.layout.admin_preview_form_element, formWrapper, false);
            ((TextView) row.findViewById(R.id.fieldLabel)).setText(ADDRESS_LABELS[i]);
            // The tag on the value view is how saveForm, getJSON and setPlace find each field
            // later, so tags must stay unique within the view.
            row.findViewById(R.id.fieldValue).setTag(ADDRESS_FIELDS[i]);
            formWrapper.addView(row);
        }
        // The click comes back to onClick here, which now saves because formAction is set.
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);
        if (withMap) {
            SupportMapFragment mapFragment = new SupportMapFragment();
            // commitNow attaches the map fragment at once, before getMapAsync is called on it.
            getChildFragmentManager().beginTransaction().replace(R.id.formMap, mapFragment).commitNow();
            view.findViewById(R.id.formMap).setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The my-location layer is turned on only when the fine-location permission is
                    // granted, since the call throws without it.
                    googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    // Shared through appManager; refreshMap draws the marker only if a place has
                    // already been set by then.
                    appManager.map = googleMap;
                    appManager.refreshMap();
                }
            });
        }
        if (appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(LOAD_FORM, this, getContext());
            // For app id 42 this asks paptapUrl +
            // "/api/app_admin.php?action=getSettings&bizid=42"; the host must be MyApp for the
            // cast.
            api.execute(String.format("%s/api/app_admin.php?action=getSettings&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), ((MyApp) getActivity()).appData.getAppId()), null);
        } else {
            // Offline, no request is made and the fields stay empty.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    private void saveForm() {
        // One key per field, e.g.
        // {"street":"Main","house_number":"5","city":"Town","lati":"32.8","long":"35.0"}.
        JSONObject values = new JSONObject();
        try {
            for (String field : ADDRESS_FIELDS) {
                values.put(field, ((EditText) view.findViewWithTag(field)).getText().toString().trim());
            }
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(SAVE_FORM, this, getContext());
            // The URL carries the action fillForm was given, and the JSON goes URL-encoded as the
            // data parameter.
            api.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), formAction, ((MyApp) getActivity()).appData.getAppId()),
                    null, "data=" + URLEncoder.encode(values.toString(), "utf-8"));
        } catch (Exception e) {
            // A failure here is only logged.
            e.printStackTrace();
        }
    }

    /** The replies of the forms: the saved values fill the fields, a save shows its outcome. */
    @Override
    public void getJSON(int requestCode, String json) {
        // A failed call closes the progress dialog, which only MyApp has, and shows an error; code
        // 0 then matches neither branch below.
        if (requestCode == SERVER_ERROR) {
            if (getActivity() instanceof MyApp) {
                ((MyApp) getActivity()).closePB();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        try {
            if (requestCode == LOAD_FORM) {
                // The reply holds one object per form, chosen by workingOnForm; when it is
                // missing, the JSONException leaves the fields as they were.
                JSONObject values = new JSONObject(json).getJSONObject(workingOnForm);
                for (String field : ADDRESS_FIELDS) {
                    ((EditText) view.findViewWithTag(field)).setText(values.optString(field));
                }
                // Once filled, the shown coordinates become the shared place.
                setPlace();
            }
            if (requestCode == SAVE_FORM) {
                ((MyApp) getActivity()).closePB();
                // Only a "response" of "1" counts as saved; anything else shows the communication
                // error.
                boolean saved = new JSONObject(json).getString("response").equals("1");
                if (saved) {
                    // The shared place follows only values the server accepted.
                    setPlace();
                }
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(saved ? R.string.form_saved : R.string.comunication_error), saved ? "success" : "error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The place of the form's latitude and longitude fields, or none when they are not numbers. */
    private void setPlace() {
        try {
            // "32.1" and "34.8" give LatLng(32.1, 34.8), and LatLng itself clamps latitude to ±90.
            // An empty or non-numeric field throws and clears the place.
            appManager.place = new LatLng(Double.parseDouble(((EditText) view.findViewWithTag("lati")).getText().toString()),
                    Double.parseDouble(((EditText) view.findViewWithTag("long")).getText().toString()));
        } catch (NumberFormatException e) {
            appManager.place = null;
        }
    }

    /** Gives the form's top spacer the toolbar's height, so the first field starts below it. */
    public void setSpaceHeight() {
        View toolbar = getActivity().findViewById(R.id.toolbar);
        // Copies the toolbar's declared height, which is in pixels only when the layout gives the
        // toolbar a fixed size.
        view.findViewById(R.id.topSpace).getLayoutParams().height = toolbar.getLayoutParams().height;
    }

    public void hideShade() {
        getActivity().findViewById(R.id.toolbarShade).setVisibility(View.GONE);
    }

    public void displayShade() {
        getActivity().findViewById(R.id.toolbarShade).setVisibility(View.VISIBLE);
    }

    /** Marks the dashboard tab of type ("promote", "edit" or "engage") and shows its sections alone. */
    public void setInnerHeader(String type) {
        // The three arrays are index-aligned; an unknown type greys every tab and hides every
        // panel.
        int[] tabs = {R.id.ic_promote, R.id.ic_edit, R.id.ic_engage};
        int[] panels = {R.id.promotePanel, R.id.editPanel, R.id.engagePanel};
        String[] types = {"promote", "edit", "engage"};
        for (int i = 0; i < types.length; i++) {
            boolean current = types[i].equals(type);
            // The current tab is tinted dark blue and the others take the disabled colour.
            appHelpers.changePngColor((ImageView) view.findViewById(tabs[i]), ContextCompat.getColor(getContext(), current ? R.color.adminBlueDark : R.color.admindisabled));
            view.findViewById(panels[i]).setVisibility(current ? View.VISIBLE : View.GONE);
        }
    }

    public void showAlert(String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
    }
}
