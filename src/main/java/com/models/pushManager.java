package com.models;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltaTix.Layout1;

/** Pushes that reach the business app. */
public class pushManager {

    /**
     * A chat push (push_type "10") opens the business straight away with the push's extras (the
     * template moves itself to the business's own layout) and answers true; any other start
     * answers false.
     */
    public static boolean startPushChat(Bundle extras, Activity activity) {
        if (extras == null || !"1".equals(extras.getString("frompush")) || !"10".equals(extras.getString("push_type"))) {
            return false;
        }
        Intent i = new Intent(activity, Layout1.class);
        i.putExtras(extras);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
        return true;
    }
}
