/*
 * Runs the admin sign-up form, which collects a full name, an email, a password typed twice and a
 * phone number, and which needs the phone to be verified before it will submit. The verify button
 * opens a code panel over the form. That panel asks the server to send a code and then checks the
 * typed code, and a reply of "1" in getJSON sets phoneIsValidated. Any change to the number or the
 * country goes through unverifyPhone and clears that flag. Save checks the fields, then calls
 * checkLogin, which asks the server whether the admin exists. getJSON stores that answer and calls
 * didCheckLogin, which either creates the account or offers to log in. The CREATE_ACCOUNT reply
 * then saves the credentials and hands off to the activity's sendLogin.
 */
package com.lormeDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.SwipeDetector;
import devTools.apiClass;
import devTools.appHelpers;

import java.net.URLEncoder;

import org.json.JSONObject;

import user.userData;

/**
 * Acts as its own click handler, as the apiClass result callback (getJSON) and as the back handler
 * (doBack) that the host activity calls.
 */
public class RegisterFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete, OnBackPressedListener {

    static int SINGLE_APP_RESULT = 3;
    /**
     * Request code that tags the code-check call, so getJSON can tell its reply apart from the
     * others.
     */
    static int CHECK_VALIDATION_CODE = 8;
    PTAppData appData;
    BizGridAdapter adapter;
    EditText fullNameText, phoneText, emailText, passwordText, retypePasswordText;
    TextView verifyButton, txtStatus;
    ImageView iconStatus;
    PhoneEditText phone_edit_text;
    Spinner flags;
    /**
     * Number text captured when the verify button is pressed. Both server calls in the code panel
     * use it, and the panel displays it.
     */
    String phone = "";
    /**
     * True while the code panel is attached to the form. doBack and the panel's buttons use it to
     * decide whether to remove the panel.
     */
    boolean credentialsOpen = false;
    /**
     * Set to true only by a "1" reply to the code check. unverifyPhone resets it, and save refuses
     * to go on while it is false.
     */
    boolean phoneIsValidated = false;
    TextInputLayout phoneNumberLayout;
    RelativeLayout container_main;
    View credentials;
    /**
     * Raw reply from the account-exists call. didCheckLogin creates an account only when it equals
     * "0".
     */
    String adminExist;
    SwipeDetector tourSwipper;
    private float lastX;
    private ViewFlipper viewFlipper;

    /**
     * Kept as the parent for inflating the code panel later, so the panel gets layout params from
     * the fragment's container.
     */
    ViewGroup myContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        myContainer = container;
        view = inflater.inflate(R.layout.admin_preview_register_one_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);


        phone_edit_text = (PhoneEditText) view.findViewById(R.id.phone_edit_text);
        fullNameText = (EditText) view.findViewById(R.id.fullNameText);
        emailText = (EditText) view.findViewById(R.id.emailText);
        passwordText = (EditText) view.findViewById(R.id.passwordText);
        retypePasswordText = (EditText) view.findViewById(R.id.retypePasswordText);

        // the phone field holds the country spinner first and the number input second
        flags = (Spinner) phone_edit_text.getChildAt(0);
        phoneText = (EditText) phone_edit_text.getChildAt(1);
        verifyButton = (TextView) view.findViewById(R.id.verifyButton);
        txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        iconStatus = (ImageView) view.findViewById(R.id.iconStatus);
        fullNameText.setTypeface(fontOpenSans);
        emailText.setTypeface(fontOpenSans);
        passwordText.setTypeface(fontOpenSans);
        retypePasswordText.setTypeface(fontOpenSans);
        phoneText.setTypeface(fontOpenSans);

