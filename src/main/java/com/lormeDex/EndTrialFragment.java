/*
 * Shows an end-of-trial screen with the app's icon and name and a single choose-plan button. The
 * toolbar and floating button are hidden on create and again on each resume, and the toolbar is
 * restored on pause, so the toolbar is hidden only while this screen is in front.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import ui.objects.RoundedCornersTransform;

public class EndTrialFragment extends extendAdminFragment  implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lines reach into the host activity's views before super.onCreate, so the fragment
        // must already be attached.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_end_trial, container,false);

        // Set before super.onCreateView so the flag is already in place while the superclass call
        // runs.
        preventTrialBanner = true;
        super.onCreateView(inflater,container,savedInstanceState);
        ((MyApp)getActivity()).setOuterFragmetUI();

        Picasso.with(getContext()).load(((MyApp)getActivity()).appData.getIconImageName()).transform(new RoundedCornersTransform(0.25f)).into( ((ImageView)view.findViewById(R.id.appIcon)) );
        ((TextView)view.findViewById(R.id.appName)).setText(((MyApp)getActivity()).appData.getName());

        Picasso.with(getContext()).load("file:///android_asset/graphics/trial_img.png").into(((ImageView)view.findViewById(R.id.mainImage)));


        view.findViewById(R.id.choosePlan).setOnClickListener(this);


        return view;
    }

    @Override
    public void onPause() {
        // Only the toolbar is restored here; the floating button stays hidden.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).hideOptionMenu();
        super.onPause();
    }

    @Override
    public void onResume() {
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId()==R.id.choosePlan) {
            // The analytics event is sent first, then the plans screen opens with false as its
            // second argument.
            appHelpers.analyticsEvent("activate_account", ((MyApp)getActivity()).appData.getAppId(),"User","End Trial");
            ((MyApp)getActivity()).openFragment("PlansFragment",false);
        }

    }


}
