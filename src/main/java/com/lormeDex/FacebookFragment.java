/*
 * Lists the user's Facebook pages as selectable rows, one per entry in the static
 * FacebookManager.pagesArray, under a breadcrumb whose third step is highlighted. Choosing a row
 * writes that page's id and a "trial" registration type into the shared FacebookManager.appObject
 * and opens the creator screen, so later readers of appObject see the choice. The host activity is
 * cast to AdminPreview both for that navigation and to close a progress indicator once the rows
 * are built.
 */
package com.lormeDex;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.global.FacebookManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.DownloadImageTask;
import devTools.appHelpers;

import java.util.ArrayList;

public class FacebookFragment extends extendAdminFragment implements View.OnClickListener {

    ArrayList<SubCategoryData> categoryObjectsArray;
    BizGridAdapter adapter;
    LinearLayout containerView;

    PTAppData lastSelectedAppData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in inherited fields so fillFbData can inflate each row with the same inflater and
        // parent.
        myInflater = inflater;
        myViewGroup = container;

        view = inflater.inflate(R.layout.admin_preview_fb_fragment, container, false);
        super.onCreateView(inflater,container,savedInstanceState);

        int lightGray = ContextCompat.getColor(getContext(), R.color.market_light_gray_color);
        int darkBlue = ContextCompat.getColor(getContext(), R.color.adminBlueDark);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);

        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.crumb1)),   lightGray  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.crumb2)),   lightGray  );
        // Crumbs one and two are greyed and crumb three is dark blue, marking the third step as
        // current.
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.crumb3)),   darkBlue  );

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

        // The question block is shown and faded in 400 ms after creation; the runnable reads the
        // view field when it fires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                view.findViewById(R.id.whatTypeCategory).startAnimation(fadeInAnimation);
            }
        }, 400);

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into(((ImageView)view.findViewById(R.id.adminIcon)));
        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        containerView = (LinearLayout) view.findViewById(R.id.containerView);

        fillFbData();

        return view;
    }

    private void fillFbData ( ) {


        // Rows follow the order of pagesArray; an empty list adds no rows but still reaches
        // closePB below.
        for (int i = 0; i<FacebookManager.pagesArray.size();i++) {

            final FacebookPageData currentPageObj = FacebookManager.pagesArray.get(i);

            View fbPageLayout = myInflater.inflate(R.layout.admin_preview_fb_element, myViewGroup, false);

            // The picture URL is built from the page id and asks for a 100 by 100 image;
            // DownloadImageTask.execute then loads it into this row's image view.
            String fullURL = String.format("http://graph.facebook.com/%s/picture?width=100&height=100&type=normal&redirect=0", currentPageObj.getPageId());
            ImageView facebookPageImage = (ImageView) (fbPageLayout.findViewById(R.id.pageImage));
            new DownloadImageTask(facebookPageImage, true, 20).execute(fullURL);

            TextView pageNameText = (TextView) fbPageLayout.findViewById(R.id.pageNameText);
            pageNameText.setText(currentPageObj.getPageName());

            TextView categoryNameText = (TextView) fbPageLayout.findViewById(R.id.categoryNameText);
            categoryNameText.setText(String.format("%s: %s", getResources().getString(R.string.category), currentPageObj.getCategory()));

            TextView gradButton = (TextView) fbPageLayout.findViewById(R.id.gradButton);
            // The page object is stored as the button's tag and read back in onClick, so each
            // click acts on its own row's page.
            gradButton.setTag(currentPageObj);
            gradButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookPageData currentPageObj = (FacebookPageData) v.getTag();
                    // Both writes go to the static appObject, so a later click on another row
                    // overwrites the earlier choice.
                    FacebookManager.appObject.setPageId(currentPageObj.getPageId());
                    FacebookManager.appObject.setRegType("trial");

                    appHelpers.analyticsEvent("convert_facebook", "N/A","User","Click");
                    ((AdminPreview)getActivity()).openFragment("CreatorFragment",true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation );

                }
            });
            containerView.addView(fbPageLayout);
        }

        // Any exception from the cast or closePB is swallowed, so building the list finishes even
        // when the host is not an AdminPreview.
        try {
            ((AdminPreview)getActivity()).closePB();
        }
        catch (Exception e) {  }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The back arrow pops the activity's fragment back stack, returning to the previous step.
        if (v.getId()==R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }


}
