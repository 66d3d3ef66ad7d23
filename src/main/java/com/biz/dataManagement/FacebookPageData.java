package com.biz.dataManagement;

/**
 * One of the owner's Facebook pages, offered for import when an app is created.
 */
public class FacebookPageData {
    private final String pageId;
    private final String pageName;
    private final String category;

    public FacebookPageData(String pageId, String pageName, String category) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.category = category;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getCategory() {
        return category;
    }
}
