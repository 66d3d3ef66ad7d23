/*
 * RecyclerView adapter that lists push notifications and loads more as the user scrolls. The
 * constructor attaches a scroll listener that calls the OnLoadMoreListener when the end of the
 * list is near, then sets isLoading to block repeat requests. A null entry in the list renders as
 * a progress row instead of a notification. Taps and long presses on a row go to the two item
 * listeners with that row's notification.
 */
package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.paptap.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class MarketNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds the caller's list reference itself, not a copy; the empty list it starts with is
     * replaced in the constructor.
     */
    private ArrayList<PTNotificationObject> notificationsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    private OnLoadMoreListener loadMoreListener;
    private RecyclerView mRecyclerView;
    public boolean isLoading;
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    public MarketObject marketData;

    /**
     * How many rows may remain past the last visible one before more are requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private LinearLayoutManager linearLayoutManager;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    public MarketNotificationAdapter(Activity pActivity, ArrayList<PTNotificationObject> pNotificationsList, int pLayoutID,
                                     OnItemClickListener listener, OnItemLongClickListener pLongListener,
                                     RecyclerView pRecycleView, OnLoadMoreListener pLoadMoreListener){
        activity = pActivity;
        notificationsList = pNotificationsList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = pLongListener;
        loadMoreListener = pLoadMoreListener;
        mRecyclerView = pRecycleView;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The first scroll event only caches the layout manager, and checks begin with the
                // next event; the manager must be a LinearLayoutManager or the cast throws.
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 10 rows and the last visible at position 8, 10 <= 8 + 2 fires;
                    // at position 7, 10 <= 9 does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener exists; this class never clears it, so the
                        // owner must reset the public flag before another load can fire.
                        isLoading = true;
                    }
                } else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Item rows use the layout id given to the constructor; loading rows use a fixed progress
        // layout.
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View convertView = inflater.inflate(layoutID, parent, false);
            holder = new MyHolder(convertView);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class matches getItemViewType, so a null entry never reaches
        // bindList.
        if (holder instanceof MyHolder) {
            PTNotificationObject currentItem = notificationsList.get(position);
            ((MyHolder)holder).bindList(currentItem, listener, longListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row.
        return notificationsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(PTNotificationObject bizObject, int position, String type);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTNotificationObject bizObject);
    }


    class MyHolder extends RecyclerView.ViewHolder{

        public int pos;
        ImageView bizIcon;
        TextView bizName, bizCategory, pushTime, pushTitle;
        View masterView;


        MyHolder(View itemView){
            super(itemView);
            bizIcon = (ImageView)itemView.findViewById(R.id.bizIcon);
            bizName = (TextView) itemView.findViewById(R.id.bizName);
            bizCategory = (TextView) itemView.findViewById(R.id.bizCategory);
            pushTime = (TextView) itemView.findViewById(R.id.pushTime);
            pushTitle = (TextView)itemView.findViewById(R.id.pushTitle);
            masterView = itemView;
        }

        /**
         * getSendTime() must not be null. An empty time clears pushTime.
         */
        void bindList(final PTNotificationObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position){

            // Item and position are fixed into the click callbacks here, so every rebind replaces
            // the listeners with ones for the new row.
            bizName.setText(item.getPushBizName());
            bizCategory.setText(item.getPushBizSubCategory());
            pushTitle.setText(item.getMessage());
            if (!item.getSendTime().isEmpty()) {
                String elementDescription = item.getSendTime().trim();
                // The trimmed SQL time string is shown as the formatted date and the formatted
                // time, joined by a space.
                pushTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(elementDescription), appHelpers.getFormatedTimeSQL(elementDescription)));
            } else {
                pushTime.setText("");
            }
            Picasso.with(activity).load(item.getPushBizIcon()).into(bizIcon);


            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps always report the type "details".
                    listener.onItemClick(item, position, "details");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning true consumes the long press, so releasing does not also click.
                    return true;
                }
            });

        }
    }

    /**
     * Holder for the progress row; onBindViewHolder only sets its bar to indeterminate.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }



}
