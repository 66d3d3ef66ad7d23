/*
 * Holds one registration field's id, type, label, required flag and storage name, all as strings;
 * BizInfo's loader fills them from the server's field list.
 */
package com.biz.dataManagement;

/** One field of a business's customer registration form. */
public class BizRegistrationFieldsData {
    private String f_id = "";
    private String f_type = "";
    private String f_label = "";
    /**
     * Defaults to "0" until the loader sets the server's f_req string, which is stored as text and
     * never parsed here.
     */
    private String f_req = "0";
    private String f_db_name = "";

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

    public String getF_label() {
        return f_label;
    }

    public void setF_label(String f_label) {
        this.f_label = f_label;
    }

    public String getF_req() {
        return f_req;
    }

    public void setF_req(String f_req) {
        this.f_req = f_req;
    }

    public String getF_db_name() {
        return f_db_name;
    }

    public void setF_db_name(String f_db_name) {
        this.f_db_name = f_db_name;
    }
}
