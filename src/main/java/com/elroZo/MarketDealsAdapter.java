/*
 * RecyclerView adapter for market deals with endless scrolling. The constructor adds a scroll
 * listener to the given RecyclerView; when the last visible row comes within visibleThreshold of
 * the end, the listener calls onLoadMore and sets isLoading. A null entry in the deals list is
 * drawn as a loading row with a spinner, and every other entry is bound through MyHolder with
 * click and long-click callbacks. The list reference is kept, not copied, so what the caller does
 * to that list is what the adapter reads.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.global.PaptapApplication;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

@SuppressLint({"ParserError", "ParserError"})
public class MarketDealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Set true when a load is requested; while it stays true, no further onLoadMore call is made
    // until something sets it false again.
    public boolean isLoading;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    public myImageLoader imageLoader;
    // bindList always passes "details" as the action on a row click.
    public interface OnItemClickListener {
        void onItemClick(MarketDealObject item, int position, String action);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(MarketDealObject item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
    private OnLoadMoreListener loadMoreListener;
    // A null list entry maps to VIEW_TYPE_LOADING and any other entry to VIEW_TYPE_ITEM.
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    // More items are requested when the item count is at most the last visible position plus 2;
    // for example, with 20 items it fires once position 18 is visible, since 20 <= 18 + 2.
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    // Null until the first scroll event, which only fetches it, so the load check starts on the
    // next event.
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<MarketDealObject> dealsList = new ArrayList<>();
    private int layoutID;
    private Activity activity;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private RecyclerView mRecyclerView;

    public MarketDealsAdapter(Activity pActivity, ArrayList<MarketDealObject> pDealsList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView pRecycleView, OnLoadMoreListener pLoadMoreListener) {
        this.activity = pActivity;
        dealsList = pDealsList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        imageLoader = new myImageLoader(activity);
        loadMoreListener = pLoadMoreListener;
        mRecyclerView = pRecycleView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // the layout manager is picked up on the first scroll event
                if (linearLayoutManager != null) {
                    // retrieve number of items in layout
                    totalItemCount = linearLayoutManager.getItemCount();
                    // retrieve index of last item user currently sees
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // if not currently loading more items and total number
                    // of items is <= last visible item + visibleThreshold
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        // The listener may be null; isLoading is still set so the check does not
                        // fire on every scroll.
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // now the adapter is loading more items
                        isLoading = true;
                    }
                } else
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Item rows use the layout id the caller supplied.
            View convertView = inflater.inflate(layoutID, parent, false);
            holder = new MyHolder(convertView);
        } else {
            // Loading rows always use layout_loading_item.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyHolder) {
            MarketDealObject currentItem = dealsList.get(position);
            ((MyHolder) holder).bindList(currentItem, listener, longListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes null placeholder entries, each of which shows as a loading row.
        return dealsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dealsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView featuredFavAppName, featuredFavAppCategory, dealTitle, discountText;
        ImageView featuredFavIcon, dealImage;
        RelativeLayout discaountWrapper;
        View masterView;
        public int pos;

        MyHolder(View itemView) {
            super(itemView);
            featuredFavIcon = (ImageView) itemView.findViewById(R.id.featuredFavIcon);
            featuredFavAppName = (TextView) itemView.findViewById(R.id.featuredFavAppName);
            featuredFavAppCategory = (TextView) itemView.findViewById(R.id.featuredFavAppCategory);
            dealImage = (ImageView) itemView.findViewById(R.id.dealImage);
            dealTitle = (TextView) itemView.findViewById(R.id.dealTitle);
            discountText = (TextView) itemView.findViewById(R.id.discountText);
            discaountWrapper = (RelativeLayout) itemView.findViewById(R.id.discaountWrapper);
            masterView = itemView;

        }

        /**
         * Reads fields through dealsList at position rather than from item; onBindViewHolder
         * passes the same entry for both.
         */
        void bindList(final MarketDealObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {
            
            featuredFavAppName.setText(appHelpers.stripSlashes(dealsList.get(position).getBiz_short_name()));
            featuredFavAppCategory.setText(appHelpers.stripSlashes(dealsList.get(position).getSub_cat_name()));
            dealTitle.setText(appHelpers.stripSlashes(dealsList.get(position).getDealTitle()));


            // An empty discount type hides the badge; any other value is shown as the badge text.
            if(dealsList.get(position).getDealDiscountType().equals("")){
                discaountWrapper.setVisibility(View.GONE);
            }
            else {
                discaountWrapper.setVisibility(View.VISIBLE);
                discountText.setText(dealsList.get(position).getDealDiscountType());
            }

            // Loads with the application context, so the request is not tied to the activity.
            Picasso.with(PaptapApplication.getAppContext())
                    .load(dealsList.get(position).getBiz_icon())
                    .transform(new RoundedCornersTransform(0.25f))
                    .into(featuredFavIcon);

            Picasso.with(PaptapApplication.getAppContext())
                    .load(dealsList.get(position).getDealImage())
                    .into(dealImage);





            // Listeners are set again on every bind, so the captured item and position always
            // match the row's current data.
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "details");
                }
            });
            // itemView is the same view as masterView, so the click and long-click handlers sit on
            // the whole row.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so releasing does not also trigger
                    // the click.
                    longListener.onItemLongClick(item);
                    // Returning true consumes the long press, so releasing does not also click.
                    return true;
                }
            });
        }
    }

    // Holder for a null list entry, showing only an indeterminate spinner.
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
