/*
 * Shows a timed progress screen while an app-creation request runs on a worker thread. A 50-second
 * CountDownTimer fills the progress bar and percentage and cycles through step notes with five
 * highlighted dots. Meanwhile the inherited registration fields are copied into the static
 * appObject and sent through appApi.create_app. The flags progressFinished and appCreated let
 * whichever side finishes second open FinishFragment; if the timer ends first, a progress
 * indicator is shown until the request returns. Failures go through mainHandler, which stops the
 * timer, re-enables back navigation and shows the error text.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.FacebookManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CreatorFragment extends extendAdminFragment implements View.OnClickListener {

    /**
     * Carries SERVER_ERROR from the worker thread to the main thread; it is created with the
     * fragment so it exists before the worker starts.
     */
    private mainHandler mainHandler = new mainHandler(this);

    private TextView stepNumber;
    private TextView stepHeader;
    private TextView stepDescription;
    private ImageView stepIcon;
    JSONObject responseData;
    private LinearLayout stepsWrapper;
    /**
     * Current step note; starts at 0 and is raised by the timer, reaching 5 by progress 80.
     */
    private int step = 0;
    private CountDownTimer timer;
    /**
     * Set by the timer's onFinish and read by the worker, so the request result knows whether the
     * bar already reached 100%.
     */
    private boolean progressFinished = false;
    /**
     * Set by the worker on success and read by onFinish; paired with progressFinished so
     * FinishFragment opens after both are done.
     */
    private boolean appCreated = false;
    BizGridAdapter adapter;
    private ProgressBar creatorProgressBar;
    private TextView percentage;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited view field, which clearPager and changeStep later search for the
        // dot images.
        view = inflater.inflate(R.layout.admin_preview_creator_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((AdminPreview) getActivity()).preventBack = true;

        stepNumber = (TextView) view.findViewById(R.id.stepNumber);
        stepHeader = (TextView) view.findViewById(R.id.stepHeader);
        stepDescription = (TextView) view.findViewById(R.id.stepDescription);
        stepIcon = (ImageView) view.findViewById(R.id.stepIcon);
        stepsWrapper = (LinearLayout) view.findViewById(R.id.stepsWrapper);

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // The steps panel is revealed with a fade-in 400 ms after the view is built, rather than
        // at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                stepsWrapper.setVisibility(View.VISIBLE);
                stepsWrapper.startAnimation(fadeInAnimation);
            }
        }, 400);
        Picasso.with(getContext()).load("file:///android_asset/graphics/step1.png").into(stepIcon);
        // Grays all five dots first, so the next line leaves only dot1 highlighted for step 1.
        clearPager();
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into((ImageView) view.findViewById(R.id.adminIcon));

        TextView bobileText = (TextView) view.findViewById(R.id.bobileText);

        bobileText.setTypeface(fontAvantGuard);
        creatorProgressBar = (ProgressBar) view.findViewById(R.id.creatorProgressBar);
        percentage = (TextView) view.findViewById(R.id.percentage);
        creatorProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_IN);
        // 50 seconds in 500 ms ticks gives 100 progress steps; a new step note every 20 ticks
        timer = new CountDownTimer(50000, 500) {
            public void onTick(long millisUntilFinished) {
                // Elapsed time divided by the tick length; e.g. 40000 ms left gives (50000 -
                // 40000) / 500 = 20. Integer division drops any remainder.
                int progress = (int) ((50000 - millisUntilFinished) / 500);
                creatorProgressBar.setProgress(progress);
                percentage.setText(String.format("%s%%", progress));
                // At progress 0 the step moves from 0 to 1, which is already on screen, so
                // changeStep runs only from step 2; at 20, 40, 60 and 80 it shows steps 2 to 5.
                if (progress % 20 == 0) {
                    step++;
                    if (step > 1) changeStep();
                }
            }

            public void onFinish() {
                creatorProgressBar.setProgress(100);
                percentage.setText(String.format("%s%%", (100)));
                progressFinished = true;
                // If the request already succeeded, the finish screen opens now; otherwise the
                // worker opens it when it sees progressFinished.
                if (appCreated) {
                    openFinishFragment();
                } else {
                    ((AdminPreview) getActivity()).showPB("");
                }
            }
        }.start();

        // The worker reads appObject, so every field must be set here before thread.start.
        FacebookManager.appObject.setEmailString(registerUser);
        FacebookManager.appObject.setPasswordString(registerPass);
        FacebookManager.appObject.setRegType(registerType);
        FacebookManager.appObject.setSubcategoryId(registerCategory);
        FacebookManager.appObject.setAppName(registerAppName);
        FacebookManager.appObject.setWebsiteUrl(registerWebsite);
        FacebookManager.appObject.setSource(registerSource);
        FacebookManager.appObject.setFacebookUserName(registerName);
        FacebookManager.appObject.setOwnerId(registerAdminID);

        // For login type "1" the registration email is also stored as the Facebook email, with an
        // empty Facebook id.
        if (loginType.equals("1")) {
            FacebookManager.appObject.setFacebookEmail(registerUser);
            FacebookManager.appObject.setFacebookId("");

        }
        // the worker may finish after the fragment is detached (a rotation), when getActivity() is null
        final AdminPreview activity = (AdminPreview) getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    responseData = appApi.create_app(FacebookManager.appObject, activity);

                    // Response codes "-1" and "-2" are treated as failures; any other code takes
                    // the success path.
                    if (!responseData.getString("responseCode").equals("-1") && !responseData.getString("responseCode").equals("-2")) {
                        // responseAppData comes as a JSON string inside the response and is parsed
                        // a second time.
                        JSONObject appData = new JSONObject(responseData.getString("responseAppData"));

                        String biz_id = appData.getString("biz_id");
                        // Saves the new biz_id in the session under "LastCreatedBizId", and in the
                        // inherited bizid field below.
                        appHelpers.setSession("LastCreatedBizId", biz_id, activity);

                        bizid = biz_id;

                        ownerid = appData.getString("owner_id");
                        createdAppData.setAppId(biz_id);
                        createdAppData.setNumberOfModules(appData.getString("biz_num_mod"));
                        createdAppData.setFirstModuleId(appData.getString("biz_first_id"));
                        createdAppData.setName(appData.getString("biz_short_name"));
                        createdAppData.setViewType(appData.getString("ms_view_type"));
                        createdAppData.setAppLayout(appData.getString("biz_layout"));
                        // appCreated is set before progressFinished is read, matching the timer's
                        // onFinish, which sets progressFinished before reading appCreated.
                        appCreated = true;
                        activity.closePB();
                        if (progressFinished) {
                            openFinishFragment();
                        }
                    } else {
                        // The server's own responseMessage becomes the text the handler shows.
                        apiError = responseData.getString("responseMessage");
                        mainHandler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    apiError = activity.getString(R.string.comunication_error);
                    mainHandler.sendEmptyMessage(SERVER_ERROR);
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        return view;
    }

    /**
     * Replaces this screen with FinishFragment using slide animations for entering, leaving and
     * going back.
     */
    private void openFinishFragment() {
        ((AdminPreview) getActivity()).openFragment("FinishFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
    }

    /**
     * Fades the panel out, changes its contents when the fade ends, then fades it back in, so the
     * swap happens while the panel is hidden.
     */
    private void changeStep() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        stepsWrapper.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // step is read when the fade ends, not when changeStep was called.
                clearPager();
                stepNumber.setText(String.valueOf(step));
                Picasso.with(getContext()).load(String.format("file:///android_asset/graphics/step%s.png", step)).into(stepIcon);

                // Only steps 2 to 5 have texts and dots; any other value would change only the
                // number and the icon.
                switch (step) {
                    case 2:
                        stepHeader.setText(getString(R.string.note_2_title));
                        stepDescription.setText(getString(R.string.note_2_text));
                        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 3:
                        stepHeader.setText(getString(R.string.note_3_title));
                        stepDescription.setText(getString(R.string.note_3_text));
                        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 4:
                        stepHeader.setText(getString(R.string.note_4_title));
                        stepDescription.setText(getString(R.string.note_4_text));
                        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 5:
                        stepHeader.setText(getString(R.string.note_5_title));
                        stepDescription.setText(getString(R.string.note_5_text));
                        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                }

                final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                stepsWrapper.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Resets all five dots to gray; callers then color the one for the current step.
     */
    private void clearPager() {
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops further ticks, so onTick and onFinish do not update views or open fragments after
        // detach.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Clicks are passed to the superclass.
        super.onClick(v);
    }


    /**
     * Static and holding only a weak reference, so a queued message does not keep the fragment
     * alive. Messages that arrive after the fragment is detached or gone are ignored.
     */
    private static class mainHandler extends Handler {
        /**
         * Weak reference to the owning fragment; it reads null once the fragment has been
         * collected.
         */
        private final WeakReference<CreatorFragment> myClassWeakReference;

        public mainHandler(CreatorFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            final CreatorFragment myClass = myClassWeakReference.get();
            // isAdded ensures getActivity returns an attached AdminPreview for the casts below.
            if (myClass != null && myClass.isAdded()) {
                if (msg.what == SERVER_ERROR) {
                    ((AdminPreview) myClass.getActivity()).preventBack = false;
                    // Cancelling the timer keeps onFinish from opening FinishFragment or showing
                    // the progress indicator after a failure.
                    myClass.timer.cancel();
                    ((AdminPreview) myClass.getActivity()).closePB();
                    // Shows the apiError text set by the worker as an error-style message in the
                    // activity's custom toast layout.
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
                }
                // The superclass is called only while the fragment is still added.
                super.handleMessage(msg);
            }
        }
    }
}
