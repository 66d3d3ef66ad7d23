/*
 * A Serializable category node with an int id, a name and a list of child categories, so a whole
 * tree can be passed as one value.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryObject implements Serializable {
    private int id;
    private String name = "";
    /**
     * Starts as an empty list, so it is non-null unless a caller sets null.
     */
    private ArrayList<CategoryObject> subCategories = new ArrayList<CategoryObject>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CategoryObject> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryObject> subCategories) {
        this.subCategories = subCategories;
    }
}
