/*
 * Lets the user pick one business sub-category from a server-loaded list that a search box
 * filters, before moving on to SelectorFragment. onCreateView sets up the views and, after 400 ms,
 * fades in the prompt. When that fade ends, the search box fades in and the rows are either drawn
 * from categoryObjectsArray if it is already loaded or requested through apiClass, whose reply
 * comes back in getJSON. getJSON parses the rows into SubCategoryData and calls fillCategoryData,
 * which rebuilds the rows that match the filter. Tapping a row stores its id in registerCategory
 * and highlights it, and the save button moves on only when registerCategory is non-empty.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends extendAdminFragment implements View.OnClickListener,apiClass.OnJsonComplete{
    
    PTAppData lastSelectedAppData;
    /**
     * Null until the first reply arrives; after that it holds the parsed list, possibly empty, so
     * a later fade-end redraws from it instead of calling the server again.
     */
    ArrayList<SubCategoryData> categoryObjectsArray;
    LinearLayout containerView;
    EditText searchCategory;
    RelativeLayout searchTextWrapper;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept because fillCategoryData inflates rows later, long after onCreateView has returned.
        myInflater = inflater;
        myViewGroup = container;

        view = inflater.inflate(R.layout.admin_preview_category_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);

        searchCategory = (EditText) view.findViewById(R.id.searchCategory);
        searchTextWrapper = (RelativeLayout) view.findViewById(R.id.searchTextWrapper);
        // No category counts as chosen until the user taps a row.
        registerCategory = "";


        appHelpers.changePngColor(((ImageView) view.findViewById(R.id.crumb1)), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        appHelpers.changePngColor(((ImageView) view.findViewById(R.id.crumb2)), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        appHelpers.changePngColor(((ImageView) view.findViewById(R.id.searchIcon)), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        searchCategory.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_IN);

        containerView = (LinearLayout) view.findViewById(R.id.containerView);

        // The listener set below chains the steps: the prompt fades in after 400 ms, and the
        // search box and the category load start only when that fade has finished.
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                view.findViewById(R.id.whatTypeCategory).startAnimation(fadeInAnimation);
            }
        }, 400);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                searchTextWrapper.setVisibility(View.VISIBLE);
                searchTextWrapper.startAnimation(fadeInAnimation);


                if (categoryObjectsArray != null) {
                    fillCategoryData("");
                } else {
                    if (appHelpers.isOnline(getContext())) {

                        apiClass api = new apiClass(GET_CATEGORY_LIST, CategoryFragment.this, getContext());
                        // The reply is delivered to getJSON with GET_CATEGORY_LIST as its request
                        // code.
                        String apiURL = String.format("%s/api/get_subs.php?1=1", appHelpers.getSession("paptapUrl", getContext()));
                        api.execute(new String[]{apiURL, null});
                    } else {
                        // When offline, only an error message appears; the list stays unloaded and
                        // nothing here retries.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }

                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into(((ImageView) view.findViewById(R.id.adminIcon)));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        searchCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The filter is lowercased here and each name is lowercased in fillCategoryData,
                // so matching ignores case; typing "Caf" gives "caf", which matches "Cafe". Every
                // keystroke rebuilds the whole list.
                fillCategoryData(editable.toString().toLowerCase());
            }
        });


        // Pans the window for the keyboard while this screen is up; onDetach and the save path
        // switch back to resize with the keyboard hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    private void fillCategoryData(String filter){

        // A rebuild removes every row and clears registerCategory, so typing after a selection
        // drops the choice and the user must tap a row again.
        containerView.removeAllViews();
        registerCategory = "";

        if (categoryObjectsArray != null){

           for(int i=0;i<categoryObjectsArray.size();i++) {

                final SubCategoryData currentCategoryObj = categoryObjectsArray.get(i);

                // An empty filter keeps every row; otherwise a row stays only if its lowercased
                // name contains the filter as a substring.
                if (filter.isEmpty() || (!filter.isEmpty() && currentCategoryObj.getSubCatName().toLowerCase().contains(filter))) {

                    View categoryLayout = myInflater.inflate(R.layout.admin_preview_category_element, myViewGroup, false);
                    categoryLayout.setTag(currentCategoryObj);
                    TextView catNameText = (TextView) categoryLayout.findViewById(R.id.categoryNameText);
                    catNameText.setText(currentCategoryObj.getSubCatName());

                    // The click handler reads the category from the row's tag, which was set just
                    // above, so each row reports its own category.
                    categoryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SubCategoryData currentCategoryObj = (SubCategoryData) v.getTag();
                            registerCategory = currentCategoryObj.getSubCatId();
                            // All rows are reset before the tapped one is coloured, so at most one
                            // row is highlighted at a time.
                            unmarkSelectedCat();
                            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                            ((TextView) v.findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    });
                    containerView.addView(categoryLayout);
                }
            }
        }

        // The empty-state view shows whenever no row was added, whether nothing matches the
        // filter, the server returned no rows, or parsing failed.
        if (containerView.getChildCount() == 0){
            view.findViewById(R.id.noCategory).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.noCategory).setVisibility(View.GONE);
        }
        // closePB runs at the end of every fill, and any exception from it, including a failed
        // cast of the host activity, is ignored.
        try{
            ((AdminPreview)getActivity()).closePB();
        }catch(Exception e){

        }
    }

    /**
     * Resets every row to a transparent background and black text, ignoring any exception.
     */
    private void unmarkSelectedCat() {

        try{
            for(int i=0;i<containerView.getChildCount();i++) {


                    containerView.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    ((TextView) containerView.getChildAt(i).findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                }
        }catch(Exception e){

        }
    }
    @Override
    public void onDetach() {
        // Restores the resize-with-hidden-keyboard mode that replaced panning in onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onDetach();
    }

    @Override
    public void onClick(View view){
        if (view.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (view.getId() == R.id.btn_save_form) {
            // savedLocal is set on every save tap, whether or not a category was chosen.
            savedLocal = true;

            // An empty registerCategory means no row has been tapped since the last rebuild, so an
            // error message shows and the screen stays.
            if (registerCategory.isEmpty()){
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_165), "error");
            }else{
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), this.view.getWindowToken());
                appHelpers.analyticsEvent("business_type_next","N/A","User","Click");
                ((AdminPreview)getActivity()).openFragment("SelectorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
            }
        }

        // Runs after both id checks, for every click this fragment handles.
        super.onClick(view);

    }

    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == GET_CATEGORY_LIST){
            ArrayList<SubCategoryData> categoriesList = new ArrayList<SubCategoryData>();
            // An empty reply, "0" or "Not Found" (ignoring case) is treated as no data and leaves
            // the list empty.
            if (!json.equals("") && !json.equalsIgnoreCase("0") && !json.equalsIgnoreCase("Not Found")) {
                // An exception stops parsing but keeps the rows read so far; if the third row
                // lacks sub_cat_name, the first two are still shown.
                try {

                    JSONObject fullObject = new JSONObject(json);
                    JSONArray jsCatList = fullObject.getJSONArray("rows");
                    for (int i=0;i<jsCatList.length();i++){

                        JSONObject jsOneCat = jsCatList.getJSONObject(i);

                        SubCategoryData newCatObj = new SubCategoryData();
                        newCatObj.setSubCatId(jsOneCat.getString("sub_cat_id"));
                        newCatObj.setSubCatName(jsOneCat.getString("sub_cat_name"));

                        categoriesList.add(newCatObj);

                    }

                } catch (Exception e){

                }
            }
            // Stored even when empty, so the fill shows the empty-state view and later fade-ends
            // reuse this list instead of reloading.
            categoryObjectsArray = categoriesList;
            fillCategoryData("");
        }
    }
}
