package com.biz.dataManagement;

/** A customer group of a business, and whether the customer at hand belongs to it. */
public class CustomerGroup {
    private String id = "";
    private boolean connected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
