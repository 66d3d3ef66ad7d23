/*
 * Activity for business template "1". onCreate sets the template view, then on a worker thread
 * loads the business data with fillBizData, saves the business language code in the session, and,
 * when opened from a push other than types -1 and 10, handles the push. The integer that
 * fillBizData returns is posted to mainHandler, which on the main thread closes the progress bar
 * and then shows an error and finishes (0), builds the screen with the tab bar fragment (1), or
 * switches to another layout (2). The back key and Facebook activity results are passed on to
 * shared code.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout1 extends extendLayouts {
    /**
     * Created with the activity so the worker thread in onCreate can post to it; it runs on the
     * thread that created it.
     */
    private final mainHandler handler = new mainHandler(this);

    // Receives the result of fillBizData: 0 error, 1 fill the screen, 2 switch layout
    private static class mainHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive; if it
         * has been collected, the message is ignored.
         */
        private final WeakReference<Layout1> myClassWeakReference;

        public mainHandler(Layout1 myClassInstance) {
            myClassWeakReference = new WeakReference<Layout1>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout1 myClass = myClassWeakReference.get();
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
                    // Switches to the layout that the bundle b describes; fillBizData returns 2
                    // when this template is not the one to show.
                    myClass.changeLayout(myClass.b);
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("1");
            setContentView(R.layout.biz_template1);
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int response = fillBizData();
                    appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout1.this);
                    // frompush is null-checked but push_type is not, so push_type must be set
                    // whenever frompush is "1".
                    if (frompush != null && frompush.equals("1")) {
                        if (!push_type.equals("-1") && !push_type.equals("10")) {
                            getPush();
                        }
                    }
                    // The result is posted rather than acted on here, because the views may only
                    // be touched on the main thread.
                    handler.sendEmptyMessage(response);
                }
            });
            mThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // globalGoBack runs first and the key still goes to the superclass afterwards.
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        final TabBarButtons1 myFragmentButtons = new TabBarButtons1();
        // The tab bar fragment is placed into menuLayout, the container in biz_template1.
        executeFillScreen(myFragmentButtons, R.id.menuLayout);
        showBackToAdmin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results are forwarded so the SimpleFacebook session can finish its flow.
        SimpleFacebook.getInstance(Layout1.this).onActivityResult(requestCode, resultCode, data);
    }
}
