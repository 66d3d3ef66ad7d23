/*
 * Shows a list of categories in a RecyclerView, one row per item, each inflated from the layout id
 * passed to the constructor. Binding sets the row title, with escaped quotes restored, and colours
 * it with the accent colour when the item's id equals selectedCategory. Tapping a row passes its
 * item to the listener. marketData is not set by the constructor and is read only when a row
 * matches selectedCategory, so callers must assign it before such a row is bound.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.R;

import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class SubCategoryAdapter extends
  RecyclerView.Adapter<SubCategoryAdapter.MyHolder> {

    // category list
    public ArrayList<CategoryObject> categoryList =
      new ArrayList<CategoryObject>();

    public MarketObject marketData;
    public boolean activitySwitchFlag = false;
    // This value is compared with each item's id during binding; the matching row is drawn in the
    // accent colour and all other rows in black.
    public int selectedCategory = 0;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;

    public SubCategoryAdapter(Activity activity, ArrayList<CategoryObject> pCategoryList, int pLayoutID, OnItemClickListener listener) {
        this.activity = activity;
        // Keeps the caller's list itself rather than a copy, so getItemCount and binding see later
        // changes to that list.
        categoryList = pCategoryList;
        layoutID = pLayoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(activity);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(activity);

        View convertView =
          inflater.inflate(layoutID, parent, false);

        return new MyHolder(convertView);

    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        final CategoryObject categoryItem =
          categoryList.get(position);
        holder.bindList(categoryItem, listener, position);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return categoryList.size();
    }

    // View Holder = Holds a Reference to the Layout Views for Each Row
    // Each Row in the ListView has its own View Holder
    class MyHolder extends RecyclerView.ViewHolder {
        TextView elementTitle;
        public int pos;

        MyHolder(View row) {
            super(row);
            elementTitle =
              (TextView) row.findViewById(R.id.elementTitle);


        }

        void bindList(final CategoryObject item, final OnItemClickListener listener, final int position) {

            // Trims the name, then turns a backslash followed by a quote into the plain quote. For
            // example, Kid\'s becomes Kid's, and \"new\" becomes "new".
            String elementName =
              item.getName().trim().replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"");
            elementTitle.setText(elementName);

            if (selectedCategory == item.getId()) {
                elementTitle.setTextColor(Color.parseColor(
                  marketData.getAccentColor()));
            } else {
                elementTitle.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.black)));
            }

            // A new click handler is set on every bind, so a recycled row always reports the item
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CategoryObject item);
    }
}
