/*
 * A RecyclerView adapter for the user's favorite business apps. Each row shows the name, category
 * and icon, plus an options button tinted with the market's accent color. Tapping that button
 * opens the favorites_actions popup menu, and the chosen entry is reported to the constructor's
 * OnItemClickListener as the business, its position and one of "open", "restore" or "uninstall".
 * The owner must set marketData before any row is bound, because binding reads its accent color.
 */
package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.MyHolder> {
	public interface OnItemClickListener {
		void onItemClick(MarketBizObject item,int position,String action);
	}
	private ArrayList<MarketBizObject> appsList = new ArrayList<MarketBizObject>();
	private Activity activity;
	private int layoutID;
	private final OnItemClickListener listener;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	/**
	 * Public and assigned by the owning fragment after construction; every bind dereferences it.
	 */
	public MarketObject marketData;
	
	public FavoritesAdapter(Activity pActivity,ArrayList<MarketBizObject> pAppsList,int pLayoutID,final OnItemClickListener listener){
		this.activity = pActivity;
		this.appsList = pAppsList;
		this.layoutID = pLayoutID;
		this.listener = listener;
	}
	
	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(this.activity); 
		// Inflated against the parent with attachToRoot false, so the parent's layout params apply
		// and the RecyclerView adds the view itself.
		View convertView = inflater.inflate(this.layoutID, parent, false);
		return new MyHolder(convertView);
	}

	@Override
	public void onBindViewHolder(MyHolder holder, int position) {
		MarketBizObject currentItem = this.appsList.get(position);
		// The position at bind time is captured by the holder's click closures and passed back to
		// the listener.
		holder.bindList(currentItem,this.listener,position);
	}
	
	@Override
	public int getItemCount() {
		return this.appsList.size();
	}
	
    class MyHolder extends RecyclerView.ViewHolder {
    	ImageView bizIcon;
    	TextView bizName;
    	TextView bizCategory;
    	ImageView textViewOptions;
    	View masterView;
    	public int pos;
    	
    	MyHolder(View itemView) {
            super(itemView);
            this.bizIcon = (ImageView) itemView.findViewById(R.id.bizIcon);
            this.bizName = (TextView) itemView.findViewById(R.id.bizName);
            this.bizCategory = (TextView) itemView.findViewById(R.id.bizCategory);
            this.textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            this.masterView = itemView;
    	}

    	void bindList(final MarketBizObject item, final OnItemClickListener listener,final int position) {
    		this.bizName.setText(item.getBiz_short_name());
    		this.bizCategory.setText(item.getSub_cat_name());
			Picasso.with(activity).load(item.getBiz_icon())		
			.into(bizIcon);
			// Color.parseColor throws IllegalArgumentException if the accent color string is not a
			// valid color.
			appHelpers.changePngColor(this.textViewOptions, Color.parseColor(marketData.getAccentColor()));
			
			this.textViewOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Gravity.END aligns the popup with the end edge of the options button.
					PopupMenu popup = new PopupMenu(activity, textViewOptions,Gravity.END);
					popup.inflate(R.menu.favorites_actions);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem mItem) {
							// Menu ids that match none of the three cases are ignored.
							switch (mItem.getItemId()) {
							case R.id.menuOpen:
								listener.onItemClick(item,position,"open");
								break;
							case R.id.menuRestoreIcon:
								listener.onItemClick(item,position,"restore");
								break;
							case R.id.menuUninstall:
								listener.onItemClick(item,position,"uninstall");
								break;
							default:
								break;
							}
							// Returning false reports the menu click as not consumed.
							return false;
						}
					});

					// The popup's menu is cast to MenuBuilder and shown through MenuPopupHelper
					// rather than popup.show(); the annotation suppresses the restricted-API
					// warning.
					@SuppressWarnings("restriction")
					MenuPopupHelper menuHelper = new MenuPopupHelper(
						activity,(MenuBuilder) popup.getMenu(),
							textViewOptions);
					menuHelper.show();
				}
			});
    	}
    }
}
