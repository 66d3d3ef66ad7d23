/*
 * Keeps each value of one app entry in its own field, with no logic beyond get and set. Counts,
 * revenue, trial days and status stay as the text they were given, while the client id, account id
 * and on-sale marker are ints. String fields stay null until they are set, so any unfilled getter
 * returns null, except current_plan_id. Serializable lets the whole object travel as an extra,
 * which holds because every field is a String, boolean or int.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One app of the logged-in owner, as the login reply lists it (passed between the admin screens as an extra).
 */
public class PTAppData implements Serializable {
    private String appId;
    private String name;
    private String firstModuleId;
    private String numberOfModules;
    private String viewType;
    private String appLayout;
    private String iconImageName;
    /**
     * installs, pushLeft and couponsLeft are text, so a caller that needs a number must parse
     * them, and Integer.parseInt throws NumberFormatException on null or on text such as 1,200.
     */
    private String installs;
    private String pushLeft;
    private String couponsLeft;
    private String biz_theme_name;
    /**
     * totalRevenue is text with no currency applied, and currency, symbol and symbolId are kept
     * apart from it.
     */
    private String totalRevenue;
    /**
     * owner is false until setOwner(true) is called, so an entry that never had it set reads as
     * not owned.
     */
    private boolean owner;
    private int client_id;
    private int accountId;
    private String currency;
    private String symbol;
    private String symbolId;
    /**
     * permissions is one string held as given, and nothing here splits or checks it.
     */
    private String permissions;
    private String biz_status;
    private String biz_trial_days;
    /**
     * biz_on_sale is an int and reads 0 when it has never been set.
     */
    private int biz_on_sale;
    // No reply field fills the current plan, so it stays "0" (no plan chosen).
    private String current_plan_id = "0";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstModuleId(String firstModuleId) {
        this.firstModuleId = firstModuleId;
    }

    public void setNumberOfModules(String numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setAppLayout(String appLayout) {
        this.appLayout = appLayout;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getPushLeft() {
        return pushLeft;
    }

    public void setPushLeft(String pushLeft) {
        this.pushLeft = pushLeft;
    }

    public String getCouponsLeft() {
        return couponsLeft;
    }

    public void setCouponsLeft(String couponsLeft) {
        this.couponsLeft = couponsLeft;
    }

    public void setBiz_theme_name(String biz_theme_name) {
        this.biz_theme_name = biz_theme_name;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getBiz_status() {
        return biz_status;
    }

    public void setBiz_status(String biz_status) {
        this.biz_status = biz_status;
    }

    public String getBiz_trial_days() {
        return biz_trial_days;
    }

    public void setBiz_trial_days(String biz_trial_days) {
        this.biz_trial_days = biz_trial_days;
    }

    public void setBiz_on_sale(int biz_on_sale) {
        this.biz_on_sale = biz_on_sale;
    }

    public String getCurrent_plan_id() {
        return current_plan_id;
    }
}
