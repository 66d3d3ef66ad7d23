package com.models;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTMeetingObject;
import com.jaltaTix.extendLayouts;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business's calendar on the server (user_class.php): class dates, meeting slots, and booking
 * them, with the booking popup. Its answers go to the screen's sendResponse:
 * CLOSE_POPUP (1) with a Boolean, true when the screen should go back (null: stay);
 * CLOSE_KEYBOARD (2); MEETINGS_LIST (4) with an ArrayList of PTMeetingObject, whose first item has
 * the employee id "error" when there is no free slot or the list could not be had;
 * CLASS_BOOKED (5) with the JSONObject {code, error} of the booking; and for
 * checkClassEvailble the caller's own code with the JSONObject {code, error} of the check.
 * A code "1" is a success; the errors are "no_place", "already_exist" and, when the server can't
 * be reached, "comunication_error".
 */
public class calendarManager implements apiClass.OnJsonComplete {

    public interface OnResponse {
        void sendResponse(int code, Object payload);
    }

    public static final int CLOSE_POPUP = 1;
    public static final int CLOSE_KEYBOARD = 2;
    public static final int MEETINGS_LIST = 4;
    public static final int CLASS_BOOKED = 5;
    private static final int GET_MEETINGS = 101;
    private static final int SET_MEETING = 102;

    private final Activity activity;
    private final OnResponse listener;
    /** The code of the call under way, for its answer when it fails. */
    private int pendingCode;

