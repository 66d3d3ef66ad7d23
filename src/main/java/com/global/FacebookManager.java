/*
 * Holds static state shared across the app-creation screens: appObject collects the fields,
 * pagesArray holds the owner's pages, and completionHandler receives each login outcome.
 * setCompletionHandler must come before loginToFacebook, because both callback paths call the
 * handler. Control goes from login to onLogin, then, when withPages is set, through getPages and
 * its onComplete. Each path ends with handle(true).
 */
package com.global;

import android.app.Activity;

import com.biz.dataManagement.FacebookPageData;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Page;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPagesListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook side of creating an app: signs the owner in through Simple Facebook and lists the
 * owner's pages (pagesArray). appObject holds the new app's details, collected along the creation
 * steps, until devTools.appApi.create_app sends them.
 */
public class FacebookManager {

    /**
     * Shared by every screen. Each setter writes one key, and calling it again overwrites the
     * earlier value.
     */
    public static AppObject appObject = new AppObject();
    public static List<FacebookPageData> pagesArray = new ArrayList<>();
    /**
     * There is a single handler for all callers, so a later setCompletionHandler replaces the
     * earlier one.
     */
    private static OnResultListener completionHandler;

    public static void setCompletionHandler(OnResultListener handler) {
        completionHandler = handler;
    }

    /** Signs in; withPages fills pagesArray with the owner's pages first. The completion handler is told the outcome. */
    public static void loginToFacebook(Activity activity, final boolean withPages) {
        final SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(activity);
        simpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin() {
                // Without pages, success is reported as soon as the login completes.
                if (!withPages) {
                    completionHandler.handle(true);
                    return;
                }
                simpleFacebook.getPages(new OnPagesListener() {
                    @Override
                    public void onComplete(List<Page> pages) {
                        // A fresh list replaces the old one, so logging in again does not
                        // duplicate pages, and a reader holding the old list keeps its old
                        // content.
                        pagesArray = new ArrayList<>();
                        for (Page page : pages) {
                            pagesArray.add(new FacebookPageData(page.getId(), page.getName(), page.getCategory()));
                        }
                        completionHandler.handle(true);
                    }
                });
            }
        });
    }

    /** The new app's details, under the names the server reads. */
    public static class AppObject {
        /**
         * The field is final, but the object fills up through the setters below.
         */
        public final JSONObject data = new JSONObject();

        /**
         * The keys are constants and the values are strings, so the checked JSONException is
         * rethrown unchecked. A null value removes the key rather than storing null.
         */
        private void set(String key, String value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public void setEmailString(String value) {
            set("email", value);
        }

        public void setPasswordString(String value) {
            set("password", value);
        }

        public void setRegType(String value) {
            set("reg_type", value);
        }

        public void setSubcategoryId(String value) {
            set("subcategory_id", value);
        }

        public void setAppName(String value) {
            set("app_name", value);
        }

        public void setWebsiteUrl(String value) {
            set("website_url", value);
        }

        public void setSource(String value) {
            set("source", value);
        }

        public void setFacebookUserName(String value) {
            set("facebook_user_name", value);
        }

        public void setOwnerId(String value) {
            set("owner_id", value);
        }

        public void setFacebookEmail(String value) {
            set("facebook_email", value);
        }

        public void setFacebookId(String value) {
            set("facebook_id", value);
        }

        public void setPageId(String value) {
            set("page_id", value);
        }
    }
}
