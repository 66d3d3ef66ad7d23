/*
 * Holds a plan's name, its price and whether it is billed annually. The name and price stay null
 * until set, and annual starts false. The price is text, so 9.9 and 9.90 differ unless they are
 * parsed.
 */
package com.biz.dataManagement;

/**
 * A price plan of an app (getSettings).
 */
public class PTPlan {
    private String plan_name;
    private String plan_price;
    private boolean annual;

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_price() {
        return plan_price;
    }

    public void setPlan_price(String plan_price) {
        this.plan_price = plan_price;
    }

    public boolean is_annual() {
        return annual;
    }

    public void setAnnual(boolean annual) {
        this.annual = annual;
    }
}
