// Stand-in for AppRight (app monitoring service, not rebuilt): reports nothing.
package com.syrotor.appright;

import android.content.Context;

public class AppRight {
    public static void start(Context context, String token, LifeCyclePhase phase, boolean debug) {
    }
}
