package com.biz.dataManagement;

/**
 * One entry of a form spinner: the id that is stored and the value that is shown.
 */
public class PTComboElement {
    private String id = "";
    private String value = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
