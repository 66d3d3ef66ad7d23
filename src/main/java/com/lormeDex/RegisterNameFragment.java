/*
 * Asks for the new app's name on an animated screen. After a 400 ms delay it loads the background
 * asset into both the activity's container and this view's image, hides this view's copy, and
 * fades in a prompt. When the prompt finishes fading in, the name field fades in too. Save needs a
 * non-blank name, which it stores in registerAppName before opening CategoryFragment with slide
 * animations. Leaving via the back arrow or doBack makes the local background image visible again.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.appHelpers;

public class RegisterNameFragment extends extendAdminFragment implements View.OnClickListener, OnBackPressedListener {

    static int SINGLE_APP_RESULT = 3;
    PTAppData appData;
    BizGridAdapter adapter;
    EditText appName;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_reg_name_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // This same instance is started on the prompt inside the delayed task. Its listener is
        // attached below, before the delay ends, so the listener fires when the prompt finishes
        // fading in.
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Stops if the fragment is no longer attached when the delay ends, since the task
                // calls getActivity and uses the view.
                if (!isAdded()) {
                    return;
                }
                Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Puts the background on the activity's whole fragment container, so it
                        // stays visible once this view's own image is hidden below.
                        RelativeLayout fragmentContainer = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
                        fragmentContainer.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

                Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        view.findViewById(R.id.regBackgroundImage).setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

                // Hides the local copy while the container shows the background.
                // showBackgroundImage makes it visible again before leaving.
                view.findViewById(R.id.regBackgroundImage).setVisibility(View.GONE);
                view.findViewById(R.id.pleaseFillName).setVisibility(View.VISIBLE);
                view.findViewById(R.id.pleaseFillName).startAnimation(fadeInAnimation);


            }
        }, 400);
        appName = (EditText) view.findViewById(R.id.appName);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Uses a fresh animation without a listener for the name field. Restarting the
                // shared instance would fire this same listener again when it ended.
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

                appName.setVisibility(View.VISIBLE);
                appName.startAnimation(fadeInAnimation);

            }
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });


        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);

        ImageView regBackgroundImage = (ImageView) view.findViewById(R.id.regBackgroundImage);
        int statusBarHeight = appHelpers.getStatusBarHeight(getActivity());

        // Moves the image up by the status bar height. For example, a status bar of 72 px moves an
        // image at y 0 to y -72.
        regBackgroundImage.setY(regBackgroundImage.getY() - statusBarHeight);

        return view;
    }

    private void showBackgroundImage() {
        view.findViewById(R.id.regBackgroundImage).setVisibility(View.VISIBLE);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.adminBackArrow) {

            // Pops this screen when the back stack holds more than one entry. Otherwise it
            // finishes the activity.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                showBackgroundImage();
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
        if (v.getId() == R.id.btn_save_form) {
            savedLocal = true;
            if (appHelpers.isNullOrEmpty(appName.getText().toString().trim())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            } else {
                // Stores the trimmed name, so surrounding spaces are never saved. A name made only
                // of spaces has already been rejected above.
                registerAppName = appName.getText().toString().trim();
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
                appHelpers.analyticsEvent("appe_name_next", "N/A", "User", "Click");
                ((AdminPreview) getActivity()).openFragment("CategoryFragment", true,
                        R.anim.slide_in_left_animation, R.anim.slide_out_right_animation,
                        R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);

            }
        }

        super.onClick(v);

    }

    /**
     * Makes the background image visible again when the activity reports a back press.
     */
    @Override
    public void doBack() {
        showBackgroundImage();
    }
}
