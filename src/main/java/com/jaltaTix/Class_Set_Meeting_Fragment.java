/*
 * Shows the meetings that can be booked for one employee and lets the user book one of them.
 * onCreateView reads emp_id, meet_id and selected_dates from the fragment arguments and asks a
 * calendarManager to fetch the meetings. The list comes back through sendResponse with
 * RESPONSE_GET_MEETINGS, and searchAppointmentsDo then binds it to the RecyclerView. Clicking a
 * priced meeting puts it alone in the cart and opens the purchase popup; a result code of 6 from
 * that popup then books the remembered meeting on the server. Clicking a free meeting opens an
 * in-activity popup that calendarManager fills. The host activity is cast to extendLayouts
 * throughout, so the fragment only works inside such an activity.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapters.AppointmentRAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

public class Class_Set_Meeting_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, calendarManager.OnResponse {
    /**
     * Response codes compared in sendResponse against the response_type passed back by
     * calendarManager.
     */
    private static final int CLOSE_KEYBOARD = 2;
    private static final int CLOSE_SET_MEETING = 1;
    private static final int RESPONSE_GET_MEETINGS = 4;
    private TextView placesButtonChoose;
    private TextView placesLeftTB;
    private TextView placesLastLeft;
    private RecyclerView searchResultsList;
    PTCalendarClass classData;
    private ArrayList<PTMeetingObject> meetings;
    myImageLoader imageLoader;
    private int takenSlots;
    static final int SET_CLASSES_SESSION = 5;
    boolean expandable = true;
    AppointmentRAdapter adapter = null;
    /**
     * The paid meeting being bought, set on click and read in onActivityResult once the purchase
     * popup returns code 6.
     */
    private PTMeetingObject currentItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_meeting_full, container, false);
        mainLayout = view;
        myInflater = inflater;
        // Kept in the inherited field and handed to the adapter as its context.
        activity = (Activity) mainLayout.getContext();

        db = new dbUtils(getContext());

        // The top menu and app bar hidden here are shown again in onDetach.
        showNested(false);
        hideTopMenuButtons();
        hideAppBar();
        Bundle bundle = getArguments();
        String emp_id = bundle.getString("emp_id");
        String meet_id = bundle.getString("meet_id");
        String selected_dates = bundle.getString("selected_dates");

        calendarManager calM = new calendarManager(getActivity(), this);

        // The list arrives through sendResponse as RESPONSE_GET_MEETINGS, which builds the
        // adapter; until then the RecyclerView has none.
        calM.getMeetingsListFromServer(emp_id, meet_id, selected_dates);

        searchResultsList = (RecyclerView) mainLayout.findViewById(R.id.listBtnList);
        ColorDrawable back_swipe_color = new ColorDrawable(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The list sits inside the layout's own scrolling container, so its own nested scrolling
        // is turned off.
        searchResultsList.setNestedScrollingEnabled(false);
        return view;
    }

    private void searchAppointmentsDo() {
        // A fetch failure comes back as a list whose first meeting has employee id "error"; this
        // check needs the list to hold at least one element.
        if (meetings.get(0).getEmployeId().equals("error")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_49), Toast.LENGTH_LONG).show();
            ((extendLayouts) getActivity()).closePB();
        } else {
            adapter = new AppointmentRAdapter(activity, meetings, R.layout.appointment_selector, new AppointmentRAdapter.OnItemClickListener() {
                @Override public void onItemClick(PTMeetingObject item) {
                    // Paid meetings go through the purchase flow, free ones open the booking popup
                    if (item.getPrice() > 0) {
                        // With payments off for this business the user only gets a dialog and
                        // nothing is added to the cart.
                        if (!BizInfo.BizProperty.isAccept_payments()) {
                            appHelpers.installDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330), getActivity().getResources().getString(R.string.menu_label_9), "","askForMerchant");
                        } else {
                            // Kept so that onActivityResult knows which meeting to book once
                            // payment completes.
                            currentItem = item;
                            OrderObject orderObject = new OrderObject(getContext());
                            orderObject.fillProductMeeting(item);
                            // The cart is cleared after the order is filled and before the add, so
                            // it ends up holding only this meeting.
                            orderObject.clearCart();
                            orderObject.addToCart();
                            ((extendLayouts) getActivity()).updateCartIcon();
                            ((extendLayouts) getActivity()).restoreHeader = false;
                                Intent i = new Intent(getContext(), ActionPopUp.class);
                                Bundle b = new Bundle();
                                b.putString("Label", getResources().getString(R.string.menu_label_240));
                                b.putString("Layout", "purchase");
                                i.putExtras(b);
                                // Request code 1 is sent, but onActivityResult acts on the result
                                // code alone.
                                startActivityForResult(i, 1);
                                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        }
                    } else {
                        ((extendLayouts) getActivity()).openBlackPopup("");
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        // Inflated with attach set to true, so the details layout is added into
                        // popupData, which openBlackPopup has just shown.
                        LinearLayout meeting_popup = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_details, popupData, true);
                        calendarManager calM = new calendarManager(getActivity(), Class_Set_Meeting_Fragment.this);
                        calM.fillSetMeeting(meeting_popup, item);
                    }
                }
            }, new AppointmentRAdapter.OnItemLongClickListener() {
                // Long presses are accepted but do nothing.
                @Override public void onItemLongClick(PTMeetingObject item) {
                }
            });
            searchResultsList.setAdapter(adapter);
            // The layout manager is set after the adapter; both must be in place before the list
            // can draw.
            searchResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.notifyDataSetChanged();
            ((extendLayouts) getActivity()).closePB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showTopMenuButtons();
        showAppBar();
    }

    @Override
    public void getJSON(int result_type, String json) {
    }

    @Override
    public void sendResponse(int response_type, Object payload) {
        // For CLOSE_SET_MEETING the payload is an optional Boolean: null or false only closes the
        // popup, while true also navigates back.
        if (response_type == CLOSE_SET_MEETING) {
            boolean goBack = false;
            if (payload != null) {
                goBack = (boolean) payload;
            }
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before closing, since the popup may have had an input field
            // focused.
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ((extendLayouts) getActivity()).closePopUp();
            if (goBack) {
                ((extendLayouts) getActivity()).popupOpen = false;
                ((extendLayouts) getActivity()).globalGoBack(true);
            }
        }
        if (response_type == CLOSE_KEYBOARD) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (response_type == RESPONSE_GET_MEETINGS) {
            // Unchecked cast: RESPONSE_GET_MEETINGS must always carry an ArrayList of
            // PTMeetingObject.
            meetings = (ArrayList<PTMeetingObject>) payload;
            searchAppointmentsDo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 5 empties the cart without booking; code 6 refreshes the cart icon and books
        // currentItem on the server.
        if (resultCode == 5) {
            OrderObject orderObject = new OrderObject(getContext());
            orderObject.clearCart();
            ((extendLayouts) getActivity()).updateCartIcon();
        }
        if (resultCode == 6) {
            ((extendLayouts) getActivity()).updateCartIcon();
            calendarManager calM = new calendarManager(getActivity(), this);
            calM.setMeetingOnServer(currentItem, "");
        }
    }
}
