// Stand-in for Simple Facebook's Page (sign-in service, not rebuilt): a Facebook page of the signed-in user.
package com.sromku.simple.fb.entities;

public class Page {
    private final String id;
    private final String name;
    private final String category;

    public Page(String id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
