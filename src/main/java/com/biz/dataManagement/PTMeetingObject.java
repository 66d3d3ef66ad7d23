/*
 * Holds one bookable slot: the employee, the meeting id and type, the start and end times, and the
 * price. OrderObject keeps a list of these as the cart session, and getCartTotal adds up their
 * prices. Because it is Serializable, a slot can also travel in a Bundle.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/** A meeting slot with an employee (or a class date put in the cart as one). Times are Unix seconds as text. */
public class PTMeetingObject implements Serializable {
    private String employeId = "";
    private String employeName = "";
    private String employePic = "";
    private String meetingId = "";
    private String meetingTypeId = "";
    private String meetingTypeName = "";
    /**
     * The times start at "0" rather than empty, so parsing an unfilled slot gives 0 and does not
     * throw.
     */
    private String startTimeStamp = "0";
    private String endTimeStamp = "0";
    /**
     * The price starts at 0, so an unpriced slot adds nothing to getCartTotal; a cart holding 25.5
     * and 40 totals 65.5.
     */
    private double price;

    public String getEmployeId() {
        return employeId;
    }

    public void setEmployeId(String employeId) {
        this.employeId = employeId;
    }

    public String getEmployeName() {
        return employeName;
    }

    public void setEmployeName(String employeName) {
        this.employeName = employeName;
    }

    public void setEmployePic(String employePic) {
        this.employePic = employePic;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingTypeId() {
        return meetingTypeId;
    }

    public void setMeetingTypeId(String meetingTypeId) {
        this.meetingTypeId = meetingTypeId;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
