/*
 * Holds one push notification. It carries the message, header and send and open times, the sending
 * business's id, layout, view, icon, name and sub-category, and the type, external id, level,
 * module id and view it points to. Text fields start empty, both ids start at 0 and pushInServer
 * starts false, and setters store values without checks. It is not Serializable, so it cannot be
 * put into a Bundle with putSerializable.
 */
package com.biz.dataManagement;

public class PTNotificationObject {
    /**
     * pushBizId is an int while the business ids in MarketDealObject are text, so passing it on
     * needs String.valueOf, which turns 42 into "42".
     */
    private int pushBizId;
    private String pushBizLayout = "";
    private String pushBizView = "";
    private String pushBizIcon = "";
    private String pushBizName = "";
    private String pushBizSubCategory = "";
    /**
     * pushId is 0 until set, so a 0 cannot tell an unset notification from one whose id really is
     * 0.
     */
    private int pushId;
    private String message = "";
    /**
     * openTime starts empty, so an empty value is the only sign here that no open time was
     * recorded.
     */
    private String openTime = "";
    private String sendTime = "";
    private String header = "";
    /**
     * pushInServer stays false until setPushInServer(true) is called.
     */
    private boolean pushInServer;
    /**
     * type, external_id, level, mod_id and open_view are text that must be compared by content, so
     * callers need equals rather than ==.
     */
    private String type = "";
    private String external_id = "";
    private String level = "";
    private String mod_id = "";
    private String open_view = "";

    public int getPushBizId() {
        return pushBizId;
    }

    public void setPushBizId(int pushBizId) {
        this.pushBizId = pushBizId;
    }

    public String getPushBizLayout() {
        return pushBizLayout;
    }

    public void setPushBizLayout(String pushBizLayout) {
        this.pushBizLayout = pushBizLayout;
    }

    public String getPushBizView() {
        return pushBizView;
    }

    public void setPushBizView(String pushBizView) {
        this.pushBizView = pushBizView;
    }

    public String getPushBizIcon() {
        return pushBizIcon;
    }

    public void setPushBizIcon(String pushBizIcon) {
        this.pushBizIcon = pushBizIcon;
    }

    public String getPushBizName() {
        return pushBizName;
    }

    public void setPushBizName(String pushBizName) {
        this.pushBizName = pushBizName;
    }

    public String getPushBizSubCategory() {
        return pushBizSubCategory;
    }

    public void setPushBizSubCategory(String pushBizSubCategory) {
        this.pushBizSubCategory = pushBizSubCategory;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setPushInServer(boolean pushInServer) {
        this.pushInServer = pushInServer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }

    public String getOpen_view() {
        return open_view;
    }

    public void setOpen_view(String open_view) {
        this.open_view = open_view;
    }
}
