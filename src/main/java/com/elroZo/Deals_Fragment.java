/*
 * Loads market deals from the server one page at a time and shows them in a RecyclerView that
 * loads more as the user scrolls. onCreateView asks for the first page, or, when the fragment
 * still holds dealsArray from an earlier view, draws that list again without a network call.
 * Replies come back through getJSON: the first page builds the adapter in fillDeals, and later
 * pages are added in fillListLoadMore. The running coupon and loyalty counts are sent as the
 * offsets for the next request. During loading a null entry at the end of dealsArray stands for
 * the loading row.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Deals_Fragment extends MarketFragmentExtend implements
		apiClass.OnJsonComplete {

	/**
	 * coupons and loyalty count the loaded deals of each type and become startFromCoupon and
	 * startFromLoyalty for the next page; deals of any other type count toward neither.
	 */
	private int coupons;
	private int loyalty;
	ArrayList<MarketDealObject> dealsArray;
	MarketDealsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.market_deals_frame, container,
				false);
		this.mainLayout = view;
		if (this.dealsArray == null) {
			loadData(0, 0, GET_MARKET_DEALS);
		} else {
			fillDeals();
		}
		return this.mainLayout;

	}

	// responseMethod 2 = first page (shows the loading screen), 3 = next page
	private void loadData(int startCoupons, int startLoyalty, int responseMethod) {
		// When offline, no request is sent and the loading screen is not shown.
		if (appHelpers.isOnline(getActivity())) {
			if (responseMethod == GET_MARKET_DEALS) {
				((MarketActivityExtend) getActivity()).showLoading();
			}
			apiClass api = new apiClass(responseMethod, this, getActivity());
			// For example, offsets 3 and 2 give
			// "<paptapUrl>/api/app_market.php?action=getDeals&startFromCoupon=3&startFromLoyalty=2".
			String apiURL = String
					.format("%s/api/app_market.php?action=%s&startFromCoupon=%s&startFromLoyalty=%s",
							appHelpers.getSession("paptapUrl", getActivity()),
							"getDeals", startCoupons, startLoyalty);
			api.execute(apiURL, null);
		} else {
			showNoInternet(false);
		}
	}

	private void fillDeals() {
		final RecyclerView dealsList = (RecyclerView) this.mainLayout
				.findViewById(R.id.dealsList);
		// An empty first page hides the list and shows the noSearchResult view instead.
		if (this.dealsArray.size() > 0) {

			// The counts are reset and rebuilt from the whole list so they match dealsArray; 3
			// coupons and 2 loyalty deals make the next request start from 3 and 2.
			coupons = 0;
			loyalty = 0;
			for (MarketDealObject deal : dealsArray) {

				switch (deal.getDealType()) {
				case "coupon":
					coupons += 1;
					break;
				case "loyalty":
					loyalty += 1;
					break;
				}
			}

			this.adapter = new MarketDealsAdapter(getActivity(), dealsArray,
					R.layout.market_deals_layout_card,
					new MarketDealsAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(MarketDealObject item,
								int position, String type) {
							if (appHelpers.isOnline(getActivity())) {
								MarketBizObject mo = new MarketBizObject();
								mo.setBiz_id(item.getBiz_id());
								mo.setBiz_short_name(item.getBiz_short_name());
								mo.setBiz_icon(item.getBiz_icon());
								mo.setMs_view_type(item.getMs_view_type());
								mo.setBiz_layout(item.getBiz_layout());

								// Builds the action from the deal type, for example "open_coupon"
								// or "open_loyalty".
								mo.setAction(String.format("open_%s",
										item.getDealType()));
								mo.setAction_id(item.getDealId());

								mo.setAction_title(item.getDealTitle());
								mo.setAction_mod_id(item.getMod_id());
								mo.setAction_deal_view(item.getDeal_view());

								showAppLoading(mo);
							} else {
								showNoInternet(false);
							}

						}
					}, new MarketDealsAdapter.OnItemLongClickListener() {
						@Override
						public void onItemLongClick(MarketDealObject item) {

						}
					}, dealsList, new MarketDealsAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							if (appHelpers.isOnline(getActivity())) {
								// The null placeholder and its insert notice let the adapter show
								// a loading row at the end. fillListLoadMore removes the last
								// element on the assumption that it is this placeholder.
								dealsArray.add(null);
								adapter.notifyItemInserted(dealsArray.size() - 1);
								loadData(coupons, loyalty, GET_MARKET_DEALS_MORE);
							} else {
								showNoInternet(false);
							}

						}
					});
			dealsList.setLayoutManager(new LinearLayoutManager(getContext()));
			dealsList.setAdapter(adapter);
		} else {
			this.mainLayout.findViewById(R.id.dealsList).setVisibility(
					View.GONE);
			this.mainLayout.findViewById(R.id.noSearchResult).setVisibility(
					View.VISIBLE);
		}
	}
	
	private void fillListLoadMore(ArrayList<MarketDealObject> data) {

		// With 11 items, the placeholder is at index 10. After the remove the size is 10, which is
		// the old index passed to notifyItemRemoved.
		dealsArray.remove(dealsArray.size() - 1);
		adapter.notifyItemRemoved(dealsArray.size());

		// New deals are counted as they are added, so the offsets grow with each page.
		if (data != null) {
			for (MarketDealObject newDeal : data) {
				switch (newDeal.getDealType()) {
				case "coupon":
					coupons += 1;
					break;
				case "loyalty":
					loyalty += 1;
					break;
				}
				dealsArray.add(newDeal);
			}

			adapter.notifyDataSetChanged();
			// isLoading is cleared here, after the page has been added, so the adapter may ask for
			// another page.
			adapter.isLoading = false;
		}
	}

	@Override
	public void getJSON(int responseMethod, String response) {
		// A reply that comes after the user left the screen is dropped.
		if (getActivity() == null) return;
		// A server error goes to the base handler; the two branches below also call it once their
		// own handling is done.
		if (responseMethod == SERVER_ERROR) super.getJSON(responseMethod, response);
		if (responseMethod == GET_MARKET_DEALS) {
			try {
				JSONArray jsMain = new JSONArray(response);
				// If parsing fails, dealsArray keeps its old value and fillDeals is not called,
				// but the base handler still runs.
				this.dealsArray = marketManager.getDealsArray(jsMain);
				fillDeals();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.getJSON(responseMethod, response);
		}
		// If parsing fails here, the page counts as empty, so the null placeholder goes and paging
		// can run again.
		if (responseMethod == GET_MARKET_DEALS_MORE) {
			try {
				JSONArray jsMain = new JSONArray(response);
				ArrayList<MarketDealObject> dealsArrayMore = marketManager
						.getDealsArray(jsMain);
				fillListLoadMore(dealsArrayMore);

			} catch (JSONException e) {
				e.printStackTrace();
				fillListLoadMore(new ArrayList<MarketDealObject>());
			}
			super.getJSON(responseMethod, response);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
