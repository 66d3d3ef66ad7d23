/*
 * Holds a market's title, its text and accent colours, and whether it is active. MarketHome starts
 * with one that carries only a default accent and replaces it with the parsed market reply. It
 * passes the object to other screens in a Bundle, which the Serializable interface allows.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class MarketObject implements Serializable {
    private String title;
    private String textColor;
    private String accentColor;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
