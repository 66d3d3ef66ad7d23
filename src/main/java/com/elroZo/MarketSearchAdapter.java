/*
 * Shows business search results in a RecyclerView and pages in more results as the user nears the
 * bottom. The constructor registers a scroll listener that reads the RecyclerView's
 * LinearLayoutManager on its first event. On later events, while isLoading is false, it calls
 * onLoadMore once the last visible position plus two reaches the item count, then sets isLoading
 * to true. The owner appends a null entry to show a spinner row. After adding results it clears
 * isLoading to allow the next page. Rows read marketData for their star tint, so it must be
 * assigned before binding.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class MarketSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public MarketObject marketData;

    // This is replaced by the list passed to the constructor; the adapter and its owner share that
    // one list object.
    private ArrayList<MarketBizObject> appsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public boolean activitySwitchFlag = false;
    private int totalItemCount;
    private int lastVisibleItem;
    // Example: with 30 results and last visible position 27, 27 + 2 = 29 < 30, so nothing loads.
    // At position 28 the check 30 <= 30 passes.
    private int visibleThreshold = 2;
    // isLoading is true from the moment a load is requested until the owner resets it. This keeps
    // every scroll event after the first from firing another request.
    public boolean isLoading,isScrolling;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private RecyclerView mRecyclerView;
    // The layout manager is fetched on demand because the RecyclerView may receive it after this
    // constructor runs. Any other layout manager type fails the cast.
    private LinearLayoutManager linearLayoutManager;

    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private OnLoadMoreListener loadMoreListener;

    public MarketSearchAdapter(Activity pActivity, ArrayList<MarketBizObject> pAppsList,
                                int pLayoutID,  OnItemClickListener listener,
                                OnItemLongClickListener longListener,
                                RecyclerView pRecycleView,
                                final OnLoadMoreListener pLoadMoreListener) {

        this.activity    = pActivity;
        this.appsList    = pAppsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.loadMoreListener = pLoadMoreListener;
        this.mRecyclerView = pRecycleView;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On the first event the manager is only captured, and paging is checked from the
                // second event on.
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (loadMoreListener != null ) {
                            loadMoreListener.onLoadMore();
                        }
                        // This is set whether or not a listener was given.
                        isLoading = true;

                    }
                }  else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View  convertView = inflater.inflate(this.layoutID, parent, false);
            vh = new MyHolder(convertView);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);

            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyHolder) {
            // Null entries never get here; they are routed to LoadingViewHolder by view type.
            MarketBizObject currentItem = appsList.get(position);
            ((MyHolder)holder).bindList(currentItem, listener, longListener, position);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks the loading row, so one list holds both results and the spinner.
        return appsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder{
        ImageView bizIcon;
        TextView bizName;
        TextView bizCategory;
        RatingBar reviewRating;
        public int pos;
        View masterView;

        MyHolder(View itemView) {
            super(itemView);

            bizIcon    = (ImageView) itemView.findViewById(R.id.bizIcon);
            bizName = (TextView) itemView.findViewById(R.id.bizName);
            bizCategory    = (TextView) itemView.findViewById(R.id.bizCategory);
            reviewRating = (RatingBar) itemView.findViewById(R.id.reviewRating);
            masterView = itemView;

        }

        void bindList(final MarketBizObject item, final OnItemClickListener listener,
                      final OnItemLongClickListener longListener, final int position){

            // The rating must be a numeric string. Non-numeric text throws NumberFormatException.
            reviewRating.setRating(Float.parseFloat(item.getUser_rating()));

            LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
            // Layer 2 holds the filled stars in a RatingBar's standard drawable. The color string
            // must parse with Color.parseColor.
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()),
                    PorterDuff.Mode.SRC_ATOP);

            bizName.setText(item.getBiz_short_name());
            bizCategory.setText(item.getSub_cat_name());
            // Loading into the view replaces any pending Picasso request for it, so a recycled row
            // does not later receive another result's icon. Picasso's load throws
            // IllegalArgumentException on an empty path, so each result needs an icon URL.
            Picasso.with(activity).load(item.getBiz_icon()).into(bizIcon);

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // The position is fixed at bind time and sent with the constant press type
                        // "details".
                        listener.onItemClick(item, position, "details");

                }
            });

            // Consuming the long press keeps the release from also triggering the click listener.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    return true;
                }
            });

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    // pressType carries which action was taken. Rows here always send "details".
    public interface OnItemClickListener {
        void onItemClick(MarketBizObject item, int position, String pressType);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(MarketBizObject item);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
