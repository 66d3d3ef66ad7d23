/*
 * Builds a customer registration form from the business's configured field list, and saves it
 * locally and to the server. startCustomers loads the stored customer row and has add_formField
 * inflate one row view per field, prefilling values when a row exists. saveCustomer reads each row
 * view back through its ViewHolder tag, validates it, writes the local row and then uploads the
 * data on a worker thread. For non-admins the cust_phone1 field opens a two-step overlay: the
 * number is sent first, then the typed code, and a confirmed code pulls the customer from the
 * server before the number is stored as verified. Worker threads report through mainHandler on the
 * UI thread, customerManager replies arrive in getResponse, and picked images return through
 * onActivityResult into setCustomerImage.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adapters.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizRegistrationFieldsData;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.models.customerManager;
import com.paptap.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * The inherited fields customerID, phone, apiError, responseValidation, credentials,
 * credentialsStep and container_main hold state that is shared between the click handlers, the
 * worker threads, mainHandler and the customerManager callbacks.
 */
public class Registration_Fragment extends extendBaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, customerManager.OnTaskComplete {

    /**
     * Container that holds one inflated row per configured field, in field-list order;
     * saveCustomer and the country listener walk its children and read each row's ViewHolder from
     * the view tag.
     */
    LinearLayout customerFieldsList;
    /**
     * Stays "insert" until startCustomers finds an existing row or saveCustomer inserts one. This
     * value picks between the update and insert paths in saveCustomer and decides whether fields
     * are prefilled from customerRow.
     */
    String customerState = "insert";
    /**
     * Stored customer row, read by add_formField only while startCustomers loops over the fields;
     * it is closed as soon as that loop ends.
     */
    Cursor customerRow;
    /**
     * Column name to raw value map for the upload, rebuilt on every saveCustomer call and passed
     * to appApi.set_customer on the worker thread. Combobox blanks go in as "0", not as an empty
     * string.
     */
    HashMap<String, String> uploadFields;
    public final String DATEPICKER_TAG = "datepicker";
    public static final int PICK_IMAGE = 3;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    public static final int PICK_Camera_IMAGE = 4;
    /**
     * Picture picked in setCustomerImage; saveCustomer saves it as user_<customerID>.png and sends
     * it with the upload, and it stays null until an image is picked.
     */
    public Bitmap customerBitmap = null;
    /**
     * Request code that getResponse expects for the server customer reply requested in
     * validatePhoneCode.
     */
    private static final int GET_CUSTOMERS  = 15;
    /**
     * Used both as the customerManager request code for the phone-code reply and as the handler
     * message for a successful upload, which sets activity result 123.
     */
    private static final int VALIDATE_PHONE_CODE= 16;
    private TextView verifyPhoneButton;
    private ImageView icon;
    private EditText phoneEditField;
    private TextView validText;
    /**
     * Date view most recently tapped; btn_date_Select writes the picked date into it, so only one
     * date picker can be pending at a time.
     */
    public TextView prevDate = null;
    private mainHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built from scratch here and stored in the inherited mainLayout, activity and
        // myInflater fields, which every later method reads.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.customers, container, false);
        mainLayout = view;
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        imageLoader = new myImageLoader(activity);
        // The handler is created before any worker thread can start, because the
        // phone-verification and upload threads post to it.
        handler = new mainHandler(this);
        fillBundele();
        Bundle bundle = getArguments();
        // getArguments must not be null here. A cust_id argument picks an existing customer;
        // without it startCustomers falls back to the device ID.
        if (bundle.getString("cust_id") != null) {
            customerID = bundle.getString("cust_id");
        }
        showNested(false);
        hideAppBar();
        startCustomers();

