/*
 * Holds one class of a calendar. Its text fields start empty, its price and place count start at
 * zero, and it keeps a picture reference. Because it is Serializable, it can travel whole in a
 * Bundle.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/** A class of the business's calendar (the "card_data" its details screen opens with). */
public class PTCalendarClass implements Serializable {
    private String recordID = "";
    private String class_name = "";
    /** "days:hours:minutes" */
    private String class_duration = "0:0:0";
    private String class_description = "";
    /**
     * A double price accumulates binary error, so adding 0.1 and 0.2 gives 0.30000000000000004;
     * round before showing a sum.
     */
    private double service_price;
    /**
     * The total number of places in the class. It is 0 until set, and nothing here keeps it at or
     * above the places taken on any date.
     */
    private int class_total_positions;
    private String employee_pic = "";

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(String class_duration) {
        this.class_duration = class_duration;
    }

    public String getClass_description() {
        return class_description;
    }

    public void setClass_description(String class_description) {
        this.class_description = class_description;
    }

    public double getService_price() {
        return service_price;
    }

    public void setService_price(double service_price) {
        this.service_price = service_price;
    }

    public int getClass_total_positions() {
        return class_total_positions;
    }

    public void setClass_total_positions(int class_total_positions) {
        this.class_total_positions = class_total_positions;
    }

    public String getEmployee_pic() {
        return employee_pic;
    }

    public void setEmployee_pic(String employee_pic) {
        this.employee_pic = employee_pic;
    }
}
