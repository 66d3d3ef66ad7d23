/*
 * Holds one customer's contact, address, date, picture, activity and messaging values, all as text
 * that starts empty, plus two flags that start false. Setters store what they are given with no
 * checks, so a phone number or date arrives in whatever form its source uses.
 */
package com.biz.dataManagement;

/** A business's customer, from the local tbl_Customers or the server's customer lists. */
public class PTCustomer {
    /**
     * cust_id is text even when it holds a number, so "07" and "7" are different ids.
     */
    private String cust_id = "";
    private String biz_id = "";
    private String cust_first_name = "";
    private String cust_email = "";
    private String cust_phone1 = "";
    private String cust_phone2 = "";
    private String cust_address = "";
    private String cust_city = "";
    private String cust_zip = "";
    private String cust_state = "";
    private String cust_country = "";
    private String cust_gender = "";
    /**
     * Birth and wedding dates are kept as unparsed text, and their format depends entirely on the
     * source that filled them.
     */
    private String cust_birth_date = "";
    private String cust_wedding_date = "";
    private String cust_pic = "";
    /**
     * cust_last_seen and cust_reg_date are text too, so sorting them as strings orders them by
     * character rather than by time unless the source uses a fixed-width format.
     */
    private String cust_last_seen = "";
    private String cust_reg_date = "";
    /**
     * new_messages is a count held as text. It starts empty rather than "0", so parse it with a
     * fallback before comparing it to zero.
     */
    private String new_messages = "";
    private String last_message_text = "";
    private String last_message_date = "";
    /**
     * cust_number is a separate value from cust_id, and setting one never changes the other.
     */
    private String cust_number = "";
    /**
     * valid_phone starts false, so a customer filled without this flag counts as having no valid
     * phone.
     */
    private boolean valid_phone;
    /**
     * group_connected starts false and is read back through isGroup_connected, the only boolean
     * getter here.
     */
    private boolean group_connected;

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public void setCust_first_name(String cust_first_name) {
        this.cust_first_name = cust_first_name;
    }

    public void setCust_email(String cust_email) {
        this.cust_email = cust_email;
    }

    public void setCust_phone1(String cust_phone1) {
        this.cust_phone1 = cust_phone1;
    }

    public void setCust_phone2(String cust_phone2) {
        this.cust_phone2 = cust_phone2;
    }

    public void setCust_address(String cust_address) {
        this.cust_address = cust_address;
    }

    public void setCust_city(String cust_city) {
        this.cust_city = cust_city;
    }

    public void setCust_zip(String cust_zip) {
        this.cust_zip = cust_zip;
    }

    public void setCust_state(String cust_state) {
        this.cust_state = cust_state;
    }

    public void setCust_country(String cust_country) {
        this.cust_country = cust_country;
    }

    public void setCust_gender(String cust_gender) {
        this.cust_gender = cust_gender;
    }

    public void setCust_birth_date(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public void setCust_wedding_date(String cust_wedding_date) {
        this.cust_wedding_date = cust_wedding_date;
    }

    public void setCust_pic(String cust_pic) {
        this.cust_pic = cust_pic;
    }

    public void setCust_last_seen(String cust_last_seen) {
        this.cust_last_seen = cust_last_seen;
    }

    public void setCust_reg_date(String cust_reg_date) {
        this.cust_reg_date = cust_reg_date;
    }

    public void setNew_messages(String new_messages) {
        this.new_messages = new_messages;
    }

    public void setLast_message_text(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public void setLast_message_date(String last_message_date) {
        this.last_message_date = last_message_date;
    }

    public void setCust_number(String cust_number) {
        this.cust_number = cust_number;
    }

    public String getCust_number() {
        return cust_number;
    }

    public void setValid_phone(boolean valid_phone) {
        this.valid_phone = valid_phone;
    }

    public void setGroup_connected(boolean group_connected) {
        this.group_connected = group_connected;
    }

    public boolean isGroup_connected() {
        return group_connected;
    }
}
