/*
 * Holds one billing row as five text fields that stay null until set. The charge date and total
 * price are not parsed, so any formatting or arithmetic is left to the caller.
 */
package com.biz.dataManagement;

/**
 * One bill of an app's billing history (getSettings).
 */
public class PTBill {
    private String invoice_ref;
    private String charge_date;
    /**
     * Compared as text, 10 and 10.00 are different prices, so parse the value before comparing it
     * or adding totals.
     */
    private String total_price;
    private String payment_method;
    private String payment_status;

    public String getInvoice_ref() {
        return invoice_ref;
    }

    public void setInvoice_ref(String invoice_ref) {
        this.invoice_ref = invoice_ref;
    }

    public String getCharge_date() {
        return charge_date;
    }

    public void setCharge_date(String charge_date) {
        this.charge_date = charge_date;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }
}