        // Styles the number input to match the other form fields: the same font, 16sp text, form
        // colours, a transparent background and no margins.
        phoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phoneText.setHint(R.string.phone_number);
        phoneText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));
        phoneText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        LinearLayout.LayoutParams phoneTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneTextParams.setMargins(0, 0, 0, 0);
        phoneText.setLayoutParams(phoneTextParams);

        // Gives the country spinner a fixed width of 82dp, converted to pixels for the current
        // screen density.
        LinearLayout.LayoutParams flagsParams = new LinearLayout.LayoutParams(appHelpers.convertDpToPx(82),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneTextParams.setMargins(0, 0, 0, 0);
        flags.setLayoutParams(flagsParams);

        // Choosing another country clears verification, because the code check sends the dial code
        // as well as the number. A code that was accepted for one country does not carry over to
        // another.
        flags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long pID) {
                unverifyPhone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        phone_edit_text.setPadding(0,
                0,
                0,
                0);
        // Sets the country from the mobile network's ISO country code. This step is skipped when
        // no telephony service is returned.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String countryCodeValue = tm.getNetworkCountryIso();
            phone_edit_text.setDefaultCountry(countryCodeValue);
        }
        // Each edit to the number clears verification, so a verified status only ever applies to
        // the number that was checked.
        phoneText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                unverifyPhone();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Save and the outer verify button both go to onClick, which tells them apart by view id.
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);
        Picasso.with(getContext()).load("file:///android_asset/graphics/gradiant_back.png").into((ImageView) view.findViewById(R.id.gradiantBack));

        return view;
    }

    /**
     * Does the opposite of the success branch in getJSON. It clears the flag, shows the verify
     * button again, and puts back the unverified status text and the warning icon.
     */
    private void unverifyPhone() {
        phoneIsValidated = false;
        verifyButton.setVisibility(View.VISIBLE);
        txtStatus.setText(getString(R.string.menu_label_418));
        iconStatus.setBackgroundResource(R.drawable.warning);

    }


    /**
     * Stores the credentials in the inherited register fields, then asks the server whether this
     * admin already exists. The username and owner name go URL-encoded in the query string, and
     * the password goes in the POST body. The reply comes back to getJSON under OWNER_EXIST. When
     * offline, it closes the progress indicator and shows a no-internet message instead.
     */
    public void checkLogin(String username, String password, String owner_name) {
        registerUser = username;
        registerPass = password;
        registerName = owner_name;
        if (appHelpers.isOnline(getContext())) {
            ((AdminPreview) getActivity()).showPB("");
            apiClass api = new apiClass(OWNER_EXIST, this, getContext());
            String apiURL = "";
            String postData = "";
            try {
                apiURL = String.format(
                        "%s/api/get_admin_exist.php?username=%s&ownername=%s",
                        appHelpers.getSession("paptapUrl", getContext()),
                        URLEncoder.encode(registerUser, "utf-8"),
                        URLEncoder.encode(registerName, "utf-8"));
                postData = String.format("password=%s", URLEncoder.encode(registerPass, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Task arguments are the URL, a null second slot and the POST body.
            api.execute(new String[]{apiURL, null, postData});
        } else {
            ((AdminPreview) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Handles the account-exists answer. For "0" it posts a createAccount request, and its reply
     * is handled under CREATE_ACCOUNT. Any other reply shows a dialog whose positive button opens
     * LoginFragment and whose negative button only dismisses it. Either way, it closes the
     * progress bar whenever no request is sent.
     */
    public void didCheckLogin() {

        if (adminExist.equals("0")) {
            if (appHelpers.isOnline(getContext())) {
                JSONObject parent = new JSONObject();

                try {
                    parent.put("bizid", bizid);
                    parent.put("ownerid", ownerid);
                    // The user name is put in as is, while the password, name, phone and dial code
                    // below are URL-encoded before the JSON object is serialised.
                    parent.put("reg_user", registerUser);
                    parent.put("reg_pass", URLEncoder.encode(registerPass, "utf-8"));
                    parent.put("reg_name", URLEncoder.encode(registerName, "utf-8"));
                    parent.put("reg_phone", URLEncoder.encode(registerPhone, "utf-8"));
                    // Reads the dial code of the Country selected in the spinner. For example, a
                    // dial code of 44 is sent as the string "44".
                    parent.put("countryCode", URLEncoder.encode(String.valueOf(((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode()), "utf-8"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String postData = userData.getPostStringJson(parent, true);
                apiClass api = new apiClass(CREATE_ACCOUNT, this, getContext());
                String apiURL = String.format(
                        "%s/api/app_admin.php?action=createAccount",
                        appHelpers.getSession("paptapUrl", getContext()));
                api.execute(new String[]{apiURL, null, postData});
            } else {
                ((AdminPreview) getActivity()).closePB();
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        } else {
            ((AdminPreview) getActivity()).closePB();
            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.menu_label_320))
                    .setMessage(getResources().getString(R.string.user_exist))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(getResources().getString(R.string.menu_label_320), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((AdminPreview) getActivity()).openFragment("LoginFragment", true);
                        }
                    }).create().show();

        }


    }


    /**
     * Opens the code panel only for a non-empty number that PhoneEditText accepts as valid, and
     * otherwise shows an error. It saves the number to the session, requests a code, wires the
     * panel's two buttons, attaches the panel and raises the keyboard on the code field.
     */
    private void openPhoneValidator() {
        if (appHelpers.isNullOrEmpty(phoneText.getText().toString().trim()) || !phone_edit_text.isValid()) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
        } else {
            container_main = (RelativeLayout) view.findViewById(R.id.registerWrapper);
            // Nothing happens unless the registerWrapper layout is found, because that layout is
            // where the panel gets attached.
            if (container_main != null) {
                credentials = myInflater.inflate(R.layout.admin_credentials, myContainer, false);
                credentialsOpen = true;
                appHelpers.setSession("tempPhoneNumber", phone, getActivity());
                appHelpers.analyticsEvent("verify_phone", bizid, "User", "Click");
                apiClass api = new apiClass(GET_VALIDATION_CODE, this, getContext());
                String apiURL = String.format(
                        "%s/api/app_admin.php?action=getValidationCode&phone=%s&countryCode=%s",
                        appHelpers.getSession("paptapUrl", getContext()),
                        appHelpers.urlEncode(phone),
                        ((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode());
                api.execute(new String[]{apiURL, null});
                final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
                ((TextView) credentials.findViewById(R.id.textSentLabel)).setText(getResources().getString(R.string.menu_label_413));
                ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));
                ((TextView) credentials.findViewById(R.id.textSentToPhone)).setText(phone);
                editPhone.setText("");
                // The hint shows six placeholder characters for the code.
                editPhone.setHint("######");

                TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
                // Only closes the panel. The phone stays unverified, so save will still refuse to
                // go on.
                btn_not_now.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        container_main.removeView(credentials);
                        credentialsOpen = false;
                    }
                });
                TextView verifyButtonInner = (TextView) credentials.findViewById(R.id.verifyButton);
                verifyButtonInner.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());
                        if (appHelpers.isOnline(getActivity())) {
                            // The listener is passed as RegisterFragment.this, because inside this
                            // anonymous class a plain this would refer to the click listener, not
                            // the fragment.
                            apiClass api = new apiClass(CHECK_VALIDATION_CODE, RegisterFragment.this, getContext());
                            String apiURL = String.format(
                                    "%s/api/app_admin.php?action=checkValidationCode&phone=%s&countryCode=%s&code=%s",
                                    appHelpers.getSession("paptapUrl", getContext()),
                                    appHelpers.urlEncode(phone),
                                    ((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode(),
                                    appHelpers.urlEncode(editPhone.getText().toString().trim()));
                            api.execute(new String[]{apiURL, null});
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }

                    }
                });
                container_main.addView(credentials);
                // Moves focus to the code field and asks for the soft keyboard, so the user can
                // type the code straight away.
                editPhone.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editPhone, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the keyboard for every click. For save, the checks run in order: the four main fields
     * are filled (the retyped password is not checked here), the email format, the phone's
     * validity, phone verification, and finally that the two passwords match. Only the first check
     * that fails shows its message.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (v.getId() == R.id.btn_save_form) {
            savedLocal = true;
            if (appHelpers.isNullOrEmpty(emailText.getText().toString().trim()) || appHelpers.isNullOrEmpty(passwordText.getText().toString().trim()) || appHelpers.isNullOrEmpty(phoneText.getText().toString().trim()) || appHelpers.isNullOrEmpty(fullNameText.getText().toString().trim())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            } else if (!appHelpers.checkEmail(emailText.getText().toString())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
            } else if (!phone_edit_text.isValid()) {
                appHelpers.analyticsEvent("verify_phone", bizid, "User", "Wrong Phone Number");
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error");
            } else if (!phoneIsValidated) {
                appHelpers.analyticsEvent("verify_phone", bizid, "User", "Not Verified");
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.validate_phone_number), "error", false);
            } else if (!passwordText.getText().toString().equals(retypePasswordText.getText().toString())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.pass_not_match), "error");
            } else {

                ((AdminPreview) getActivity()).showPB("");


                registerName = fullNameText.getText().toString();
                registerPhone = phoneText.getText().toString();
                registerUser = emailText.getText().toString();
                registerPass = passwordText.getText().toString();
                checkLogin(emailText.getText().toString().trim(), passwordText.getText().toString().trim(), fullNameText.getText().toString().trim());


            }
        }
        // Captures the number before opening the panel, because both validation calls read the
        // phone field.
        if (v.getId() == R.id.verifyButton) {
            phone = phoneText.getText().toString();
            openPhoneValidator();


        }
        // Every click is also passed to the parent class handler after local handling.
        super.onClick(v);


    }

    /**
     * Ignores replies that arrive after the fragment has been detached. The separate if blocks
     * route each reply by its request code.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        if (!isAdded()) {
            return;
        }

        if (requestCode == SERVER_ERROR) {
            ((AdminPreview) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error", false);
        }

        if (requestCode == OWNER_EXIST) {
            adminExist = json;
            didCheckLogin();
        }

        if (requestCode == CHECK_VALIDATION_CODE) {
            // Only an exact "1" (after trimming) counts as verified. Any other reply leaves the
            // panel open and shows an error.
            if (json.trim().equals("1")) {
                container_main.removeView(credentials);
                credentialsOpen = false;
                appHelpers.analyticsEvent("verify_phone", bizid, "User", "Verified");
                phoneIsValidated = true;
                verifyButton.setVisibility(View.GONE);
                txtStatus.setText(getString(R.string.menu_label_419));
                iconStatus.setBackgroundResource(R.drawable.v_icon_square);
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_420), "error", false);
            }
        }

        if (requestCode == CREATE_ACCOUNT) {
            ((AdminPreview) getActivity()).closePB();
            // A reply of "-1" counts as failure. Otherwise, unless the activity's startCreate is
            // set, the login type "1", the email and the password are saved to the session, and
            // sendLogin is called in both cases.
            if (json.equals("-1")) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error", false);
            } else {

                if (!((AdminPreview) getActivity()).startCreate) {
                    appHelpers.analyticsEvent("create_account", bizid, "User", "Click");
                    appHelpers.setSession("AdminLoginType", "1", getContext());
                    appHelpers.setSession("AdminEmail", registerUser, getContext());
                    appHelpers.setSession("AdminPassword", registerPass, getContext());
                }

                ((AdminPreview) getActivity()).sendLogin();
            }
        }
    }

    /**
     * When the code panel is open, back closes only the panel and sets the activity's
     * fragmentPreventBack flag. When the panel is closed, this does nothing.
     */
    @Override
    public void doBack() {
        if (credentialsOpen) {
            container_main.removeView(credentials);
            credentialsOpen = false;
            ((AdminPreview) getActivity()).fragmentPreventBack = true;
        }
    }
}
