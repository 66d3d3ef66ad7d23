/*
 * Shows a list of market deals in an adapter-backed list, using a row layout picked by its
 * resource name when the adapter is built. The constructor turns that name into a layout id and
 * prepares an inflater. getView inflates the layout only when no recycled row is passed in, and
 * keeps the row's child views in a ViewHolder stored as the row's tag. It then fills the business
 * name, category, deal title and discount badge, and loads the icon and deal image with Picasso.
 */
package com.elroZo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.global.PaptapApplication;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

class DealsHorizontalAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it; it always
	 * comes from the application context.
	 */
	private static LayoutInflater inflater = null;
	public static class ViewHolder 
	{
		public ImageView featuredFavIcon;
		public TextView featuredFavAppName;
		public TextView featuredFavAppCategory;
		public ImageView dealImage;
		public TextView dealTitle;
		public TextView discountText;
		public RelativeLayout discaountWrapper;
	}
	/**
	 * Android's getIdentifier returns 0 when no layout resource has the given name.
	 */
	private int innerViewID = 0;
	private ArrayList<MarketDealObject> dealsList;
	
	public DealsHorizontalAdapter(ArrayList<MarketDealObject> pDealsList,String pInnerView)
	{
		this.dealsList = pDealsList;
		inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.innerViewID = PaptapApplication.getAppContext().getResources().getIdentifier(pInnerView,"layout",PaptapApplication.getAppContext().getPackageName());
	}

	
	@Override
	public int getCount() {
		return dealsList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the deal; callers that need the deal must index
		// dealsList.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
	    ViewHolder holder;
	    // Views are looked up with findViewById only once per inflated row; recycled rows get
	    // their holder back from the tag.
	    if (convertView == null) {
		      vi = inflater.inflate(this.innerViewID, null);
		      holder = new ViewHolder();
		      holder.featuredFavIcon = (ImageView) vi.findViewById(R.id.featuredFavIcon);
		      holder.featuredFavAppName = (TextView) vi.findViewById(R.id.featuredFavAppName);
		      holder.featuredFavAppCategory = (TextView) vi.findViewById(R.id.featuredFavAppCategory);
		      holder.dealImage = (ImageView) vi.findViewById(R.id.dealImage);
		      holder.dealTitle = (TextView) vi.findViewById(R.id.dealTitle);
		      holder.discountText = (TextView) vi.findViewById(R.id.discountText);
		      holder.discaountWrapper  = (RelativeLayout) vi.findViewById(R.id.discaountWrapper);
		      vi.setTag(holder);
	    } else {
	      holder = (ViewHolder) vi.getTag();
	    }	      
	    holder.featuredFavAppName.setText(appHelpers.stripSlashes(this.dealsList.get(position).getBiz_short_name()));
		holder.featuredFavAppCategory.setText(appHelpers.stripSlashes(this.dealsList.get(position).getSub_cat_name()));
		holder.dealTitle.setText(appHelpers.stripSlashes(this.dealsList.get(position).getDealTitle()));
		// An empty discount type hides the badge. The else branch must set VISIBLE again, because
		// a recycled row may still be GONE from an earlier deal.
		if (this.dealsList.get(position).getDealDiscountType().equals("")) {
			holder.discaountWrapper.setVisibility(View.GONE);
		} else {
			holder.discaountWrapper.setVisibility(View.VISIBLE);	
			holder.discountText.setText(this.dealsList.get(position).getDealDiscountType());
		}
		
		// The business icon is cropped with RoundedCornersTransform(0.25f); the deal image is
		// loaded without a transform.
		Picasso.with(PaptapApplication.getAppContext())
		.load(this.dealsList.get(position).getBiz_icon())
		.transform(new RoundedCornersTransform(0.25f))
		.into(holder.featuredFavIcon);
		Picasso.with(PaptapApplication.getAppContext())
		.load(this.dealsList.get(position).getDealImage())
		.into(holder.dealImage);
	    return vi;
	}

}
