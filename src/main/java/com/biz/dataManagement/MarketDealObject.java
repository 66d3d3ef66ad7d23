/*
 * Holds one market deal and the business that offers it as sixteen text fields, each starting as
 * an empty string so that an unfilled field reads back as "" rather than null. When a deal is
 * tapped, MarketHome's deals row reads the business values and the deal values from the item and
 * copies them into a MarketBizObject, which opens that business at the deal. The object itself
 * does no checking or conversion of what it is given.
 */
package com.biz.dataManagement;

public class MarketDealObject {
    /**
     * biz_id, biz_short_name and biz_icon go unchanged into the MarketBizObject that MarketHome
     * builds on a tap, so whatever the deal reply puts here is what the opened business gets.
     */
    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";
    /**
     * MarketHome turns this into the action by prefixing open_, so a deal type of coupon becomes
     * the action open_coupon, and an empty type gives just open_.
     */
    private String dealType = "";
    /**
     * Passed on as the action id of the opened business, while dealTitle becomes its action title.
     */
    private String dealId = "";
    private String dealTitle = "";
    private String dealImage = "";
    private String programType = "";
    private String dealDiscountType = "";
    private String biz_first_id = "";
    /**
     * ms_view_type and biz_layout are copied to the MarketBizObject as they are and decide nothing
     * inside this class.
     */
    private String ms_view_type = "";
    private String biz_layout = "";
    private String deal_view = "";
    /**
     * mod_id and deal_view become the action module id and the action deal view of the opened
     * business.
     */
    private String mod_id = "";

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBiz_short_name() {
        return biz_short_name;
    }

    public void setBiz_short_name(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBiz_icon() {
        return biz_icon;
    }

    public void setBiz_icon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public String getDealImage() {
        return dealImage;
    }

    public void setDealImage(String dealImage) {
        this.dealImage = dealImage;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getDealDiscountType() {
        return dealDiscountType;
    }

    public void setDealDiscountType(String dealDiscountType) {
        this.dealDiscountType = dealDiscountType;
    }

    public void setBiz_first_id(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    public String getMs_view_type() {
        return ms_view_type;
    }

    public void setMs_view_type(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }

    public String getBiz_layout() {
        return biz_layout;
    }

    public void setBiz_layout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getDeal_view() {
        return deal_view;
    }

    public void setDeal_view(String deal_view) {
        this.deal_view = deal_view;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }
}
