/*
 * Shows one class's details and its list of bookable dates, and lets the user reserve a place on
 * one date. onCreateView reads the class from the "card_data" argument and calls startCard.
 * startCard fills the header, the duration and a collapsible description, then requests the dates
 * from the server. getJSON passes the returned array to fillDates, which inflates one card per
 * date, each with a choose button. A tap stores the chosen date and its views in fields and asks
 * calendarManager to check availability; sendResponse then opens a booking popup for free classes,
 * or fills the cart and opens the purchase screen for paid ones, and later updates the stored
 * place-count views after a successful booking.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server JSON through getJSON and calendarManager results through sendResponse, and both
 * callbacks route their work by an integer request code.
 */
public class Class_Info_Fragment extends extendBaseFragment
        implements apiClass.OnJsonComplete, calendarManager.OnResponse {

    /**
     * CLOSE_SET_MEETING serves two roles: it is the sendResponse code that hides the keyboard and
     * closes the popup, and it is the request code used when the purchase activity is started.
     */
    private static final int CLOSE_SET_MEETING = 1;
    private static final int CLOSE_KEYBOARD = 2;
    /**
     * CHECK_CLASSES_SESSION tags availability checks for paid classes and
     * CHECK_CLASSES_FREE_SESSION tags checks for free ones; each code leads to its own branch in
     * sendResponse.
     */
    private static final int CHECK_CLASSES_SESSION = 19;
    private static final int CHECK_CLASSES_FREE_SESSION = 20;
    /**
     * sendResponse handles this code as the result of a booking request, and on success it updates
     * the place counts of the last tapped date.
     */
    static final int SET_CLASSES_SESSION = 5;

    PTCalendarClass classData;
    myImageLoader imageLoader;

    /**
     * Shared by the layout listener and the see-more button: true means the description is shown
     * in full, false means it is clamped to four lines.
     */
    boolean expandable = true;
    /**
     * clickedCard and the three view fields below refer to the date card whose choose button was
     * tapped last, so that later asynchronous callbacks update that card; each new tap overwrites
     * them.
     */
    private PTCalendarClassDate clickedCard;
    private TextView placesLeftTB;
    /**
     * Copied from the tapped card on each tap and incremented after each successful booking, so
     * the remaining places can be recomputed without reloading.
     */
    private int takenSlots;
    private TextView placesLastLeft;
    private TextView placesButtonChoose;
    private PTMeetingObject currentItem = null;


    /**
     * The fields mainLayout, myInflater, activity and db are set before startCard runs because
     * startCard reads mainLayout and activity; the arguments must carry a PTCalendarClass under
     * "card_data", since startCard uses classData at once.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_class_full, container, false);
        mainLayout = view;
        myInflater = inflater;
        activity = (Activity) view.getContext();
        db = new dbUtils(getContext());
        // Hides the nested view, the top menu buttons and the app bar for this screen; onDetach
        // shows the top menu buttons and the app bar again.
        showNested(false);
        hideTopMenuButtons();
        hideAppBar();
        classData = (PTCalendarClass) getArguments().getSerializable("card_data");
        startCard();
        return view;
    }


    /**
     * Fills the static views first and then starts the network request for dates; the dates arrive
     * later through getJSON, so the date list is empty until then.
     */
    public void startCard() {
        imageLoader = new myImageLoader(activity);
        // The two replaceAll calls turn backslash-escaped quotes back into plain quotes; for
        // example \' becomes ' and \" becomes ". The same unescaping is applied to the header and
        // to the description below.
        setMainLabel(String.format("%s", classData.getClass_name().replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"")));
        TextView cardHeader = mainLayout.findViewById(R.id.cardHeader);
        TextView durationLabel = mainLayout.findViewById(R.id.durationLabel);
        TextView durationText = mainLayout.findViewById(R.id.durationText);
        TextView descriptionLabel = mainLayout.findViewById(R.id.descriptionLabel);
        TextView descriptionText = mainLayout.findViewById(R.id.descriptionText);
        TextView btnSeeMore = mainLayout.findViewById(R.id.btnSeeMore);
        TextView datesHeader = mainLayout.findViewById(R.id.datesHeader);


        LinearLayout layout = mainLayout.findViewById(R.id.main_transparent);
        ScrollView view = mainLayout.findViewById(R.id.main_scroll);

        cardHeader.setText(classData.getClass_name().
                replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        cardHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        durationLabel.setText(getResources().getString(R.string.menu_label_444));
        durationLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

        // The duration must have at least three colon-separated parts (days:hours:minutes), and
        // any part equal to "0" is left out; for example "0:1:30" becomes "1 " plus the hours
        // label plus " 30 " plus the minutes label.
        String[] durationParts = classData.getClass_duration().split(":");
        String days = durationParts[0].equals("0") ? "" : String.format("%s %s ",
                durationParts[0], getResources().getString(R.string.menu_label_381));
        String hours = durationParts[1].equals("0") ? "" : String.
                format("%s %s ", durationParts[1], getResources().getString(R.string.menu_label_446));
        String minutes = durationParts[2].equals("0") ? "" : String.
                format("%s %s", durationParts[2], getResources().getString(R.string.menu_label_447));

        durationText.setText(String.format("%s%s%s", days, hours, minutes));
        durationText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        descriptionLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        descriptionText.setText(classData.getClass_description().
                replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        descriptionText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        btnSeeMore.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));


        // A one-shot layout listener. On the first layout the real line count is known, so a
        // description longer than four lines is clamped to four by a zero-length animation and the
        // see-more button is made visible. expandable is cleared even when the text has four lines
        // or fewer, and in that case the button stays hidden. The listener removes itself so later
        // layouts do not clamp the text again.
        descriptionText.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (expandable) {
                            expandable = false;
                            if (descriptionText.getLineCount() > 4) {
                                btnSeeMore.setVisibility(View.VISIBLE);
                                ObjectAnimator.ofInt(descriptionText, "maxLines", 4).setDuration(0).start();
                            }
                        }
                        descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // Toggles between the full text (maxLines 999) and four lines with a 100 ms animation, and
        // swaps the button label each time.
        btnSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandable == false) {
                    expandable = true;
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText,
                            "maxLines", 999);
                    animation.setDuration(100).start();
                    btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
                } else {
                    expandable = false;
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
                    animation.setDuration(100).start();
                    btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                }
            }
        });


        datesHeader.setText(getResources().getString(R.string.menu_label_448));
        datesHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

        // When the device is offline, the progress bar is closed and an error message is shown, so
        // no dates are ever loaded in this case.
        if (appHelpers.isOnline(getContext())) {
            ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.menu_label_234));
            apiClass api;
            // Request code 3 is the only code that getJSON accepts before it calls fillDates.
            api = new apiClass(3, this, getContext());
            // The URL is built from the stored base URL, the getClassesDates action, the business
            // id and this class's record id.
            String apiURL = String.format("%s/api/user_class.php?action=%s&bizid=%s&classId=%s",
                    appHelpers.getSession("paptapUrl", getContext()),
                    "getClassesDates", BizProperty.bizGeneralInfoData.getBiz_id(),
                    classData.getRecordID());
            api.execute(apiURL, BizProperty.bizGeneralInfoData.getBiz_id());
        } else {
            ((extendLayouts) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Converts the JSON array into date objects through calendarManager and appends one inflated
     * card per date to datesWrapper. The progress bar is closed afterwards in every case,
     * including an empty list.
     */
    private void fillDates(JSONArray data) {
        ArrayList<PTCalendarClassDate> classArray = calendarManager.
                getClassDatesFromJson(data, classData);
        LinearLayout datesWrapper = mainLayout.findViewById(R.id.datesWrapper);

        if (classArray.size() > 0) {
            for (final PTCalendarClassDate card : classArray) {
                final View view = myInflater.inflate(R.layout.class_date_selector, datesWrapper, false);
                TextView txtDateFrom = view.findViewById(R.id.txtDateFrom);
                TextView txtPlacesName = view.findViewById(R.id.txtPlacesName);
                final TextView txtWith = view.findViewById(R.id.txtWith);
                TextView txtWithContent = view.findViewById(R.id.txtWithContent);
                TextView txtName = view.findViewById(R.id.txtName);
                TextView txtAddress = view.findViewById(R.id.txtAddress);
                TextView txtAddressContent = view.findViewById(R.id.txtAddressContent);
                ImageView employeePic = view.findViewById(R.id.employeePic);
                final TextView btn_choose = view.findViewById(R.id.btn_choose);
                final TextView LastLeft = view.findViewById(R.id.LastLeft);
                TextView txtDateLabel = view.findViewById(R.id.txtDateLabel);
                LinearLayout employeBorder = view.findViewById(R.id.employeBorder);
                CardView card_view = view.findViewById(R.id.card_view);

                txtDateLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
                txtDateLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
                txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
                txtWith.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
                txtWithContent.setText(card.getEmployee_name());
                txtWithContent.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
                txtName.setText(String.format("%s:", getResources().getString(R.string.menu_label_449)));
                txtName.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

                // The date and the timestamps are strings parsed with Long.valueOf, so they must
                // be numeric.
                String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(card.getDate()));
                String dStartTime = appHelpers.getTimeFromTimestamp(Long.valueOf(card.getStartTimeStamp()));
                String dEndTime = appHelpers.getTimeFromTimestamp(Long.valueOf(card.getEndTimeStamp()));

                // Shown as "date, start-end".
                txtDateFrom.setText(String.format("%s, %s-%s", dDate, dStartTime, dEndTime));
                txtDateFrom.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

                card_view.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
                // The text first shows the card's own placesLeft value, while the checks below
                // work from the class's total positions minus the slots taken on this date.
                txtPlacesName.setText(String.format("%s %s", card.getPlacesLeft(),
                        getResources().getString(R.string.menu_label_450)));
                txtPlacesName.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

                // Example: with 20 total positions and 17 taken, placesLeft is 3, so the
                // last-places notice appears with #number# replaced by 3. With 20 or more taken,
                // the full-class branch hides both the notice and the choose button and replaces
                // the count text.
                int placesLeft = classData.getClass_total_positions() - card.getTaken_slots();
                if (placesLeft <= 5) {
                    LastLeft.setVisibility(View.VISIBLE);
                    LastLeft.setText(getResources().getString(R.string.menu_label_451).
                            replace("#number#", String.valueOf(placesLeft)));
                }
                if (placesLeft <= 0) {
                    LastLeft.setVisibility(View.GONE);
                    btn_choose.setVisibility(View.GONE);
                    txtPlacesName.setText(getResources().getString(R.string.menu_label_454));
                }

                // An empty picture path falls back to the avatar drawable, and any loader
                // exception is only logged, so one bad image does not stop the rest of the list
                // from being built.
                try {
                    if (!card.getEmployee_pic().isEmpty())
                        imageLoader.DisplayImage(card.getEmployee_pic(),
                                activity, employeePic, String.format("bizImages/%s",
                                        BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                    else
                        employeePic.setImageResource(R.drawable.avatar);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("error", e.getMessage());
                }

                // Tints the border drawable with the translucent theme colour using SRC_IN, which
                // keeps the drawable's shape and replaces its colour.
                employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizProperty.
                        themeObject.getBiz_theme_color2()),
                        PorterDuff.Mode.SRC_IN);

                btn_choose.setText(getResources().getString(R.string.menu_label_152));
                btn_choose.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
                // The order of the tag list (the date, the places text, the last-places notice) is
                // the order in which onClick reads the items back by index 0, 1 and 2.
                final ArrayList<Object> tags = new ArrayList<>();
                tags.add(card);
                tags.add(txtPlacesName);
                tags.add(LastLeft);
                btn_choose.setTag(tags);
                // Saves the tapped card's data and views into fields so the asynchronous callbacks
                // update this card. A class with a positive price requires the business to accept
                // payments; otherwise a dialog is shown and no availability check is made. A free
                // class is checked with the free-session code instead.
                btn_choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Object> tags = (ArrayList<Object>) v.getTag();
                        calendarManager calM = new calendarManager(getActivity(), Class_Info_Fragment.this);
                        clickedCard = (PTCalendarClassDate) tags.get(0);
                        placesLeftTB = (TextView) tags.get(1);
                        placesLastLeft = (TextView) tags.get(2);
                        placesButtonChoose = (TextView) v;
                        // takenSlots restarts from this card's own count on each tap, so the
                        // counts of different dates do not mix.
                        takenSlots = clickedCard.getTaken_slots();
                        if (classData.getService_price() > 0) {
                            if (!BizProperty.
                                    isAccept_payments()) {
                                appHelpers.installDialog(getContext(), false, getActivity().getResources()
                                        .getString(R.string.menu_label_330), getActivity().getResources().
                                        getString(R.string.menu_label_9), "", "askForMerchant");
                            } else {
                                calM.checkClassEvailble(clickedCard, CHECK_CLASSES_SESSION);
                            }
                        } else {
                            calM.checkClassEvailble(clickedCard, CHECK_CLASSES_FREE_SESSION);
                        }
                    }
                });
                datesWrapper.addView(view);
            }
        }
        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows again the top menu buttons and the app bar that onCreateView hid.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();
        showAppBar();
    }

    /**
     * Only request 3 is handled; that is the dates request started by startCard.
     */
    @Override
    public void getJSON(int requestApi, String json) {
        if (requestApi == 3) {
            JSONArray jsMain = null;
            try {
                jsMain = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillDates(jsMain);
        }

    }

    /**
     * Dispatches on the request code. The codes are checked with independent if statements, but
     * since each constant has a distinct value, only one branch runs per call.
     */
    @Override
    public void sendResponse(int from, Object object) {
        // Hides the soft keyboard for this view's window and closes the popup.
        if (from == CLOSE_SET_MEETING) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            ((extendLayouts) getActivity()).closePopUp();
        }
        if (from == CLOSE_KEYBOARD) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The result of a booking. The popup is closed first, whatever the outcome. A code of "1"
        // means success: takenSlots goes up by one and the stored views are updated. Example: with
        // 20 total positions and takenSlots at 18, it becomes 19 and one place is left, so the
        // notice shows 1; when the next booking brings it to 0, the choose button is hidden.
        if (from == SET_CLASSES_SESSION) {
            ((extendLayouts) getActivity()).closePopUp();
            JSONObject jSonObject = (JSONObject) object;
            try {
                String code = jSonObject.getString("code");
                if (code.equals("1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                    takenSlots++;
                    int positionsLeft = classData.getClass_total_positions() - takenSlots;
                    placesLeftTB.setText(String.format("%s %s", positionsLeft,
                            getResources().getString(R.string.menu_label_450)));
                    if (positionsLeft <= 5) {
                        placesLastLeft.setVisibility(View.VISIBLE);
                        placesLastLeft.setText(getResources().getString(R.string.menu_label_451).
                                replace("#number#", String.valueOf(positionsLeft)));
                    }
                    // At zero places left, the last-places notice and the choose button are hidden
                    // and the count text is replaced by the full-class label.
                    if (positionsLeft == 0) {
                        placesLastLeft.setVisibility(View.GONE);
                        placesButtonChoose.setVisibility(View.GONE);
                        placesLeftTB.setText(getResources().getString(R.string.menu_label_454));
                    }
                } else {
                    // The error values no_place and already_exist each show their own message, and
                    // any other value shows nothing; a missing "error" key raises a JSONException,
                    // which is caught below.
                    if (jSonObject.getString("error").equals("no_place"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);
                    if (jSonObject.getString("error").equals("already_exist"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The free class is available: a black popup is opened and app_details is inflated into
        // popupData, and calendarManager then fills that layout for the clicked date.
        if (from == CHECK_CLASSES_FREE_SESSION) {
            JSONObject jSonObject = (JSONObject) object;
            try {
                String code = jSonObject.getString("code");
                if (code.equals("1")) {
                    ((extendLayouts) getActivity()).openBlackPopup("");
                    LinearLayout popupData = getActivity().findViewById(R.id.popupData);
                    LinearLayout meeting_popup = (LinearLayout) LayoutInflater.from(getContext()).
                            inflate(R.layout.app_details, popupData, true);
                    calendarManager calM = new calendarManager(getActivity(), this);
                    calM.fillSetClass(meeting_popup, clickedCard);
                } else {
                    if (jSonObject.getString("error").equals("no_place"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);
                    if (jSonObject.getString("error").equals("already_exist"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The paid class is available: a meeting item is built from the clicked date and the
        // class, the item is put into the cart, and the purchase screen is opened.
        if (from == CHECK_CLASSES_SESSION) {

            JSONObject jSonObject = (JSONObject) object;
            try {
                String code = jSonObject.getString("code");
                if (code.equals("1")) {
                    currentItem = new PTMeetingObject();
                    currentItem.setEmployeName(clickedCard.getEmployee_name());
                    // The service id is used both as the meeting id and as the meeting type id.
                    currentItem.setMeetingId(clickedCard.getService_id());
                    currentItem.setMeetingTypeName(clickedCard.getClass_name());
                    currentItem.setStartTimeStamp(clickedCard.getStartTimeStamp());
                    currentItem.setEndTimeStamp(clickedCard.getEndTimeStamp());
                    currentItem.setEmployeId(clickedCard.getEmployee_id());
                    currentItem.setMeetingTypeId(clickedCard.getService_id());
                    // The picture and the price are taken from classData, not from the date card.
                    currentItem.setEmployePic(classData.getEmployee_pic());
                    currentItem.setPrice(classData.getService_price());


                    OrderObject obj = new OrderObject(getContext());
                    obj.fillProductMeeting(currentItem);
                    obj.clearCart();
                    obj.addToCart();
                    ((extendLayouts) getActivity()).updateCartIcon();
                    ((extendLayouts) getActivity()).restoreHeader = false;
                    // ActionPopUp is opened with a label and the "purchase" layout, and its result
                    // returns to onActivityResult.
                    Intent i = new Intent(getContext(), ActionPopUp.class);
                    Bundle b = new Bundle();
                    b.putString("Label", getResources().getString(R.string.menu_label_240));
                    b.putString("Layout", "purchase");
                    i.putExtras(b);
                    startActivityForResult(i, CLOSE_SET_MEETING);
                    // Slides the new screen up from the bottom while the current screen stays in
                    // place.
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                } else {
                    if (jSonObject.getString("error").equals("no_place"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_221), "error", false);
                    if (jSonObject.getString("error").equals("already_exist"))
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.menu_label_453), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Acts on resultCode alone and ignores requestCode. A result of 5 empties the cart and
     * refreshes the cart icon. A result of 6 refreshes the icon and asks calendarManager to book
     * the last clicked date on the server.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 5) {
            OrderObject obj = new OrderObject(getContext());
            obj.clearCart();
            ((extendLayouts) getActivity()).updateCartIcon();
        }
        if (resultCode == 6) {
            ((extendLayouts) getActivity()).updateCartIcon();
            calendarManager calM = new calendarManager(getActivity(), this);
            calM.setClassOnServer(clickedCard, "");
        }

    }


}
