/*
 * Holds one app feature's id, name and description as strings; MarketBizObject.setFeatures builds
 * these from JSON.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class Features implements Serializable {
    private String feature_id = "";
    private String feature_name = "";
    /**
     * setFeatures fills these with optString, which gives an empty string for a missing key, so
     * they stay non-null.
     */
    private String feature_description = "";

    public String getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    public String getFeature_name() {
        return feature_name;
    }

    public void setFeature_name(String feature_name) {
        this.feature_name = feature_name;
    }

    public String getFeature_description() {
        return feature_description;
    }

    public void setFeature_description(String feature_description) {
        this.feature_description = feature_description;
    }
}
