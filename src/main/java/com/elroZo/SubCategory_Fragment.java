/*
 * Shows the subcategories of a category passed in the fragment arguments under "subCategory_data".
 * They appear as a vertical list with a parallax header that holds the category's picture, a dark
 * gradient and its name. Tapping a subcategory opens MarketSimple on Search_Fragment when the
 * device is online, and shows the no-internet message otherwise.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class SubCategory_Fragment extends MarketFragmentExtend implements ParallaxRecyclerAdapter.OnItemClickListener  {

	ArrayList<CategoryObject> categoryArray;
    CategoryObject catObject;
    private boolean isNormalAdapter = false;



    @SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.market_sub_category_frame, container, false);
		mainLayout = view;
		catObject = (CategoryObject) getArguments().getSerializable("subCategory_data");
        assert catObject != null;
        // The subcategory list becomes the adapter's data in createAdapter, which this fragment
        // also registers as the click listener.
        categoryArray = catObject.getSubCategories();

        RecyclerView mRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.subCatList);
        createAdapter(mRecyclerView);


		return view;
	}

    private void createAdapter(RecyclerView recyclerView) {
        final ParallaxRecyclerAdapter adapter = new ParallaxRecyclerAdapter(categoryArray, R.layout.market_sub_category_layout, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View header = getActivity().getLayoutInflater().inflate(R.layout.market_sub_category_header,
                recyclerView, false);
        ImageView itemImage = (ImageView)header.findViewById(R.id.imageView);
        String loadFile = String.format("file:///android_asset/graphics/category/%s.jpg", catObject.getId());

         Picasso.with(PaptapApplication.getAppContext())
                     .load(loadFile).into(itemImage);


        final View gradientView = header.findViewById(R.id.gradiantMarketWrapper);
        if (gradientView != null) {
            // The gradient runs from fully transparent at the top to black at alpha E6 (230 of
            // 255) at the bottom. It is applied only if the header layout contains the wrapper
            // view.
            final GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0x0000000, 0xE6000000});
            gd.setCornerRadius(0f);

            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }

        TextView catName = (TextView)header.findViewById(R.id.catName);
        catName.setText(catObject.getName());

        adapter.setParallaxHeader(header, recyclerView);
        // The adapter is given the activity's marketData before it is attached to the list.
        adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(CategoryObject item) {

        // The new activity receives the app and market data and the tapped subcategory, with the
        // subcategory's name as its label. It is started with request code 0.
        if (appHelpers.isOnline(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("app_data", ((MarketActivityExtend) this.getActivity()).appData);
            bundle.putSerializable("market_data", ((MarketActivityExtend) this.getActivity()).marketData);
            bundle.putString("fragment", "Search_Fragment");
            bundle.putSerializable("subCategory", item);
            bundle.putString("label", item.getName());
            Intent i = new Intent(this.getContext(), MarketSimple.class);
            i.putExtras(bundle);
            startActivityForResult(i, 0);

        } else {
            showNoInternet(false);
        }



    }



    @Override
	public void onPause() {
		super.onPause();

	}



}
