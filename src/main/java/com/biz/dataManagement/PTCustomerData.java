/*
 * Gathers the parts of one customer's card: a details object and seven arrays for history, groups,
 * rewards, coupons, meetings, orders and loyalty cards. Each setter keeps the very object it is
 * given, with no copy, so later edits to that JSONObject or JSONArray show through here. All
 * fields are null until set.
 */
package com.biz.dataManagement;

import org.json.JSONArray;
import org.json.JSONObject;

/** One customer's card as the server sends it (app_admin.php getCustomer). */
public class PTCustomerData {
    private JSONObject details;
    private JSONArray history;
    private JSONArray groups;
    private JSONArray rewards;
    private JSONArray coupons;
    private JSONArray meetings;
    private JSONArray orders;
    private JSONArray loyaltyCards;

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    public void setHistory(JSONArray history) {
        this.history = history;
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    public void setRewards(JSONArray rewards) {
        this.rewards = rewards;
    }

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    public void setMeetings(JSONArray meetings) {
        this.meetings = meetings;
    }

    public void setOrders(JSONArray orders) {
        this.orders = orders;
    }

    public void setLoyaltyCards(JSONArray loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }
}
