/*
 * Builds a list whose position 0 is always the header wrapper and whose positions 1 to n show
 * categoryList entries at index position - 1. setParallaxHeader must run before the adapter
 * creates its header holder, because onCreateViewHolder hands that holder the headerWrapper.
 * marketData must be set before rows bind, because bindList parses its accent colour. A row click
 * passes the category bound to that row to the listener given at construction.
 */
package com.elroZo;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.R;

import java.util.ArrayList;

/**
 * Category rows under a header that scrolls at half the rows' speed. The header is the first
 * item; each row is inflated from layoutID and shows the category name in the market's accent
 * colour.
 */
public class ParallaxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the CategoryObject of the clicked row, not its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }

    /**
     * Only position 0 gets VIEW_TYPE_HEADER, so at most one header holder is in use.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public MarketObject marketData;
    private ArrayList<CategoryObject> categoryList;
    private int layoutID;
    private final OnItemClickListener listener;
    /**
     * Wraps the caller's header, so the row carries RecyclerView layout params that the adapter
     * sets; its top gives how far the header row has scrolled.
     */
    private FrameLayout headerWrapper;

    public ParallaxRecyclerAdapter(ArrayList<CategoryObject> pCategoryList, int pLayoutID, OnItemClickListener listener) {
        categoryList = pCategoryList;
        layoutID = pLayoutID;
        this.listener = listener;
    }

    /**
     * The header scrolls up by half of what the list scrolls, clipped by its own row, so the
     * rows slide over it.
     */
    public void setParallaxHeader(final View header, RecyclerView recyclerView) {
        headerWrapper = new FrameLayout(header.getContext());
        headerWrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerWrapper.addView(header);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The wrapper has no parent while the header row is detached, and then it has no
                // top to follow. Example: with the header row scrolled up 200 px, getTop() is
                // -200, the translation is +100, and on screen the header rises only 100 px.
                if (headerWrapper.getParent() != null) {
                    header.setTranslationY(-headerWrapper.getTop() / 2f);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(headerWrapper) {
            };
        }
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches rows itself.
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder binds nothing, and rows shift by one: position 3 shows
        // categoryList.get(2).
        if (holder instanceof MyHolder) {
            ((MyHolder) holder).bindList(categoryList.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty category list still yields one item.
        return categoryList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView elementTitle;

        MyHolder(View row) {
            super(row);
            // The inflated layout must contain R.id.elementTitle.
            elementTitle = (TextView) row.findViewById(R.id.elementTitle);
        }

        void bindList(final CategoryObject item) {
            elementTitle.setText(item.getName());
            elementTitle.setTextColor(Color.parseColor(marketData.getAccentColor()));
            // The listener is set again on each bind, so a recycled row reports its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
