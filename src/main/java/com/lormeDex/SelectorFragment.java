/*
 * Shows an admin setup step that offers two ways forward: import from a Facebook page, or skip and
 * create the app by hand. Building the view colors the breadcrumb icons so the third one stands
 * out, then fades in the category block and, once that finishes, the Facebook section. Every click
 * hides the keyboard, runs its own branch and is then passed to the superclass. A static nested
 * Handler holds the fragment weakly and reports server errors that arrive as messages.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.OnResultListener;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.SwipeDetector;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class SelectorFragment extends extendAdminFragment implements View.OnClickListener {
    String adminExist;
    PTAppData appData;
    RelativeLayout fbWrapper;
    EditText websiteURL;
    EditText appName;
    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    private float lastX;
    private ViewFlipper viewFlipper;
    SwipeDetector tourSwipper;
    /**
     * Built with this fragment, but the handler keeps only a weak reference, so queued messages do
     * not keep a destroyed fragment in memory.
     */
    private mainHandler handler = new mainHandler(this);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before the superclass call, and that same
        // view is returned at the end.
        view = inflater.inflate(R.layout.admin_preview_selector_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Gets the SimpleFacebook instance with the hosting activity before any click can start a
        // Facebook login.
        SimpleFacebook.getInstance(getActivity());
        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.adminGrabFBButton).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);
        fbWrapper = (RelativeLayout) view.findViewById(R.id.fbWrapper);


        // The first two crumbs are gray and the third is dark blue, marking this screen's place in
        // the flow.
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb1),
                ContextCompat.getColor(getContext(),R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb2),
                ContextCompat.getColor(getContext(),R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb3),
                ContextCompat.getColor(getContext(), R.color.adminBlueDark));



        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        Handler animHandler = new Handler();



        // After 400 ms the category block is made visible and faded in. Its listener is attached
        // further down, which is still in time because the runnable only runs later on the main
        // thread.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                view.findViewById(R.id.whatTypeCategory).startAnimation(fadeInAnimation);
            }
        },400);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // A separate animation instance is loaded for the wrapper. Reusing the outer one
                // would carry this listener and fire it again when the wrapper's fade ended.
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.fadein);
                fbWrapper.setVisibility(View.VISIBLE);
                fbWrapper.startAnimation(fadeInAnimation);
            }
        });

        // Picasso reads the icon from the app's bundled assets through the android_asset file URI.
        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        // Runs for every click, including ones handled only by the superclass.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        // The ids are distinct, so at most one of these independent checks matches.
        if (v.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if(v.getId() == R.id.adminGrabFBButton){
            registerType = "trial";
            // The completion handler must be registered before loginToFacebook is called below,
            // because it receives the login result.
            FacebookManager.setCompletionHandler(new OnResultListener() {
                @Override
                public void handle(boolean success) {
                    if(success){
                        // Routes by page count: with 0 pages an error toast is shown, with 1 that
                        // page is chosen and the creator opens, and with 2 or more the Facebook
                        // screen opens so the user can pick one.
                        if (FacebookManager.pagesArray.size() == 0) {
                            appHelpers.mess(getActivity(),
                                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.no_fb_pages),"error", false);
                        }
                        else if (FacebookManager.pagesArray.size() == 1) {
                            // With exactly one page, its id is copied onto the shared app object
                            // before the creator screen opens.
                            FacebookPageData selectedPage = FacebookManager.pagesArray.get(0);

                            // Setup the app object
                            FacebookManager.appObject.setPageId(selectedPage.getPageId());

                            appHelpers.analyticsEvent("convert_facebook","N/A","User","Click");
                            ((AdminPreview)getActivity()).openFragment("CreatorFragment", true,
                                    R.anim.slide_in_left_animation,R.anim.slide_out_right_animation,
                                    R.anim.slide_in_right_animation,R.anim.slide_out_left_animation);


                        }
                        else {
                            ((AdminPreview)getActivity()).openFragment("FacebookFragment", true,
                                    R.anim.slide_in_left_animation,R.anim.slide_out_right_animation,
                                    R.anim.slide_in_right_animation,R.anim.slide_out_left_animation);

                        }

                    }else{
                        ((AdminPreview) getActivity()).logoutFromFB();
                        // On failure the Facebook session is logged out first, so the next attempt
                        // starts without it, and then the alert is shown.
                        showAlert(getResources().getString(R.string.facebook_wrong_user));
                    }
                }
            });

            FacebookManager.loginToFacebook(getActivity(),true);

        }

        if(v.getId() == R.id.btn_save_form) {
            // Skipping import marks the app as saved locally; both paths use the trial register
            // type.
            savedLocal = true;
            registerType = "trial";
            appHelpers.analyticsEvent("skip_convert","N/A","User","Click");
            ((AdminPreview)getActivity()).openFragment("CreatorFragment", true,
                R.anim.slide_in_left_animation,R.anim.slide_out_right_animation,
                R.anim.slide_in_right_animation,R.anim.slide_out_left_animation);

        }

        // Called after the local branches, so the superclass sees the click once this class has
        // acted on it.
        super.onClick(v);

    }

    private static class mainHandler extends Handler {
        private final WeakReference<SelectorFragment> myClassWeakReference;

        public mainHandler(SelectorFragment myClassInstance) {
            myClassWeakReference = new WeakReference<SelectorFragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {

            SelectorFragment myClass = myClassWeakReference.get();
            // If the fragment has been collected, the message is dropped, including the superclass
            // call.
            if (myClass != null) {

                // On a server error the activity's progress indicator is closed and the fragment's
                // apiError text is shown as an error toast. A good response does nothing here.
                if (msg.what == SERVER_ERROR) {
                    ((AdminPreview)myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.getActivity(),
                            (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError,"error");
                } else if (msg.what == SERVER_GOOD_RESPONSE) {

                }


                super.handleMessage(msg);
            }
        }
    }
}
