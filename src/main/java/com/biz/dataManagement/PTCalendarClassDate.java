/*
 * Holds one dated session of a class: its ids, its name, the employee who runs it and its place
 * counts. Unlike PTCalendarClass it is not Serializable, so it cannot be put into a Bundle with
 * putSerializable.
 */
package com.biz.dataManagement;

/** One date of a class: when, with whom, and how many places are taken. Times are Unix seconds as text. */
public class PTCalendarClassDate {
    private String recordID = "";
    private String service_id = "";
    private String class_name = "";
    /**
     * date and both timestamps start at "0" rather than empty, so parsing an unset one gives 0
     * instead of throwing. To build a java.util.Date the seconds must be multiplied by 1000, so
     * "3600" becomes 3600000 ms.
     */
    private String date = "0";
    private String startTimeStamp = "0";
    private String endTimeStamp = "0";
    private String employee_id = "";
    private String employee_name = "";
    private String employee_pic = "";
    /**
     * taken_slots and placesLeft are set separately, and nothing here derives one from the other,
     * so a caller that changes one has to set the other too. For example, 12 places with 5 taken
     * gives placesLeft 7 only if the caller stores 7.
     */
    private int taken_slots;
    private int placesLeft;

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public int getTaken_slots() {
        return taken_slots;
    }

    public void setTaken_slots(int taken_slots) {
        this.taken_slots = taken_slots;
    }

    public int getPlacesLeft() {
        return placesLeft;
    }

    public void setPlacesLeft(int placesLeft) {
        this.placesLeft = placesLeft;
    }
}
