/*
 * Shows an editable profile form prefilled from session values, lets the user pick a birth date
 * and a picture, and posts the edited profile to the server. onCreateView fills the fields and
 * wires the listeners. The picture button goes through selectImage, or the permission callback, to
 * openSelectFile, and onActivityResult hands the result to setCustomerImage, which fills
 * usersBitmap. The save button runs saveProfile, which checks the fields and sends a JSON body
 * that includes the encoded bitmap; getJSON then writes the sent values back into the session and
 * closes the activity. The date text is shared by the picker and the save path, in a day and month
 * order chosen by userData.country.
 */
package com.elroZo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.PaptapApplication;
import com.paptap.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import devTools.Base64;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Takes input through three callbacks: server replies arrive in getJSON, button clicks in onClick,
 * and picked dates in onDateSet.
 */
public class Profile_Fragment extends MarketFragmentExtend  implements apiClass.OnJsonComplete, View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

    public myImageLoader imageLoader;
	EditText nameBox,emailBox,phoneBox;
    LinearLayout nameBorder,emailBorder,phoneBorder;
	TextView dateBox;
	TextView btnEditPic;
	ImageView  imgBox;
	
	RadioButton maleButton,femaleButton;
    
	/**
	 * Holds the picked picture and is set only after an image loads into imgBox; while it is null,
	 * saveProfile sends an empty image value.
	 */
	Bitmap usersBitmap = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView;
		rootView = inflater.inflate(R.layout.market_profile_frame, container, false);
        mainLayout = rootView;
        imageLoader = new myImageLoader(getActivity());


        final LinearLayout btnUpdateProfile = (LinearLayout) mainLayout.findViewById(R.id.btnUpdateProfile);
        btnUpdateProfile.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException if the accent string is not a color it
        // can parse; the same accent is parsed again for every tinted view below.
        btnUpdateProfile.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));


        imgBox = (ImageView) mainLayout.findViewById(R.id.imgBox);

        btnEditPic = (TextView) mainLayout.findViewById(R.id.btnEditPic);
        btnEditPic.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        String userimg = appHelpers.getSession("usr_image", getContext());
        // An empty session image keeps the default picture and one label; otherwise the stored URL
        // is loaded into imgBox at 200x200 and the other label is shown.
        if(userimg.isEmpty()){
            btnEditPic.setText(getResources().getString(R.string.menu_label_323));
        } else {
            btnEditPic.setText(getResources().getString(R.string.menu_label_313));
            Picasso.with(getContext())
                    .load(userimg)
                    .resize(200, 200)
                    .into(imgBox);

        }
        btnEditPic.setOnClickListener(this);

        TextView nameReq = (TextView) mainLayout.findViewById(R.id.nameReq);
        nameReq.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        nameBox = (EditText) mainLayout.findViewById(R.id.nameBox);
        nameBox.setText(appHelpers.getSession("usr_name", getContext()));
        nameBorder = (LinearLayout) mainLayout.findViewById(R.id.nameBorder);
        setEditFieldBehavior(nameBox,nameBorder);

        TextView emailReq = (TextView) mainLayout.findViewById(R.id.emailReq);
        emailReq.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        emailBox = (EditText) mainLayout.findViewById(R.id.emailBox);
        emailBox.setText(appHelpers.getSession("usr_email", getContext()));
        emailBorder = (LinearLayout) mainLayout.findViewById(R.id.emailBorder);
        setEditFieldBehavior(emailBox,emailBorder);

        phoneBox = (EditText) mainLayout.findViewById(R.id.phoneBox);
        // The hint shows the expected phone format, with a leading plus sign and digits.
        phoneBox.setHint("+XXXXXXXXXXXX");
        phoneBox.setText(appHelpers.getSession("usr_mobile_num", getContext()));
        phoneBorder = (LinearLayout) mainLayout.findViewById(R.id.phoneBorder);
        setEditFieldBehavior(phoneBox,phoneBorder);

        dateBox = (TextView) mainLayout.findViewById(R.id.dateBox);
        String user_birth_day = appHelpers.getSession("usr_birth_day", getContext());
        // The session keeps the birth date without a time, so a midnight time is appended to give
        // getFormatedDateSQL a full SQL timestamp to format for display.
        if(!user_birth_day.isEmpty()) {
            dateBox.setText(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", appHelpers.getSession("usr_birth_day", getContext()))));
        }
        LinearLayout dateBorder = (LinearLayout) mainLayout.findViewById(R.id.dateBorder);
        setEditFieldBehaviorText(dateBox,dateBorder);
        // On finger lift, if the date field does not have focus yet, a click is fired directly so
        // the picker opens on the first tap; returning false keeps the default touch handling,
        // focus included.
        dateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shownDate = "";
                // Only text containing a slash counts as a shown date; otherwise today's date,
                // built from the current time in seconds, seeds the picker.
                if(dateBox.getText().toString().contains("/")){
                    shownDate = dateBox.getText().toString();
                }else{
                    shownDate = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);
                }
                Calendar calendar = Calendar.getInstance();

                int pYear = calendar.get(Calendar.YEAR);
                int pMonth = calendar.get(Calendar.MONTH);
                int pDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The Calendar values are only defaults for the case where shownDate is empty.
                if(!appHelpers.isNullOrEmpty(shownDate)) {
                    String[] dateParts = shownDate.split("/");

                    // Country "1" reads the parts as month/day/year and the others as
                    // day/month/year; for example "03/14/1990" under "1" gives year 1990, month
                    // index 2 and day 14. One is taken off the month so it matches the zero-based
                    // Calendar.MONTH used for the defaults.
                    if(userData.country.equals("1")){
                        pYear = Integer.parseInt(dateParts[2]);
                        pMonth = Integer.parseInt(dateParts[0]) - 1;
                        pDay = Integer.parseInt(dateParts[1]);
                    } else {
                        pYear = Integer.parseInt(dateParts[2]);
                        pMonth = Integer.parseInt(dateParts[1]) - 1;
                        pDay = Integer.parseInt(dateParts[0]);
                    }
                }
                // This fragment gets the chosen date back through onDateSet, and the picker only
                // offers years from 1930 to 2028.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(Profile_Fragment.this, pYear, pMonth, pDay, true);
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
            }
        });

        RadioGroup genderGroup = (RadioGroup) mainLayout.findViewById(R.id.radioGroupBox);
        // Relies on the first two children of the group being the two radio buttons. maleButton maps to
        // gender 1, femaleButton to gender 2, and neither checked to 0.
        maleButton = (RadioButton) genderGroup.getChildAt(0);
        maleButton.setText(getResources().getString(R.string.menu_label_104));
        maleButton.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        String usr_gender = appHelpers.getSession("usr_gender", getContext());
        // Session gender "1" checks the first button and "2" the second; any other value leaves
        // both unchecked.
        maleButton.setChecked(usr_gender.equals("1"));
        // setButtonTintList exists only from API 21, so on older devices the buttons keep the
        // default tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            maleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor())));
        }

        femaleButton = (RadioButton) genderGroup.getChildAt(1);
        femaleButton.setText(getResources().getString(R.string.menu_label_105));
        femaleButton.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        femaleButton.setChecked(usr_gender.equals("2"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            femaleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor())));
        }



        return rootView;
	}

    /**
     * On focus, the border gets the blue rounded background and its itemBorder layer is stroked
     * 1dp in the accent color. On blur, it goes back to gray with tag "0", unless its tag is "1",
     * which keeps the error look.
     */
    private void setEditFieldBehavior(final EditText eText, final LinearLayout border) {
        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    border.setBackgroundResource(R.drawable.rounded_blue_background);
                    // The casts rely on rounded_blue_background being a layer list whose
                    // itemBorder layer is a GradientDrawable.
                    LayerDrawable background = (LayerDrawable) border.getBackground();
                    GradientDrawable shape = (GradientDrawable)background.findDrawableByLayerId(R.id.itemBorder);
                    shape.setStroke(appHelpers.convertDpToPx(1), Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                } else {
                    boolean isWrong = (border.getTag() != null && border.getTag().equals("1"));
                    if (!isWrong) {
                        border.setTag("0");
                        border.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            }
        });
    }

    /**
     * Gives the date TextView the same focus styling that setEditFieldBehavior gives the EditText
     * fields.
     */
    private void setEditFieldBehaviorText(final TextView eText, final LinearLayout border) {
        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    border.setBackgroundResource(R.drawable.rounded_blue_background);
                    LayerDrawable background = (LayerDrawable) border.getBackground();
                    GradientDrawable shape = (GradientDrawable)background.findDrawableByLayerId(R.id.itemBorder);
                    shape.setStroke(appHelpers.convertDpToPx(1), Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                } else {
                    boolean isWrong = (border.getTag() != null && border.getTag().equals("1"));
                    if (!isWrong) {
                        border.setTag("0");
                        border.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            }
        });
    }

    /**
     * The picker opens at once only if storage read permission is already granted. Otherwise
     * permission is requested and a notice is shown, and onRequestPermissionsResult opens the
     * picker once the user grants it.
     */
    private void selectImage() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openSelectFile();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    private void openSelectFile() {
        // Below KitKat a GET_CONTENT chooser is used with PICK_IMAGE, and from KitKat on
        // OPEN_DOCUMENT with GALLERY_KITKAT_INTENT_CALLED; setCustomerImage uses that request code
        // to decide how to read the image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
        } else {

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    /**
     * Name and email are required, and email must also pass checkEmail. Phone may be blank, but if
     * it is filled it must pass checkPhone. Each failing field gets a red border, and the request
     * is sent only when all checks pass.
     */
    private void saveProfile(){
        String errorMessage = "";
        boolean canSave = true;
        boolean missingReqFields = false;

        if(nameBox.getText().toString().trim().isEmpty()){
            canSave = false;
            missingReqFields = true;
            nameBorder.setBackgroundResource(R.drawable.rounded_red_background);
        }

        if(emailBox.getText().toString().trim().isEmpty()){
            canSave = false;
            missingReqFields = true;
            emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
        } else if(!appHelpers.checkEmail(emailBox.getText().toString().trim())){
            emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
            canSave = false;
            errorMessage = getString(R.string.menu_label_25);
        }

        if (!appHelpers.checkPhone(phoneBox.getText().toString()) && !phoneBox.getText().toString().trim().isEmpty()) {
            phoneBorder.setBackgroundResource(R.drawable.rounded_red_background);
            canSave = false;
            errorMessage = getString(R.string.menu_label_254);
        }

        // A missing required field takes priority in the message. If both the email and the phone
        // format fail, the phone message is shown because it is assigned last.
        if(!canSave){
            if(missingReqFields){
                appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getString(R.string.fill_required_fields), "error", false);
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMessage, "error", false);
            }
        } else {
            // The keyboard is closed before either the request or the offline notice.
            appHelpers.closeKeyboard(getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE), nameBox.getWindowToken());
            if (appHelpers.isOnline(getActivity())) {

                ((MarketActivityExtend) getActivity()).showLoading();
                String convertImage = "";
                // The bitmap is compressed as PNG, which ignores the quality value of 90, and then
                // Base64-encoded.
                if (usersBitmap != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    usersBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                    byte[] ba = bao.toByteArray();
                    convertImage = Base64.encodeBytes(ba);
                }
                

                final JSONObject parent = new JSONObject();
                try {
                    // Text fields are URL-encoded as UTF-8 before they go into the JSON.
                    // birth_date is converted from the display form by dateViewToServerSQL, or
                    // sent empty.
                    parent.put("name", URLEncoder.encode(nameBox.getText().toString().trim(), "utf-8"));
                    parent.put("email", URLEncoder.encode(emailBox.getText().toString().trim(), "utf-8"));
                    parent.put("phone", URLEncoder.encode(phoneBox.getText().toString().trim(), "utf-8"));
                    parent.put("birth_date", !dateBox.getText().toString().trim().isEmpty() ? appHelpers.dateViewToServerSQL(dateBox.getText().toString().trim()) : "");

                    // Neither button checked gives 0; the female check runs last, so its value 2
                    // would win over 1.
                    int gender = 0;
                    if (maleButton.isChecked()) {
                        gender = 1;
                    }
                    if (femaleButton.isChecked()) {
                        gender = 2;
                    }
                    parent.put("gender", gender);
                    // The Base64 text is also percent-encoded with Uri.encode, so an empty image
                    // stays an empty string.
                    parent.put("image", Uri.encode(convertImage));

                } catch (Exception ex) {

                }


                // The reply comes back to getJSON with request code SAVE_PROFILE.
                String postData = userData.getPostStringJson(parent, true);
                apiClass api = new apiClass(SAVE_PROFILE, this, getContext());

                // The base URL is the paptapUrl session value, read through the application
                // context.
                String apiURL = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "setMarketUser");
                api.execute( apiURL, null, postData);
            } else {
                // When offline, nothing is sent and the loading view is never shown.
                showNoInternet(false);
            }
        }
    }

    /**
     * Turns an image-pick result into the shown picture and usersBitmap. A result that is not OK,
     * or any other request code, leaves the URI null, so nothing changes.
     */
    public void setCustomerImage(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri = null;
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == getActivity().RESULT_OK) {
                    selectedImageUri = data.getData();
                }
                break;
            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == getActivity().RESULT_OK) {
                    selectedImageUri = data.getData();
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        // Keep read access to the picked document (a pick may grant no write access)
                        getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
        }


        if (selectedImageUri != null) {
            // The photo's orientation is read from the URI so that the image can be rotated
            // upright before display.
            int orientation = appHelpers.getCameraPhotoOrientation(getContext(), selectedImageUri);
            try {

                // Document picks are loaded by Picasso at 500x500 and rotated. usersBitmap is
                // taken from imgBox only in onSuccess because the load is asynchronous; on error
                // it keeps its earlier value.
                if(requestCode == GALLERY_KITKAT_INTENT_CALLED){
                        Picasso.with(getContext())
                            .load(selectedImageUri)
                            .resize(500, 500)
                            .rotate(orientation)
                            .into(imgBox, new Callback() {
                                @Override
                                public void onSuccess() {
                                    usersBitmap = ((BitmapDrawable) imgBox.getDrawable()).getBitmap();
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    // GET_CONTENT picks are turned into a file path through the MediaStore DATA
                    // column; if the query returns null, the path stays empty.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    String picturePath = "";

                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }
                    // The path is loaded into imgBox at 200x200 and the bitmap is read back at
                    // once. If imgBox does not hold a BitmapDrawable, the cast fails and the catch
                    // below logs it.
                    imageLoader.DisplayImageOfline(picturePath, imgBox, true, true, 200, 200, 0);
                    usersBitmap = ((BitmapDrawable) imgBox.getDrawable()).getBitmap();
                }
                // After a pick, the button switches to the same label used when a stored image
                // exists.
                btnEditPic.setText(getResources().getString(R.string.menu_label_313));
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Formats the picked date with two-digit month and day, in the order the click handler parses.
     * For example, 1990, month index 2 and day 5 give "03/05/1990" for country "1" and
     * "05/03/1990" otherwise. Locale.ENGLISH keeps the digits ASCII.
     */
    private void btn_date_Select(int year,int month,int day) {
        int fMonth = month + 1;
        if(userData.country.equals("1")){
            dateBox.setText(String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        } else {
            dateBox.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" + String.format(Locale.ENGLISH, "%02d", fMonth) + "/" + year);
        }
    }

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void getJSON(int requestCode, String response) {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        // Server errors go to the base class handling.
        if (requestCode == SERVER_ERROR) super.getJSON(requestCode, response);
        // On a save reply, the session fields are rewritten from the form values, not from the
        // reply, so the next visit shows what was sent; only the image URL comes from the reply.
        if(requestCode == SAVE_PROFILE) {
            try {
                JSONObject jsMain = new JSONObject(response);
                // getString throws JSONException if img_url is absent; the catch then skips every
                // session update and the activity stays open.
                if(!jsMain.getString("img_url").isEmpty()) {
                    appHelpers.setSession("usr_image", jsMain.getString("img_url"), getContext());
                }

                appHelpers.setSession("usr_name", nameBox.getText().toString().trim(), getContext());
                appHelpers.setSession("usr_email", emailBox.getText().toString().trim(), getContext());
                appHelpers.setSession("usr_mobile_num", phoneBox.getText().toString().trim(), getContext());
                int gender = 0;
                if (maleButton.isChecked()) {
                    gender = 1;
                }
                if (femaleButton.isChecked()) {
                    gender = 2;
                }
                appHelpers.setSession("usr_gender", gender, getContext());
                appHelpers.setSession("usr_birth_day", !dateBox.getText().toString().trim().isEmpty() ? appHelpers.dateViewToServerSQL(dateBox.getText().toString().trim()) : "", getContext());

                // Sets FROM_EDIT_PROFILE as the activity's result code before the activity
                // finishes.
                getActivity().setResult(FROM_EDIT_PROFILE, null);
                Toast.makeText(getActivity(), getResources().getString(R.string.forms_saved), Toast.LENGTH_LONG).show();
                getActivity().finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after both success and a parse failure.
            super.getJSON(requestCode, response);
        }
    }

    @Override
    public void onClick(View v) {
        // The two buttons share this listener and are told apart by view id.
        if(v.getId() == R.id.btnEditPic){
            selectImage();
        }
        if(v.getId() == R.id.btnUpdateProfile){
            saveProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both image request codes are sent to setCustomerImage, which branches on the code again.
        switch (requestCode) {
            case PICK_IMAGE:
            case GALLERY_KITKAT_INTENT_CALLED:
                setCustomerImage(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Hands the picker's zero-based month on unchanged; btn_date_Select adds one for display.
        btn_date_Select(year,month,day);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Continues the pick that selectImage started; if permission is denied,
                    // nothing more happens.
                    openSelectFile();
                }
                return;
            }

        }
    }
}
