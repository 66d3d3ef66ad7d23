/*
 * Activity for business template "3", whose menu lives in a SlideHolder drawer. onCreate sets the
 * template view and starts a worker thread that loads the business data with fillBizData, saves
 * the language code, handles a push launch unless its type is -1 or 10, and posts the result to
 * mainHandler. On the main thread the handler closes the progress bar and shows an error and
 * finishes (0), builds the screen (1), or switches layout (2). Building the screen also hooks the
 * drawer so a shadow layer shows while it is open.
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
import android.widget.LinearLayout;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout3 extends extendLayouts {
    private final mainHandler handler = new mainHandler(this);
    // Receives the result of fillBizData: 0 error, 1 fill the screen, 2 switch layout
    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a message is pending; the message
         * is then dropped.
         */
        private final WeakReference<Layout3> myClassWeakReference;

        public mainHandler(Layout3 myClassInstance) {
            myClassWeakReference = new WeakReference<Layout3>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout3 myClass = myClassWeakReference.get();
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
                    // Result 2 hands control to changeLayout with bundle b, which leaves this
                    // template.
                    myClass.changeLayout(myClass.b);
                }
                super.handleMessage(msg);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fillMainBundle("3");
        setContentView(R.layout.biz_template3);
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int response = fillBizData();
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout3.this);
                // frompush may be null, but push_type is dereferenced without a check once
                // frompush is "1".
                if (frompush != null && frompush.equals("1")) {
                    if (!push_type.equals("-1") && !push_type.equals("10")) {
                        getPush();
                    }
                }
                handler.sendEmptyMessage(response);
            }
        });
        // Data loading runs off the main thread; the screen is built only when the handler
        // receives result 1.
        mThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled by globalGoBack and is then also passed to the superclass.
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        final TabBarButtons3 myFragmentButtons = new TabBarButtons3();
        // The tab bar fragment is placed in menuLayout3, the panel that mSlideHolder slides.
        executeFillScreen(myFragmentButtons, R.id.menuLayout3);
        showBackToAdmin();
        // mSlideHolder must already be set when the screen is built; the listener makes the shadow
        // follow the drawer, visible when it opens and gone when it closes.
        mSlideHolder.setOnSlideListener(new SlideHolder.OnSlideListener() {



            @Override
            public void onSlideCompleted(boolean isOpened) {
                if (isOpened) {
                    final LinearLayout layout3Shadow = (LinearLayout) findViewById(R.id.layout3Shadow);
                    layout3Shadow.setVisibility(View.VISIBLE);
                } else {
                    final LinearLayout layout3Shadow = (LinearLayout) findViewById(R.id.layout3Shadow);
                    layout3Shadow.setVisibility(View.GONE);
                }
            }
        });
    }

    public void btn_list_click(View v) {
        // Toggling opens a closed drawer and closes an open one; the shadow updates when the slide
        // completes.
        mSlideHolder.toggle();
    }

    public void closeMenu() {
        mSlideHolder.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to SimpleFacebook so a Facebook login started from this activity
        // can complete.
        SimpleFacebook.getInstance(Layout3.this).onActivityResult(requestCode, resultCode, data);
    }
}
