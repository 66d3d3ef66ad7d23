/*
 * Holds a sub-category id and name as text, both null until set. It is not Serializable, so it
 * cannot go into a Bundle with putSerializable.
 */
package com.biz.dataManagement;

/**
 * A business sub-category (get_subs.php).
 */
public class SubCategoryData {
    private String subCatId;
    private String subCatName;

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }
}