        // The privacy notice is shown until it has been approved once. Approving stores "1" under
        // the "disclosure" session key; declining leaves the key unset and navigates back, so the
        // notice returns on the next visit.
        if (appHelpers.getSession("disclosure", getActivity()).equals("1")) {
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The dialog is not cancelable, so the user has to pick one of the two buttons before
            // using the form.
            builder.setMessage(getResources().getString(R.string.personal_data_disclaimer))
                    .setTitle(getString(R.string.members_club))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.approve),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    appHelpers.setSession("disclosure", "1", getActivity());
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.decline), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ((extendLayouts) getActivity()).globalGoBack(true);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        return view;
    }

    /**
     * Sets up the save button and the field rows. The customer row must be fetched before the
     * fields are added, because add_formField reads customerState and customerRow to prefill
     * values.
     */
    public void startCustomers() {
        setMainLabel(biz_mod_mod_name);
        if (customerID == null) {
            // The device ID serves as the customer key when no cust_id argument was passed, so
            // each device keeps one customer row per business.
            customerID = userData.deviceID;
        }
        TextView okButton = (TextView) mainLayout.findViewById(R.id.btn_ok);
        // The button background must be a GradientDrawable for this cast to work; its fill uses
        // theme color 5 and its text uses the header color derived from theme color 1.
        GradientDrawable bgShape = (GradientDrawable) okButton.getBackground();
        bgShape.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
        okButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout saveLayout = (LinearLayout) mainLayout.findViewById(R.id.saveLayout);
        saveLayout.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        // Admins do not see the save bar, so they cannot call saveCustomer from this screen.
        if (BizProperty.get_is_admin())
            saveLayout.setVisibility(View.GONE);

        db = new dbUtils(getActivity());
        customerRow = customerManager.getCustRow(BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
        // Any existing row switches the form to update mode and changes the button label;
        // otherwise the insert label is kept.
        if (customerRow.getCount() > 0) {
            customerState = "update";
            okButton.setText(getResources().getString(R.string.menu_label_177));
        } else
            okButton.setText(getResources().getString(R.string.menu_label_10));

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCustomer();
            }
        });
        customerFieldsList = (LinearLayout) mainLayout.findViewById(R.id.listBtnFields);
        ArrayList<BizRegistrationFieldsData> fieldsList = BizProperty.get_biz_fields();
        Integer numberOfFields = fieldsList.size();
        // Rows are added in field-list order, which is also the order saveCustomer validates them
        // in and the order in which the country value is seen before the state value.
        for (Integer i = 0; i < numberOfFields; i++) {
            BizRegistrationFieldsData bizReg = fieldsList.get(i);
            add_formField(bizReg);
        }
        // Closed only after every field has read its prefill value; add_formField must not read
        // customerRow after this line.
        customerRow.close();
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Inflates and configures one field row based on its type, fills it from customerRow in update
     * mode, wires its listeners and appends it to customerFieldsList with a ViewHolder tag.
     */
    private void add_formField(BizRegistrationFieldsData bizReg) {
        View vi;
        String cfi_type = "";
        // If the type cannot be read, the error is logged and cfi_type stays empty.
        try {
            cfi_type = bizReg.getF_type().trim();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        // The layout is looked up by name as customer_<type>, so a field of type "date" inflates
        // customer_date. Both direction branches resolve the same name.
        if (appHelpers.getSession("appDir", getActivity()).equals("rtl")) {
            int resourceId = getActivity().getResources().getIdentifier(String.format("customer_%s",cfi_type), "layout",
                    getActivity().getPackageName());
            vi = myInflater.inflate(resourceId, null);
        }else {
            int resourceId = getActivity().getResources().getIdentifier(String.format("customer_%s",cfi_type), "layout",
                    getActivity().getPackageName());
            vi = myInflater.inflate(resourceId, null);
        }

        // The holder collects every view a row layout might contain; findViewById gives null for
        // those the layout lacks, so each type branch uses only its own views.
        ViewHolder holder = new ViewHolder();
        holder.textBox = (EditText) vi.findViewById(R.id.textBox);
        holder.textLabel = (TextView) vi.findViewById(R.id.textLabel);
        holder.textReq = (TextView) vi.findViewById(R.id.textReq);
        holder.dateBox = (TextView) vi.findViewById(R.id.dateBox);
        holder.spinnerBox = (Spinner) vi.findViewById(R.id.spinnerBox);
        holder.radioGroupBox = (RadioGroup) vi.findViewById(R.id.radioGroupBox);
        holder.imgBox = (ImageView) vi.findViewById(R.id.imgBox);
        holder.pencil = (ImageView) vi.findViewById(R.id.pencil);
        // The trimmed id, type and required flag are kept on the holder because saveCustomer and
        // the country listener compare them against fixed strings such as "5", "7", "13" and "1".
        try {
            holder.fid = bizReg.getF_id().trim();
            holder.ftype = bizReg.getF_type().trim();
            holder.freq = bizReg.getF_req().trim();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        db = new dbUtils(getActivity());
        // Required fields get a star in theme color 3.
        if ((holder.textReq != null) && (bizReg.getF_req().equals("1"))) {
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }
        if (holder.textLabel != null) {
            holder.textLabel.setText(bizReg.getF_label());
            // The database column for this field is recorded with the label; the prefill and
            // saveCustomer steps use it as the column key.
            holder.f_db_name = bizReg.getF_db_name();
            holder.textLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        }
        // The image row doubles as a header. Its image view and label are handed to the activity
        // so that setCustomerImage and saveCustomer can update them later. For a stored customer the
        // label is then replaced by a greeting plus the first name.
        if (holder.ftype.equals("image")) {

            // The stored picture is shown only in update mode and only when the column holds a
            // name; otherwise the layout's own image stays.
            if ((customerState.equals("update")) && (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name))))) {
                try {
                    // The URL is built as themeUrl/biz_id/stored name after a path segment in the
                    // stored name is rewritten, and the result is cached under customers/<biz_id>
                    // at 200 by 200 with the avatar drawable as placeholder. Failures are only
                    // logged.
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", getActivity()), BizProperty.bizGeneralInfoData.getBiz_id(), customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)).replace("paptap-thumbs", "paptap")), customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)).replace("paptap-thumbs", "paptap")), getActivity(), holder.imgBox, String.format("customers/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 200, 200, R.drawable.avatar);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            ((extendLayouts) getActivity()).globalCustomerImage = holder.imgBox;
            ((extendLayouts) getActivity()).globalCustomerName = holder.textLabel;

            RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.floatingWrapper);
            RelativeLayout imgCustLayout = (RelativeLayout) vi.findViewById(R.id.imgCustLayout);
            imgCustLayout.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
            if ((holder.textLabel != null) && (customerState.equals("update"))) {
                String helloText = String.format("%s %s", getResources().getString(R.string.menu_label_232), customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                holder.textLabel.setText(helloText);
                holder.textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
            }
            String themeName = BizProperty.themeObject.getBiz_theme_name();

            LinearLayout pencilColor = (LinearLayout) vi.findViewById(R.id.pencilColor);
            if (pencilColor != null) {
                GradientDrawable bgShape = (GradientDrawable) pencilColor.getBackground();
                bgShape.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
            }
            // The pencil icon is an SVG from the theme's templates folder, tinted with the header
            // color and drawn at 55 by 70.
            imageLoader.DisplaySVG(String.format("%s/templates/%s/pencil.svg", appHelpers.getSession("themeUrl", activity), themeName), "pencil.svg", holder.pencil, String.format("theme/%s", themeName), appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1()), 55, 70);

            RelativeLayout imgWrapper = (RelativeLayout) vi.findViewById(R.id.imgWrapper);
            // Tapping either the image wrapper or the pencil opens the picker; the chosen image
            // returns through onActivityResult.
            if (imgWrapper != null)
                imgWrapper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectImage();
                    }
                });

            holder.pencil.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectImage();
                }
            });

        }
        // The three text types share one path: prefill from the row in update mode, then theme the
        // text and underline.
        if (holder.ftype.equals("textfieldname") || holder.ftype.equals("textfieldemail") || holder.ftype.equals("textfieldphone")) {
            if (customerState.equals("update")) {
                holder.textBox.setText(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));
            }
            holder.textBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            holder.textBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()),  PorterDuff.Mode.SRC_IN);

            // For non-admins the phone field cannot be edited; it only shows the number saved as
            // verified, and the number can change only through the verification overlay below.
            if ((holder.f_db_name.equals("cust_phone1")) && (!BizProperty.get_is_admin())) {
                // Kept so afterValidationCode can write the newly verified number into this field.
                phoneEditField = holder.textBox;
                holder.textBox.setEnabled(false);
                holder.textBox.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
                holder.textBox.setText(appHelpers.getSession("validPhoneNumber", getActivity()));

                validText = (TextView) vi.findViewById(R.id.validText);

                vi.findViewById(R.id.validatePhoneWrapper).setVisibility(View.VISIBLE);

                verifyPhoneButton = (TextView) vi.findViewById(R.id.verifyPhoneButton);
                verifyPhoneButton.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));

                icon = (ImageView) vi.findViewById(R.id.validIcon);

                GradientDrawable verifyPhoneBackground = (GradientDrawable) verifyPhoneButton.getBackground();
                verifyPhoneBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Step 1 means the overlay is collecting a phone number; afterValidation
                        // moves it to step 2, in which the same button submits the code.
                        credentialsStep = 1;
                        container_main = (RelativeLayout) getActivity().findViewById(R.id.container_main);
                        if (container_main != null) {
                            // The overlay is inflated into the activity's container_main and
                            // marked open on the activity; nothing happens if the activity has no
                            // such container.
                            credentials = myInflater.inflate(R.layout.credentials, myContainer, false);
                            ((extendLayouts) getActivity()).credentialsOpen = true;
                            credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
                            credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                            credentials.findViewById(R.id.buttonsWrapper).setPadding(0, 40, 0, 0);
                            final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);
                            TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);

                            texTypePhoneLabel.setText(getResources().getString(R.string.customer_enter_phone_label));
                            texTypePhoneLabel.setPadding(0, 0, 0, 40);

                            TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
                            btn_not_now.setText(getResources().getString(R.string.menu_label_409));
                            btn_not_now.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                            GradientDrawable notNowBackground = (GradientDrawable) btn_not_now.getBackground();
                            notNowBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
                            // "Not now" removes the overlay and clears the open flag without
                            // changing any stored data.
                            btn_not_now.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    container_main.removeView(credentials);
                                    ((extendLayouts) getActivity()).credentialsOpen = false;
                                }
                            });

                            final TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
                            verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
                            verifyButton.setText(getResources().getString(R.string.menu_label_410));
                            GradientDrawable verifyBackground = (GradientDrawable) verifyButton.getBackground();
                            verifyBackground.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));

                            final TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
                            textSentLabel.setText(getResources().getString(R.string.menu_label_413));

                            final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
                            editPhone.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            editPhone.setHint("+XXXXXXXXXXXX");
                            editPhone.setHintTextColor(appHelpers.transColor("#000000", "33"));

                            final PhoneEditText phone_edit_text = (PhoneEditText) credentials.findViewById(R.id.phone_edit_text);

                            // This relies on the PhoneEditText layout holding the country spinner
                            // at child 0 and the number field at child 1; the casts fail if that
                            // order changes.
                            final Spinner flags = (Spinner) phone_edit_text.getChildAt(0);
                            final EditText phoneText = (EditText) phone_edit_text.getChildAt(1);


                            phone_edit_text.setPadding(0, 0, 0, 0);
                            // The default country comes from the network's country ISO code when
                            // telephony is available.
                            final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm != null) {
                                final String countryCodeValue = tm.getNetworkCountryIso();
                                phone_edit_text.setDefaultCountry(countryCodeValue);
                            }

                            LinearLayout.LayoutParams phoneTextParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            phoneTextParams.setMargins(0, 0, 0, 0);
                            phoneText.setLayoutParams(phoneTextParams);
                            phoneText.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            phoneText.setHint(R.string.phone_number);
                            phoneText.setHintTextColor(appHelpers.transColor("#000000", "33"));
                            LinearLayout.LayoutParams flagsParams = new LinearLayout.LayoutParams(
                                    appHelpers.convertDpToPx(82),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            phoneTextParams.setMargins(0, 0, 0, 0);
                            flags.setLayoutParams(flagsParams);
                            // Handles both steps. credentialsStep only becomes 2 when the handler
                            // runs afterValidation on this same UI thread, so one click never runs
                            // both blocks.
                            verifyButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), phoneText.getWindowToken());
                                    // When offline, nothing is sent and a no-internet message is
                                    // shown.
                                    if (appHelpers.isOnline(activity)) {
                                        if (credentialsStep == 1) {
                                            phone = phoneText.getText().toString().trim();
                                            // The number must be non-empty and must pass
                                            // PhoneEditText's own validity check; otherwise a
                                            // toast is shown and no request is made.
                                            if ((!phone.isEmpty()) && phone_edit_text.isValid()) {
                                                // The number is kept under "tempPhoneNumber" until
                                                // verification is done; the verified number is
                                                // stored separately by afterValidationCode.
                                                appHelpers.setSession("tempPhoneNumber", phone, getActivity());
                                                textSentToPhone.setText(phone);
                                                // The request runs off the UI thread. It sends the
                                                // biz id, the typed number and the dial code of the
                                                // selected country, and reports back only through
                                                // the handler.
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            String ret = appApi.validate_phone_number(BizProperty.bizGeneralInfoData.getBiz_id(), phone, ((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode(), activity);
                                                            // A reply of "1" posts message 2, which opens the
                                                            // code step. Any other reply, or an exception, sets
                                                            // apiError and posts 0 to show it.
                                                            if (ret.equals("1")) {
                                                                handler.sendEmptyMessage(2);
                                                            } else {
                                                                apiError = activity.getResources().getString(R.string.something_went_wrong);
                                                                handler.sendEmptyMessage(0);
                                                            }
                                                        } catch (Exception e) {
                                                            if (e.getMessage() != null) {
                                                                Log.e("error", e.getMessage());
                                                            }
                                                            apiError = activity.getResources().getString(R.string.comunication_error);
                                                            handler.sendEmptyMessage(0);
                                                        }
                                                    }
                                                }).start();
                                            } else
                                                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                                        }
                                        // The typed code goes to customerManager with this
                                        // fragment as listener; getResponse handles the
                                        // VALIDATE_PHONE_CODE reply by passing it to
                                        // validatePhoneCode.
                                        if (credentialsStep == 2) {
                                            String code = editPhone.getText().toString();
                                            customerManager cm = new customerManager(Registration_Fragment.this);
                                            cm.validate_phone_code(BizProperty.bizGeneralInfoData.getBiz_id(), code);
                                        }
                                    } else {
                                        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                    }
                                }
                            });
                            container_main.addView(credentials);
                        }
                    }
                });
                // The status line reads verified only when a verified number is stored and the
                // saved customer phone equals it. For example, saved "A" and verified "A" is
                // valid, while saved "A" and verified "B", or insert mode, is not.
                if (appHelpers.getSession("validPhoneNumber", getActivity()).equals("")) {
                    setValidLine(false);
                } else {
                    String selectedPhone = customerState.equals("update") ? customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)) : null;
                    if ((selectedPhone != null) && (selectedPhone.equals(appHelpers.getSession("validPhoneNumber", getActivity())))) {
                        setValidLine(true);
                    } else {
                        setValidLine(false);
                    }
                }
            }

        }
        // Date fields show the stored text in update mode; the picker writes and parses the same
        // slash-separated format.
        if (holder.ftype.equals("date")) {
            if (customerState.equals("update")) {
                holder.dateBox.setText(customerRow.getString(customerRow.getColumnIndex(holder.f_db_name)));
            }
            holder.dateBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            holder.dateBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()),  PorterDuff.Mode.SRC_IN);


            // If the field does not have focus, a finger lift triggers a click, so the first tap
            // opens the picker instead of only focusing the field. Returning false lets normal
            // touch handling continue.
            holder.dateBox.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (!view.hasFocus()) {
                            view.performClick();
                        }
                    }
                    return false;
                }
            });
            holder.dateBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prevDate = (TextView) v;
                    String dateText;
                    // Only text containing "/" is treated as an existing date; anything else makes
                    // the picker start from today's date, taken from the current time in seconds.
                    if (prevDate.getText().toString().contains("/"))
                        dateText = prevDate.getText().toString();
                    else {
                        dateText = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000L);
                    }
                    Calendar calendar = Calendar.getInstance();
                    int pYear = calendar.get(Calendar.YEAR);
                    int pMonth = calendar.get(Calendar.MONTH);
                    int pDay = calendar.get(Calendar.DAY_OF_MONTH);

                    if (!appHelpers.isNullOrEmpty(dateText)) {
                        String dateParts[] = dateText.split("/");
                        // Country "1" reads month/day/year, other countries read day/month/year.
                        // For example, "03/14/1990" with country "1" gives year 1990, month index
                        // 2 and day 14, since Calendar months start at 0.
                        if (userData.country.equals("1")) {
                            pYear = Integer.parseInt(dateParts[2]);
                            pMonth = Integer.parseInt(dateParts[0]) - 1;
                            pDay = Integer.parseInt(dateParts[1]);
                        } else {
                            pYear = Integer.parseInt(dateParts[2]);
                            pMonth = Integer.parseInt(dateParts[1]) - 1;
                            pDay = Integer.parseInt(dateParts[0]);
                        }
                    }
                    // The fragment is the date listener, so the chosen date comes back through
                    // onDateSet into btn_date_Select.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            Registration_Fragment.this, pYear, pMonth, pDay, true);
                    datePickerDialog.setVibrate(true);
                    // Years outside 1930 to 2028 cannot be picked.
                    datePickerDialog.setYearRange(1930, 2028);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(),
                            DATEPICKER_TAG);
                }
            });

        }
        // radiobox
        if (holder.ftype.equals("radiobox")) {
            // Field id "1" gets both of its radio buttons relabelled and themed; button tint is
            // applied only on Lollipop and later.
            if (bizReg.getF_id().equals("1")) {
                RadioButton maleButton = (RadioButton) holder.radioGroupBox.getChildAt(0);
                maleButton.setText(getResources().getString(R.string.menu_label_104));
                maleButton.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    maleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())));
                }
                RadioButton femaleButton = (RadioButton) holder.radioGroupBox.getChildAt(1);
                femaleButton.setText(getResources().getString(R.string.menu_label_105));
                femaleButton.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    femaleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())));
                }
            }
            // The stored value is the index of the checked child. For example, "1" checks the
            // second button, which matches the index that saveCustomer writes.
            if (customerState.equals("update")) {
                String rbtID = customerRow.getString(customerRow.getColumnIndex(holder.f_db_name));
                if (!appHelpers.isNullOrEmpty(rbtID)) {
                    int realID = Integer.parseInt(rbtID);
                    RadioButton checkedButton = (RadioButton) holder.radioGroupBox.getChildAt(realID);
                    checkedButton.setChecked(true);
                }
            }
        }
        // combobox
        if (holder.ftype.equals("combobox")) {
            // Country and state ids default to 0, the blank entry, for a new customer.
            int pCountry = 0;
            int pState = 0;

            if (customerState.equals("update")) {
                pCountry = customerRow.getInt(customerRow.getColumnIndex("cust_country"));
                pState = customerRow.getInt(customerRow.getColumnIndex("cust_state"));
            }
            // Field id "7" is the country spinner. It receives the stored state too, so that it
            // can restore that state when it refills the state spinner.
            if (bizReg.getF_id().equals("7")) {
                fillCountry(pState, pCountry, holder.spinnerBox);
            }
            if (bizReg.getF_id().equals("5")) {
                // Field id "5" is the state spinner; its star is removed unless the country is
                // "1", the only country for which fillState lists states.
                if ((holder.textReq != null) && (pCountry != 1)) {
                    holder.textReq.setText("");
                }
                fillState(pState, String.valueOf(pCountry), holder.spinnerBox);

            }
        }
        // The holder must be attached as the tag, because saveCustomer and the country listener
        // read it back from each child.
        vi.setTag(holder);
        customerFieldsList.addView(vi);
    }

    /**
     * Switches the phone status line, the verify button label and the status icon between the
     * verified and unverified states. It uses views captured in add_formField, so it can only be
     * called after the phone row exists.
     */
    private void setValidLine(boolean valid){
        if (valid) {
            validText.setText(getResources().getString(R.string.menu_label_419));
            validText.setTextColor(Color.parseColor("#4cc600"));
            verifyPhoneButton.setText(getResources().getString(R.string.menu_label_265));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/done.svg", appHelpers.getSession("themeUrl", activity),  BizProperty.themeObject.getBiz_theme_name()), "done.svg", icon, String.format("theme/%s",  BizProperty.themeObject.getBiz_theme_name()), "#4cc600", 36, 36);
        }else {
            validText.setText(getResources().getString(R.string.menu_label_418));
            validText.setTextColor(Color.parseColor("#ffe100"));
            verifyPhoneButton.setText(getResources().getString(R.string.menu_label_410));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/error.svg", appHelpers.getSession("themeUrl", activity),  BizProperty.themeObject.getBiz_theme_name()), "error.svg", icon, String.format("theme/%s",  BizProperty.themeObject.getBiz_theme_name()), "#ffe100", 36, 36);
        }
    }
    
    /**
     * Pre-KitKat devices get a content chooser under PICK_IMAGE; newer ones get the document
     * picker under GALLERY_KITKAT_INTENT_CALLED, whose result setCustomerImage keeps persistent
     * read access to.
     */
    private void selectImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"),PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }


    /**
     * Fills the country spinner from the local Country table and selects settingsCountryID.
     * Selecting a country refills the state spinner found among the form rows.
     */
    private void fillCountry(int pStateID, int settingsCountryID, Spinner spCountry) {
        db = new dbUtils(getActivity());
        // The first SELECT adds one blank row with id 0 (produced only when country 1 exists).
        // Sorting by name puts the empty name first, so position 0 is the blank choice.
        Cursor dt = db.dbGetRows("SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name");
        ArrayList<HashMap<String, String>> spinnerRows = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        // Each row becomes an _id/_value map; the adapter shows _value, and the selection listener
        // reads the id back from the selected view's tag.
        if (dt != null) {
            if (dt.moveToFirst()) {
                do {
                    map = new HashMap<String, String>();
                    map.put("_id", dt.getString(0));
                    map.put("_value", dt.getString(1));
                    spinnerRows.add(map);
                } while (dt.moveToNext());
            }
        }

        spinnerAdapter adapter = new spinnerAdapter(getActivity(), spinnerRows, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false);
        spCountry.setAdapter(adapter);



        spCountry.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()),  PorterDuff.Mode.SRC_ATOP);
        // The position of the requested id is looked up before the cursor is closed. Id 0 maps to
        // the blank row.
        int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsCountryID));
        dt.close();
        spCountry.setSelection(spinnerPosition);
        spCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long pID) {
                // The id of the selected country is the selected view's tag.
                String id = view.getTag().toString();
                boolean haveState = false;
                Spinner spState = null;

                // The state row is found by field id "5" rather than by position, and its spinner
                // is taken as child 1 of that row in both layout directions.
                for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
                    View child = customerFieldsList.getChildAt(i);
                    ViewHolder holder = (ViewHolder) child.getTag();
                    if (holder.fid.equals("5")) {
                        haveState = true;
                        LinearLayout oneField = (LinearLayout) child;
                        if (appHelpers.getSession("appDir", getActivity()).equals("rtl")) {
                            spState = (Spinner) oneField.getChildAt(1);
                        } else {
                            spState = (Spinner) oneField.getChildAt(1);
                        }
                        // The state star appears only for country "1" and only when the state
                        // field is required.
                        if (!id.equals("1")) {
                            holder.textReq.setText("");
                        } else {
                            if (holder.freq.equals("1"))
                                holder.textReq.setText("*");
                        }
                    }
                }

                // Another country clears the state to the blank entry; country "1" restores
                // pStateID, the state captured when this spinner was filled.
                if (haveState) {
                    if (!id.equals("1")) {
                        fillState(0, id, spState);
                    } else {
                        fillState(pStateID, id, spState);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills the state spinner. Only country "1" gets the full state list and an enabled spinner;
     * any other country gets just the blank row and a disabled spinner.
     */
    private void fillState(int settingsStateID, String settingsCountryID, Spinner spState) {
        db = new dbUtils(getActivity());
        String SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";
        if (!settingsCountryID.equals("1")) {
            SQL = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spState.setEnabled(false);
        } else {
            spState.setEnabled(true);
        }
        Cursor dt = db.dbGetRows(SQL);
        ArrayList<HashMap<String, String>> spinnerRows = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        if (dt != null) {
            if (dt.moveToFirst()) {
                do {
                    map = new HashMap<String, String>();
                    map.put("_id", dt.getString(0));
                    map.put("_value", dt.getString(1));
                    spinnerRows.add(map);
                } while (dt.moveToNext());
            }
        }
        spinnerAdapter adapter = new spinnerAdapter(getActivity(), spinnerRows, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false);
        spState.setAdapter(adapter);
        spState.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()),  PorterDuff.Mode.SRC_ATOP);
        // As in fillCountry, the position is found before the cursor closes. A state id not in the
        // list falls to whatever cbPosition returns for a miss.
        int spinnerPosition = appHelpers.cbPosition(dt, String.valueOf(settingsStateID));
        dt.close();
        spState.setSelection(spinnerPosition);
        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
    }

    /**
     * Reads every field row, validates it and stops at the first failure, then writes the customer
     * locally, saves any picked picture and starts the server upload. Nothing is written or sent
     * unless every row passes.
     */
    public void saveCustomer() {
        if (appHelpers.isOnline(getActivity())) {
            String fValue;
            String fLabel;
            String fCountry = "0";
            String errorMess = "";

            ViewHolder holder;
            // updateSQL holds column=value pairs for the update path, while insertFields and
            // insertVal hold parallel column and value lists for the insert path; each field type
            // adds to all three plus uploadFields.
            ArrayList<String> updateSQL = new ArrayList<String>();
            ArrayList<String> insertFields = new ArrayList<String>();

            ArrayList<String> insertVal = new ArrayList<String>();

            uploadFields = new HashMap<String, String>();

            db = new dbUtils(getActivity());
            for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
                View child = customerFieldsList.getChildAt(i);
                fValue = "";
                // errorMess is reset for each row, so a failed required check always shows the
                // message for the current field.
                errorMess = "";
                holder = (ViewHolder) child.getTag();
                // Every row needs a textLabel, because its text is used in the error messages.
                fLabel = holder.textLabel.getText().toString().trim();
                if (holder.ftype.equals("textfieldname") || holder.ftype.equals("textfieldemail") || holder.ftype.equals("textfieldphone")) {
                    fValue = holder.textBox.getText().toString().trim();

                    if (holder.ftype.equals("textfieldphone"))
                        errorMess = getResources().getString(R.string.validate_phone_number);
                    else
                        errorMess = getResources().getString(R.string.menu_label_102).replace("#fname#", fLabel);

                    // Single quotes are doubled so the value fits inside a SQL string literal; for
                    // example, it's becomes 'it''s'.
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue.replace("'", "''")));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    uploadFields.put(holder.f_db_name, fValue);
                }
                if (holder.ftype.equals("radiobox")) {
                    // With nothing checked, the checked id is -1, the lookup finds no view and
                    // indexOfChild gives -1, which is turned into an empty value so the required
                    // check can catch it.
                    fValue = Integer.toString(holder.radioGroupBox.indexOfChild(holder.radioGroupBox
                            .findViewById(holder.radioGroupBox
                                    .getCheckedRadioButtonId())));
                    if (fValue.equals("-1"))
                        fValue = "";

                    errorMess = getResources().getString(R.string.menu_label_103).replace("#fname#", fLabel);
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue));
                    uploadFields.put(holder.f_db_name, fValue);
                }
                if (holder.ftype.equals("date")) {

                    fValue = holder.dateBox.getText().toString().trim();

                    errorMess = getResources().getString(R.string.menu_label_102).replace("#fname#", fLabel);
                    updateSQL.add(String.format("%s='%s'", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("'%s'", fValue));
                    uploadFields.put(holder.f_db_name, fValue);
                }
                // Combobox values are the selected row's id from the view tag and are written
                // unquoted as numbers. uploadFields receives the raw id, so a blank selection is
                // uploaded as "0".
                if (holder.ftype.equals("combobox")) {
                    fValue = holder.spinnerBox.getSelectedView().getTag().toString();
                    updateSQL.add(String.format("%s=%s", holder.f_db_name, fValue));
                    insertFields.add(holder.f_db_name);
                    insertVal.add(String.format("%s", fValue));
                    uploadFields.put(holder.f_db_name, fValue);
                    // Id "0" is the blank row and counts as empty for the required check below.
                    if (fValue.equals("0"))
                        fValue = "";
                    // fCountry only holds the chosen country when the country row comes before the
                    // state row; until then it stays "0".
                    if (holder.fid.equals("7")) {
                        fCountry = fValue;
                    }
                    // When the country is not "1", the state is set to "0" so that a required
                    // state cannot block the save, since no states are offered then.
                    if ((holder.fid.equals("5")) && (!fCountry.equals("1"))) {
                        fValue = "0";
                    }
                    errorMess = getResources().getString(R.string.menu_label_103).replace("#fname#", fLabel);
                }
                // Field id "13" is checked as an email only when it is non-empty; an empty value
                // can still fail the required check below.
                if (holder.fid.equals("13")) {
                    if (!appHelpers.checkEmail(fValue) && (!fValue.equals(""))) {
                        errorMess = getResources().getString(R.string.menu_label_25);
                        appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMess, "error", false);
                        LinearLayout oneField = (LinearLayout) child;
                        if (appHelpers.getSession("appDir", getActivity()).equals("rtl")) {
                            // Focus goes to child 1 of the failing row, which is assumed to be its
                            // input view in both directions.
                            oneField.getChildAt(1).requestFocus();
                        } else {
                            oneField.getChildAt(1).requestFocus();
                        }
                        return;
                    }
                }
                // Any required row with an empty value stops the save, shows errorMess and focuses
                // that row; rows after it are not checked.
                if (holder.freq.equals("1")) {
                    if (fValue.equals("")) {
                        appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMess, "error", false);
                        LinearLayout oneField = (LinearLayout) child;
                        if (appHelpers.getSession("appDir", getActivity()).equals("rtl")) {
                            oneField.getChildAt(1).requestFocus();
                        } else {
                            oneField.getChildAt(1).requestFocus();
                        }
                        return;
                    }
                }
            }

            ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_27), true, false);

            String SqlFields = "";
            String SqlVal = "";

            // Update mode sends all pairs as one SET list, then refreshes the header greeting with
            // the first name read back from the local row.
            if (customerState.equals("update")) {
                SqlFields = appHelpers.listArrayToSQL(updateSQL);
                customerManager.updateCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(), customerID, SqlFields);
                if (((extendLayouts) getActivity()).globalCustomerName != null) {
                    String custName = customerManager.getCustFirstName(BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
                    String helloText = String.format("%s %s", getResources().getString(R.string.menu_label_232), custName);
                    ((extendLayouts) getActivity()).globalCustomerName.setText(helloText);
                }
            } else {
                // New rows are always inserted with cust_send_email set to 1.
                insertFields.add("cust_send_email");
                insertVal.add("1");
                SqlFields = appHelpers.listArrayToSQL(insertFields);
                SqlVal = appHelpers.listArrayToSQL(insertVal);
                customerManager.addCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(), customerID, SqlFields, SqlVal);
                // After the first insert, the form switches to update mode, so later saves change
                // the same row instead of inserting again.
                customerState = "update";
            }
            // The picture is saved as user_<customerID>.png under customers/<biz_id> and the
            // cust_pic column is pointed at it. For example, customer "abc" gets user_abc.png. A
            // failure here is logged and the save continues.
            if (customerBitmap != null) {
                try {
                    imageLoader.SaveBitmap(customerBitmap, String.format("customers/%s", BizProperty.bizGeneralInfoData.getBiz_id()), String.format("user_%s.png", customerID));
                    customerManager.updateCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_pic='user_%s.png'", customerID));
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            // When the "isAppetize" session flag is "1", the upload is skipped: only the local save
            // happens and the progress dialog closes here. Otherwise an "ok" reply posts
            // VALIDATE_PHONE_CODE (activity result 123) and anything else, or a network error,
            // posts 0 (show apiError).
            if (!appHelpers.getSession("isAppetize", activity).equals("1")) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // apiError takes the server reply directly; an IOException turns it
                            // into the communication-error text.
                            apiError = appApi.set_customer(customerBitmap, BizProperty.bizGeneralInfoData.getBiz_id(), customerID, uploadFields, getActivity());
                        } catch (IOException e) {
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                            apiError = activity.getResources().getString(R.string.comunication_error);
                        }
                        if (apiError.equals("ok")) {
                            handler.sendEmptyMessage(VALIDATE_PHONE_CODE);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            } else {
                ((extendLayouts) getActivity()).closePB();
            }

            // This toast appears as soon as the local save is done, before the upload has
            // finished.
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_434), Toast.LENGTH_LONG).show();
        } else {
            // When offline, nothing is validated or saved.
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Per-row state kept as each row view's tag: the views that the row's layout provides plus the
     * field's column name, type, id and required flag.
     */
    public static class ViewHolder {
        public EditText textBox;
        TextView textLabel;
        TextView textReq;
        TextView dateBox;
        Spinner spinnerBox;
        RadioGroup radioGroupBox;
        ImageView imgBox;
        String f_db_name;
        String ftype;
        String fid;
        String freq;
        ImageView pencil;
    }

    /**
     * Writes the picked date into prevDate in the same format the date click handler parses.
     * Locale.ENGLISH keeps the digits ASCII for any device locale.
     */
    public void btn_date_Select(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // The picker's month starts at 0. For example, year 1990, month 2, day 5 gives
        // "03/05/1990" for country "1" and "05/03/1990" otherwise.
        int fMonth = (month + 1);
        if (userData.country.equals("1")) {
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        } else {
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" + String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + year);
        }
    }

    /**
     * Runs on the UI thread through message 2 after the number was accepted; it switches the open
     * overlay to the code step and sets credentialsStep to 2 for the next verify click.
     */
    public void afterValidation(){
        credentialsStep = 2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        // The phone entry is hidden and the editPhone field is reused as the code input, cleared
        // and given a code-style hint.
        credentials.findViewById(R.id.phone_edit_text).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);
        texTypePhoneLabel.setText(getResources().getString(R.string.menu_label_414));
        EditText editText = (EditText) credentials.findViewById(R.id.editPhone);
        editText.setText("");
        editText.setHint("######");
        credentials.findViewById(R.id.editPhone).setVisibility(View.VISIBLE);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard is forced open so the code can be typed at once.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Finishes verification. responseValidation "0" only shows a failure toast and leaves the
     * overlay open; any other value stores the number, updates the local row and the screen,
     * closes the overlay and navigates back.
     */
    public void afterValidationCode() {
        if (responseValidation.equals("0")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
        }else {
            // "validPhoneNumber" is the session key that add_formField compares with the saved
            // phone to decide the status line.
            appHelpers.setSession("validPhoneNumber", phone, getActivity());
            if (customerID == null)
                customerID = userData.deviceID;

            // The verified number is written straight to cust_phone1 with quotes doubled, without
            // waiting for a form save.
            customerManager.updateCustomerFromString(BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_phone1='%s'", phone.replace("'", "''")));
            setValidLine(true);
            phoneEditField.setText(phone);
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_419), Toast.LENGTH_LONG).show();
            container_main.removeView(credentials);
            ((extendLayouts) getActivity()).credentialsOpen = false;
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
    }

    /**
     * Parses the code reply. responseValidation starts as "0", so any outcome other than code "1"
     * ends as a failure in afterValidationCode.
     */
    private void validatePhoneCode( String response) {
        responseValidation = "0";
        try {
            JSONObject jsMain = new JSONObject(response);
            responseValidation = jsMain.getString("code");
            // On success, the verified phone from the reply is kept, the business info is rebuilt,
            // and the customer is requested from the server. afterValidationCode then runs only
            // after that reply reaches getCustomers.
            if (responseValidation.equals("1")) {
                phone = jsMain.getString("phone");
                bi = new BizInfo(BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                customerManager cm = new customerManager(Registration_Fragment.this);
                cm.getCustomersFromServer(BizProperty.bizGeneralInfoData.getBiz_id(), 1, 0);

            }else {
                afterValidationCode();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the first returned row's customer_data in the local database when a reply was parsed,
     * then always finishes verification. A missing or failed reply still completes it.
     */
    private void getCustomers(JSONObject data) {
        customerManager cm = new customerManager();
        if (data != null) {
            try {
                cm.saveCustomerToDB(data.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        afterValidationCode();
    }

    /**
     * Replies are dropped once the fragment has no activity, because every follow-up step needs
     * it.
     */
    @Override
    public void getResponse(int requestCode, Object response) {
        if (getActivity() != null) {
            if (requestCode == VALIDATE_PHONE_CODE)
                validatePhoneCode((String) response);
            if (requestCode == GET_CUSTOMERS) {
                // An empty reply or "0" counts as no customer data; a reply that fails to parse
                // also reaches getCustomers as null.
                if (appHelpers.isNullOrEmpty((String) response) || ((String) response).equals("0"))
                    getCustomers(null);
                else {
                    JSONObject jsMain = null;
                    try {
                        jsMain = new JSONObject((String) response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getCustomers(jsMain);
                }
            }
        }
    }

    /**
     * Turns a picker or camera result into the header image and customerBitmap. Cancelled results
     * leave both unchanged.
     */
    @SuppressLint("NewApi")
    public void setCustomerImage(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri = null;
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                }
                break;
            case PICK_Camera_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result carries no data of its own; the URI comes from the
                    // activity's imageUri.
                    selectedImageUri = ((extendLayouts) getActivity()).imageUri;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
                break;
            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                    // Keeps read access to the document URI after this result.
                    getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
        }
        // The bitmap is read back from the header image view's drawable right after the loader
        // sets it, so customerBitmap is whatever that view shows. Any failure, including a
        // drawable that is not a BitmapDrawable, is logged.
        if (selectedImageUri != null) {
            try {
                if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                    imageLoader.DisplayLocalImage(selectedImageUri, getActivity(), ((extendLayouts) getActivity()).globalCustomerImage, true, 200, 200);
                    customerBitmap = ((BitmapDrawable) (((extendLayouts) getActivity()).globalCustomerImage).getDrawable()).getBitmap();
                    ((extendLayouts) getActivity()).globalCustomerImage.setImageBitmap(customerBitmap);

                } else {
                    // For the non-document paths, the file path comes from the MediaStore DATA
                    // column. If the query returns no cursor, the path stays empty.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    String picturePath = "";
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }
                    imageLoader.DisplayImageOfline(picturePath, ((extendLayouts) getActivity()).globalCustomerImage, true, true, 200, 200, 0);
                    customerBitmap = ((BitmapDrawable) (((extendLayouts) getActivity()).globalCustomerImage).getDrawable()).getBitmap();
                }
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Restores the app bar and top menu buttons that onCreateView and onResume hide.
     */
    @Override
    public void onDetach() {
        showAppBar();
        showTopMenuButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideTopMenuButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Delegates to btn_date_Select, which writes the date into prevDate.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        btn_date_Select(datePickerDialog, year, month, day);
    }

    /**
     * Required by the TimePickerDialog listener interface; nothing happens here.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Only the three image request codes are routed to setCustomerImage; other results go only to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE:
            case PICK_Camera_IMAGE:
            case GALLERY_KITKAT_INTENT_CALLED:
                setCustomerImage(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Delivers background results on the UI thread. It holds the fragment weakly so pending
     * messages do not keep it alive, and drops those that arrive after the fragment left its
     * activity. Message 0 shows apiError, 2 opens the code step, and VALIDATE_PHONE_CODE sets
     * activity result 123; every message first closes the progress indicator.
     */
    private static class mainHandler extends Handler {
        /**
         * Weak reference to the fragment, so queued messages do not keep it in memory.
         */
        private final WeakReference<Registration_Fragment> myClassWeakReference;

        public mainHandler(Registration_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Registration_Fragment>(myClassInstance);
        }

        public void handleMessage(Message msg) {
            Registration_Fragment myClass = myClassWeakReference.get();
            // Messages arriving after the fragment was collected or detached are ignored,
            // including closing the progress indicator.
            if ((myClass != null) && (myClass.getActivity() != null)) {
                ((extendLayouts) myClass.getActivity()).closePB();
                if (msg.what == 0) {
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == 2) {
                    myClass.afterValidation();
                }
                if (msg.what == VALIDATE_PHONE_CODE) {
                    myClass.getActivity().setResult(123, null);
                }
                super.handleMessage(msg);
            }
        }
    }

}
