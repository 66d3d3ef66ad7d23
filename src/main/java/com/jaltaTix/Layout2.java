/*
 * Activity for business template "2", which has a side menu that slides in from the left over a
 * shadow layer. onCreate sets the template view and loads the business data with fillBizData on a
 * worker thread; it also stores the language code and handles a push launch unless its type is -1
 * or 10. The result code is posted to mainHandler, which on the main thread closes the progress
 * bar and then either shows an error and finishes (0), builds the screen (1), or switches layout
 * (2). btn_list_click opens the menu and closeMenu hides it, each with an animation.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout2 extends extendLayouts {
    /**
     * Runs on the main thread and receives fillBizData's result code from the worker thread
     * started in onCreate.
     */
    private final mainHandler handler = new mainHandler(this);

    // Receives the result of fillBizData: 0 error, 1 fill the screen, 2 switch layout
    private static class mainHandler extends Handler {
        /**
         * A weak reference so a queued message cannot keep a destroyed activity alive; a collected
         * activity makes the message a no-op.
         */
        private final WeakReference<Layout2> myClassWeakReference;

        public mainHandler(Layout2 myClassInstance) {
            myClassWeakReference = new WeakReference<Layout2>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout2 myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.closePB();
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    myClass.finish();
                }
                if (msg.what == 1) {
                    myClass.fillScreen();
                }
                if (msg.what == 2) {
                    // Result 2 means another template must be shown; the target comes from the
                    // bundle b.
                    myClass.changeLayout(myClass.b);
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("2");
        setContentView(R.layout.biz_template2);
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int response = fillBizData();
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout2.this);
                // push_type is only checked for the two excluded values and must not be null when
                // frompush is "1".
                if (frompush != null && frompush.equals("1")) {
                    if (!push_type.equals("-1") && !push_type.equals("10")) {
                        getPush();
                    }
                }
                // Only the result code crosses back to the main thread; all view work happens in
                // handleMessage.
                handler.sendEmptyMessage(response);
            }
        });
        mThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through globalGoBack first and then also reaches the default handling.
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        final TabBarButtons2 myFragmentButtons = new TabBarButtons2();
        // The tab bar fragment goes into menuLayout2, the same container that btn_list_click and
        // closeMenu slide in and out.
        executeFillScreen(myFragmentButtons, R.id.menuLayout2);
        showBackToAdmin();
    }

    /**
     * Named for use as a click handler; the shadow is shown before the menu so it sits behind the
     * sliding menu as the menu appears.
     */
    public void btn_list_click(View v) {
        final LinearLayout layout2Shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
        layout2Shadow.setVisibility(View.VISIBLE);
        final FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
        menu.setVisibility(View.VISIBLE);
        final Animation slideIN = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        menu.startAnimation(slideIN);
    }

    public void closeMenu() {
        final FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
        // Only animates when the menu is present and visible, so a second call while it is already
        // hidden does nothing.
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            final Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            slideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The menu and shadow are hidden only when the slide-out ends; hiding them
                    // earlier would cut the animation short.
                    menu.setVisibility(View.GONE);
                    final LinearLayout layout2Shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
                    layout2Shadow.setVisibility(View.GONE);
                }
            });
            menu.startAnimation(slideOut);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to SimpleFacebook so a Facebook login started here can complete.
        SimpleFacebook.getInstance(Layout2.this).onActivityResult(requestCode, resultCode, data);
    }
}
