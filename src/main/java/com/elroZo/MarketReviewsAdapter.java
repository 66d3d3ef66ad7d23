/*
 * Shows reviews in a RecyclerView and asks for more data as the user scrolls toward the end. Any
 * null entry in the list is drawn as a spinner row instead of a review. The constructor attaches a
 * scroll listener to the given RecyclerView. While no load is pending, that listener calls the
 * load-more callback once the last visible row is within two rows of the end, then sets isLoading.
 * The caller must set isLoading back to false after appending rows, or no further loads are
 * requested. marketData must be set before any row binds, because every row tints its stars with
 * it.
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

import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.paptap.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class MarketReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public MarketObject marketData;

    // The constructor replaces this empty list with the caller's own list object, so rows the
    // caller adds or removes appear after the matching notify call.
    private ArrayList<Review> reviewsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public boolean activitySwitchFlag = false;
    private int totalItemCount;
    private int lastVisibleItem;
    // A load starts when totalItemCount <= lastVisibleItem + 2. With 20 rows it fires once
    // position 18 is visible, because 20 <= 18 + 2.
    private int visibleThreshold = 2;
    // isLoading is set to true by the scroll listener and cleared only from outside. It blocks
    // repeated load-more calls while one is in flight.
    public boolean isLoading,isScrolling;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private RecyclerView mRecyclerView;
    // The layout manager is read lazily on a scroll event. The caller may attach it to the
    // RecyclerView after this adapter is built. It must be a LinearLayoutManager, or the cast
    // throws ClassCastException.
    private LinearLayoutManager linearLayoutManager;

    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    private OnLoadMoreListener loadMoreListener;

    public MarketReviewsAdapter(Activity pActivity, ArrayList<Review> pReviewsList,
                                int pLayoutID,  OnItemClickListener listener,
                                OnItemLongClickListener longListener,
                                RecyclerView pRecycleView,
                                final OnLoadMoreListener pLoadMoreListener) {

        this.activity    = pActivity;
        this.reviewsList = pReviewsList;
        this.layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.loadMoreListener = pLoadMoreListener;
        this.mRecyclerView = pRecycleView;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first scroll event only captures the layout manager, so the end-of-list
                // check starts with the next event.
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (loadMoreListener != null ) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener exists, so with a null listener
                        // loading stays blocked until it is reset externally.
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
        // getItemViewType picks the type: review rows for real entries, the shared loading layout
        // for null ones.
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
            // Only non-null entries reach this branch, because null ones were given a
            // LoadingViewHolder.
            Review currentItem = reviewsList.get(position);
            ((MyHolder)holder).bindList(currentItem, listener, longListener, position);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return reviewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A caller shows the spinner by appending null to the list.
        return reviewsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    // The holder is an inner class so that binding can read the adapter's activity and marketData.
    class MyHolder extends RecyclerView.ViewHolder{
        ImageView reviewPic;
        TextView reviewName;
        TextView reviewText;
        TextView reviewDate;
        RatingBar reviewRating;
        public int pos;
        View masterView;

        MyHolder(View itemView) {
            super(itemView);

            reviewPic    = (ImageView) itemView.findViewById(R.id.reviewPic);
            reviewName   = (TextView) itemView.findViewById(R.id.reviewName);
            reviewText    = (TextView) itemView.findViewById(R.id.reviewText);
            reviewDate = (TextView) itemView.findViewById(R.id.reviewDate);
            reviewRating = (RatingBar) itemView.findViewById(R.id.reviewRating);
            masterView = itemView;

        }

        void bindList(final Review item, final OnItemClickListener listener,
                      final OnItemLongClickListener longListener, final int position){

            // The score must be a numeric string such as "3.5". Other text makes Float.parseFloat
            // throw NumberFormatException.
            reviewRating.setRating(Float.parseFloat(item.getRate_score()));

            // Index 2 is the filled-star layer of the standard RatingBar layer list. The accent
            // color must be a form Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()),
                    PorterDuff.Mode.SRC_ATOP);

            // An empty nickname is replaced by a localized default label.
            reviewName.setText(item.getRate_nickname().isEmpty() ? activity.getString(R.string.menu_label_224) : item.getRate_nickname());
            reviewText.setText(item.getRate_review_text());

            // The timestamp is parsed only when present; without one the date is cleared.
            // Non-numeric text throws NumberFormatException.
            if(!item.getRate_date_time().isEmpty()) {
                reviewDate.setText(appHelpers.getDateFromTimestamp(Long.parseLong(item.getRate_date_time())));
            } else {
                reviewDate.setText("");
            }

            // Without an image URL the row's pending load is cancelled and the default avatar is
            // set, so a recycled row does not keep or later get another user's picture.
            if (!item.getUsr_image().isEmpty()) {
                Picasso.with(activity).load(item.getUsr_image()).into(reviewPic);
            } else {
                Picasso.with(activity).cancelRequest(reviewPic);
                reviewPic.setImageResource(R.drawable.avatar);
            }

            // The press type is always "details". The position is the one captured at bind time,
            // so it can be stale if rows shift without being rebound.
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        listener.onItemClick(item, position, "details");

                }
            });

            // Returning true consumes the long press, so releasing does not also deliver the click
            // above.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    return true;
                }
            });

        }
    }

    // The progress bar is made indeterminate on each bind, so it spins without needing a value.
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    // The pressType string lets a listener tell which part of the row was used. This adapter only
    // sends "details".
    public interface OnItemClickListener {
        void onItemClick(Review item, int position, String pressType);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Review item);
    }

    // Called from the scroll listener at most once per isLoading cycle.
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
