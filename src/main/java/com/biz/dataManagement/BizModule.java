package com.biz.dataManagement;

/** One module of a business app (a button of its menu) and the view type of its first screen. */
public class BizModule {
    private String mod_id = "";
    private String mod_name = "";
    private String view_type = "";

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }

    public String getMod_name() {
        return mod_name;
    }

    public void setMod_name(String mod_name) {
        this.mod_name = mod_name;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }
}
