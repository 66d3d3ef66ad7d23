// Server stand-in: user_class.php, the business app's calendar (class dates and meeting slots, and booking them).
package paptap.server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Actions (GET; the asker is the request's deviceid, its customer id in the business):
 *   getClassesDates bizid classId     -> [date] of the class, soonest first
 *   checkClassAvailable bizid dateId  -> {code "1"}, or {code "0", error "already_exist" (the asker has a place)
 *                                        | "no_place" (every place taken) | "no_date"}
 *   setClass bizid dateId comment     -> the same checks; on "1" the asker takes a place: {code "1", taken_slots}
 *   getMeetings bizid empId meetId dates (yyyy-MM-dd, comma separated)
 *                                     -> [slot]: the employee's free slots of that meeting type on those days,
 *                                        from work_from to work_to in steps of the type's length, none in the
 *                                        past or overlapping a booked meeting; {error} for no such employee/type
 *   setMeeting bizid empId meetId start comment -> {code "1"} and the slot is booked; {code "0", error
 *                                        "no_place"} when it is no longer free
 * Shapes:
 *   date: {date_id, class_id, class_name, date (the day's midnight), start, end (seconds), employee_id,
 *          employee_name, employee_pic, taken_slots, places_left}
 *   slot: {employee_id, employee_name, meet_id, meet_name, start, end (seconds), price}
 * Data: classes {class_id, biz_id, class_name, duration_min, total_positions, price}, class_dates {date_id,
 * class_id, days_ahead (from today), time HH:mm, employee_id, booked [customer ids]}, employees {employee_id,
 * biz_id, employee_name, employee_pic, work_from, work_to}, meeting_types {meet_id, biz_id, meet_name,
 * duration_min, price}, meetings {employee_id, meet_id, start, end, cust_id, comment}.
 */
public class UserClass extends PhpFile {

    static long seconds(LocalDate day, LocalTime time) {
        return day.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    public JSONArray getClassesDates(Request r) throws JSONException {
        JSONObject cls = db.row("classes", "class_id", r.param("classId"));
        JSONArray dates = new JSONArray();
        if (cls == null || !cls.optString("biz_id").equals(r.param("bizid")))
            return dates;
        List<JSONObject> rows = db.rows("class_dates", "class_id", cls.getString("class_id"));
        rows.sort((a, b) -> Long.compare(start(a), start(b)));
        for (JSONObject date : rows)
            dates.put(date(r, cls, date));
        return dates;
    }

    /** When the class date starts (Unix seconds). */
    static long start(JSONObject date) {
        return seconds(LocalDate.now().plusDays(date.optLong("days_ahead")), LocalTime.parse(date.optString("time")));
    }

    private JSONObject date(Request r, JSONObject cls, JSONObject date) throws JSONException {
        long start = start(date);
        JSONObject employee = db.row("employees", "employee_id", date.optString("employee_id"));
        int taken = date.getJSONArray("booked").length();
        return new JSONObject().put("date_id", date.getString("date_id")).put("class_id", cls.getString("class_id"))
                .put("class_name", cls.optString("class_name"))
                .put("date", String.valueOf(seconds(LocalDate.now().plusDays(date.optLong("days_ahead")), LocalTime.MIDNIGHT)))
                .put("start", String.valueOf(start))
                .put("end", String.valueOf(start + 60 * cls.optLong("duration_min")))
                .put("employee_id", employee.getString("employee_id"))
                .put("employee_name", employee.optString("employee_name"))
                .put("employee_pic", r.url(employee.optString("employee_pic")))
                .put("taken_slots", String.valueOf(taken))
                .put("places_left", String.valueOf(Math.max(0, cls.optInt("total_positions") - taken)));
    }

    public JSONObject checkClassAvailable(Request r) throws JSONException {
        JSONObject date = db.row("class_dates", "date_id", r.param("dateId"));
        String error = classError(r, date);
        return error == null ? new JSONObject().put("code", "1") : new JSONObject().put("code", "0").put("error", error);
    }

    /** Why the asker can't take a place on the date, or null when it can. */
    private String classError(Request r, JSONObject date) throws JSONException {
        JSONObject cls = date == null ? null : db.row("classes", "class_id", date.optString("class_id"));
        if (cls == null || !cls.optString("biz_id").equals(r.param("bizid")))
            return "no_date";
        JSONArray booked = date.getJSONArray("booked");
        for (int i = 0; i < booked.length(); i++)
            if (booked.getString(i).equals(r.device()))
                return "already_exist";
        return booked.length() >= cls.optInt("total_positions") ? "no_place" : null;
    }

    public JSONObject setClass(Request r) throws JSONException {
        JSONObject date = db.row("class_dates", "date_id", r.param("dateId"));
        String error = classError(r, date);
        if (error != null)
            return new JSONObject().put("code", "0").put("error", error);
        date.getJSONArray("booked").put(r.device());
        return new JSONObject().put("code", "1").put("taken_slots", String.valueOf(date.getJSONArray("booked").length()));
    }

    public Object getMeetings(Request r) throws JSONException {
        JSONObject employee = db.row("employees", "employee_id", r.param("empId"));
        JSONObject type = db.row("meeting_types", "meet_id", r.param("meetId"));
        if (employee == null || type == null || !employee.optString("biz_id").equals(r.param("bizid"))
                || !type.optString("biz_id").equals(r.param("bizid")))
            return new JSONObject().put("error", "no such employee or meeting type");
        long length = 60 * type.optLong("duration_min");
        long now = System.currentTimeMillis() / 1000;
        JSONArray slots = new JSONArray();
        for (String day : r.param("dates").split(",")) {
            if (day.trim().isEmpty())
                continue;
            LocalDate date = LocalDate.parse(day.trim());
            long end = seconds(date, LocalTime.parse(employee.optString("work_to")));
            for (long start = seconds(date, LocalTime.parse(employee.optString("work_from"))); start + length <= end; start += length)
                if (start > now && free(employee.getString("employee_id"), start, start + length))
                    slots.put(new JSONObject().put("employee_id", employee.getString("employee_id"))
                            .put("employee_name", employee.optString("employee_name"))
                            .put("meet_id", type.getString("meet_id")).put("meet_name", type.optString("meet_name"))
                            .put("start", String.valueOf(start)).put("end", String.valueOf(start + length))
                            .put("price", type.optString("price", "0")));
        }
        return slots;
    }

    private boolean free(String employeeId, long start, long end) throws JSONException {
        for (JSONObject meeting : db.rows("meetings", "employee_id", employeeId))
            if (start < meeting.getLong("end") && meeting.getLong("start") < end)
                return false;
        return true;
    }

    public JSONObject setMeeting(Request r) throws JSONException {
        JSONObject employee = db.row("employees", "employee_id", r.param("empId"));
        JSONObject type = db.row("meeting_types", "meet_id", r.param("meetId"));
        long start = Long.parseLong(r.param("start"));
        long end = type == null ? start : start + 60 * type.optLong("duration_min");
        if (employee == null || type == null || !employee.optString("biz_id").equals(r.param("bizid"))
                || start <= System.currentTimeMillis() / 1000 || !free(employee.getString("employee_id"), start, end))
            return new JSONObject().put("code", "0").put("error", "no_place");
        db.insert("meetings", new JSONObject().put("employee_id", employee.getString("employee_id"))
                .put("meet_id", type.getString("meet_id")).put("start", String.valueOf(start)).put("end", String.valueOf(end))
                .put("cust_id", r.device()).put("comment", r.param("comment")));
        return new JSONObject().put("code", "1");
    }
}
