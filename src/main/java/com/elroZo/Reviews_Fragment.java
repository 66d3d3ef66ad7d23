/*
 * Lists a business's reviews page by page. The first page is fetched when the view is created and
 * no list is held yet, and more pages are fetched as the list scrolls. loadData sends a getRating
 * request with an offset. getJSON parses the reply and either builds the adapter in fillReviews or
 * appends to it in fillListLoadMore. While a page loads, a null placeholder row sits at the end of
 * the list, and when the view is created again a list that is still held is shown without a new
 * request.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.Review;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Reviews_Fragment extends MarketFragmentExtend  implements OnMapReadyCallback, apiClass.OnJsonComplete {

    MarketReviewsAdapter adapter;

	ArrayList<Review> reviewsArray;

	/**
	 * Counts the reviews loaded so far and serves as limitStart for the next page; the null
	 * placeholder row is never counted.
	 */
	private int reviews = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView;
		rootView = inflater.inflate(R.layout.market_review_frame, container, false);
        mainLayout = rootView;
		
		if(reviewsArray == null) {
            loadData(0, GET_REVIEWS);
        } else  {
            fillReviews();
        }

		return rootView;
	}


    private void loadData(int limitStart, int method) {
        if (appHelpers.isOnline(getActivity())) {
            // Only the first page shows the loading view; later pages show the placeholder row
            // instead.
            if(method == GET_REVIEWS) {
                ((MarketActivityExtend) getActivity()).showLoading();
            }

            apiClass api = new apiClass(method, this, getActivity());

            // The offset and the business id from appData select which page of ratings comes back.
            String apiURL = String.format("%s/api/app_market.php?action=%s&limitStart=%s&bizid=%s", appHelpers.getSession("paptapUrl", getActivity()), "getRating", limitStart, ((MarketActivityExtend) getActivity()).appData.getBiz_id());
            api.execute(apiURL, null);
        } else {
            showNoInternet(false);
        }
    }

    private void fillReviews() {

        RecyclerView reviewsList = (RecyclerView) mainLayout.findViewById(R.id.reviewsList);

        // An empty first page hides the list and shows the no-results view. No adapter is created
        // then, so paging never starts.
        if (reviewsArray.size() > 0) {

            reviews = reviewsArray.size();

            adapter = new MarketReviewsAdapter(getActivity(), reviewsArray, R.layout.market_review_layout, new MarketReviewsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Review item, int position, String clickType) {

                }
            }, new MarketReviewsAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(Review item) {
                }
            }, reviewsList, new MarketReviewsAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A null placeholder is appended and its insertion announced before the next
                    // page is requested at offset reviews; fillListLoadMore removes it when the
                    // reply arrives.
                    if (appHelpers.isOnline(getActivity())) {
                        reviewsArray.add(null);
                        adapter.notifyItemInserted(reviewsArray.size() - 1);
                        loadData(reviews, GET_REVIEWS_MORE);
                    } else {
                        showNoInternet(false);
                    }
                }
            });
            adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
            reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));
            reviewsList.setAdapter(adapter);



        } else {
            mainLayout.findViewById(R.id.reviewsList).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);

        }
    }

    private void fillListLoadMore(ArrayList<Review> newData) {
        // The placeholder is expected to be the last item. After removal, the new size equals its
        // old index; for example, 11 items lose index 10, and index 10 is announced as removed.
        reviewsArray.remove(reviewsArray.size() - 1);
        adapter.notifyItemRemoved(reviewsArray.size());

        // A null list leaves adapter.isLoading as it was, while an empty list still resets it to
        // false.
        if (newData != null) {
            for (Review review : newData) {
                reviews += 1;
                reviewsArray.add(review);
            }

            adapter.notifyDataSetChanged();
            adapter.isLoading = false;
        }

    }

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void getJSON(int requestCode, String response) {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        if (requestCode == SERVER_ERROR) super.getJSON(requestCode, response);
        if(requestCode == GET_REVIEWS) {
            try {
                JSONArray jsMain = new JSONArray(response);

                reviewsArray = marketManager.getReviewsArray(jsMain);
                fillReviews();
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is reported to the base class as SERVER_ERROR, and the
                // GET_REVIEWS call below still runs after it.
                super.getJSON(SERVER_ERROR, response);
            }
            super.getJSON(requestCode, response);
        }

        // If a code-5 response fails to parse, the page counts as empty, so the placeholder row
        // goes and paging can run again.
        if(requestCode == GET_REVIEWS_MORE) {
            try {
                JSONArray jsMain = new JSONArray(response);

                ArrayList<Review> reviewsMore = marketManager.getReviewsArray( jsMain);

                fillListLoadMore(reviewsMore);
            } catch (JSONException e) {
                e.printStackTrace();
                fillListLoadMore(new ArrayList<Review>());
            }

            // The base class is called for this code whether the page parsed or not.
            super.getJSON(requestCode, response);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


    }
}