    public calendarManager(Activity activity, OnResponse listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The class's dates; an element that can't be read is skipped, and null gives none. */
    public static ArrayList<PTCalendarClassDate> getClassDatesFromJson(JSONArray data, PTCalendarClass classData) {
        ArrayList<PTCalendarClassDate> dates = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            try {
                JSONObject one = data.getJSONObject(i);
                PTCalendarClassDate date = new PTCalendarClassDate();
                date.setRecordID(one.getString("date_id"));
                date.setService_id(classData.getRecordID());
                date.setClass_name(classData.getClass_name());
                date.setDate(one.getString("date"));
                date.setStartTimeStamp(one.getString("start"));
                date.setEndTimeStamp(one.getString("end"));
                date.setEmployee_id(one.getString("employee_id"));
                date.setEmployee_name(one.getString("employee_name"));
                date.setEmployee_pic(one.optString("employee_pic"));
                date.setTaken_slots(one.getInt("taken_slots"));
                date.setPlacesLeft(one.getInt("places_left"));
                dates.add(date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dates;
    }

    private String url(String action, String params) {
        return String.format("%s/api/user_class.php?action=%s&bizid=%s%s", appHelpers.getSession("paptapUrl", activity),
                action, BizProperty.bizGeneralInfoData.getBiz_id(), params);
    }

    /** Calls the server; the answer (or, offline, the failure) comes back in getJSON under replyCode. */
    private void call(int replyCode, String url) {
        pendingCode = replyCode;
        if (appHelpers.isOnline(activity)) {
            new apiClass(replyCode, this, activity).execute(url, BizProperty.bizGeneralInfoData.getBiz_id());
        } else {
            failed(replyCode, activity.getResources().getString(R.string.no_internet));
        }
    }

    /** Whether the user can still book the date: the answer goes to replyCode. */
    public void checkClassEvailble(PTCalendarClassDate date, int replyCode) {
        call(replyCode, url("checkClassAvailable", "&dateId=" + date.getRecordID()));
    }

    /** Books the date with the user's note; the answer goes to CLASS_BOOKED. */
    public void setClassOnServer(PTCalendarClassDate date, String comment) {
        call(CLASS_BOOKED, url("setClass", String.format("&dateId=%s&comment=%s", date.getRecordID(), appHelpers.urlEncode(comment))));
    }

    /** The employee's free slots of the meeting type on the days (yyyy-MM-dd, comma separated), under the progress dialog. */
    public void getMeetingsListFromServer(String empId, String meetId, String selectedDates) {
        ((extendLayouts) activity).showPB(activity.getResources().getString(R.string.menu_label_234));
        call(GET_MEETINGS, url("getMeetings", String.format("&empId=%s&meetId=%s&dates=%s", empId, meetId, selectedDates)));
    }

    /** Books the meeting with the user's note; on success the screen is told to go back. */
    public void setMeetingOnServer(PTMeetingObject meeting, String comment) {
        call(SET_MEETING, url("setMeeting", String.format("&empId=%s&meetId=%s&start=%s&comment=%s", meeting.getEmployeId(),
                meeting.getMeetingTypeId(), meeting.getStartTimeStamp(), appHelpers.urlEncode(comment))));
    }

    /** The booking popup of a class date. */
    public void fillSetClass(LinearLayout popup, final PTCalendarClassDate date) {
        final EditText comment = fillPopup(popup, date.getClass_name(), date.getStartTimeStamp(), date.getEndTimeStamp(),
                date.getEmployee_name(), 0);
        popup.findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_KEYBOARD, null);
                setClassOnServer(date, comment.getText().toString().trim());
            }
        });
    }

    /** The booking popup of a meeting slot. */
    public void fillSetMeeting(LinearLayout popup, final PTMeetingObject meeting) {
        final EditText comment = fillPopup(popup, meeting.getMeetingTypeName(), meeting.getStartTimeStamp(),
                meeting.getEndTimeStamp(), meeting.getEmployeName(), meeting.getPrice());
        popup.findViewById(R.id.btnBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_KEYBOARD, null);
                setMeetingOnServer(meeting, comment.getText().toString().trim());
            }
        });
    }

    /** Fills app_details in the popup (cancel closes it); returns its note field. */
    private EditText fillPopup(LinearLayout popup, String name, String start, String end, String employee, double price) {
        ((TextView) popup.findViewById(R.id.txtTitle)).setText(name);
        ((TextView) popup.findViewById(R.id.txtWhen)).setText(String.format("%s, %s-%s",
                appHelpers.getDateFromTimestamp(Long.valueOf(start)), appHelpers.getTimeFromTimestamp(Long.valueOf(start)),
                appHelpers.getTimeFromTimestamp(Long.valueOf(end))));
        ((TextView) popup.findViewById(R.id.txtWith)).setText(String.format("%s: %s",
                activity.getResources().getString(R.string.menu_label_209), employee));
        TextView txtPrice = (TextView) popup.findViewById(R.id.txtPrice);
        txtPrice.setText(activity.getResources().getString(R.string.booking_price, price));
        txtPrice.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.btnBook, R.id.btnCancel}) {
            TextView button = (TextView) popup.findViewById(id);
            ((GradientDrawable) button.getBackground().mutate()).setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            button.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
        }
        popup.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendResponse(CLOSE_POPUP, null);
            }
        });
        return (EditText) popup.findViewById(R.id.editComment);
    }

    /** The answer of a call that failed (the message shows): the errors its caller expects. */
    private void failed(int replyCode, String message) {
        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), message, "error");
        answer(replyCode, "{\"code\":\"0\",\"error\":\"comunication_error\"}");
    }

    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == 0) {
            failed(pendingCode, activity.getResources().getString(R.string.comunication_error));
        } else {
            answer(requestCode, json);
        }
    }

    private void answer(int code, String json) {
        if (code == GET_MEETINGS) {
            listener.sendResponse(MEETINGS_LIST, getMeetingsFromJson(json));
            return;
        }
        JSONObject reply;
        try {
            reply = new JSONObject(json);
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        if (code == SET_MEETING) {
            boolean booked = reply.optString("code").equals("1");
            if (booked) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.menu_label_225), "ok");
            } else if (reply.optString("error").equals("no_place")) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.menu_label_221), "error");
            }
            listener.sendResponse(CLOSE_POPUP, booked ? Boolean.TRUE : null);
        } else {
            listener.sendResponse(code, reply);
        }
    }

    /** The slots of the reply; a single "error" item when there is none or the reply can't be read. */
    private static ArrayList<PTMeetingObject> getMeetingsFromJson(String json) {
        ArrayList<PTMeetingObject> slots = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            for (int i = 0; i < data.length(); i++) {
                JSONObject one = data.getJSONObject(i);
                PTMeetingObject slot = new PTMeetingObject();
                slot.setEmployeId(one.getString("employee_id"));
                slot.setEmployeName(one.getString("employee_name"));
                slot.setMeetingTypeId(one.getString("meet_id"));
                slot.setMeetingTypeName(one.getString("meet_name"));
                slot.setStartTimeStamp(one.getString("start"));
                slot.setEndTimeStamp(one.getString("end"));
                slot.setPrice(one.getDouble("price"));
                slots.add(slot);
            }
        } catch (JSONException e) {
            slots.clear();
        }
        if (slots.isEmpty()) {
            PTMeetingObject error = new PTMeetingObject();
            error.setEmployeId("error");
            slots.add(error);
        }
        return slots;
    }
}
