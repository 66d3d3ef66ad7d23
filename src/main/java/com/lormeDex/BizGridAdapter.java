/*
 * Shows one card per PTAppData in a RecyclerView, with the app's name, installs, coupons left,
 * push left and an icon loaded through myImageLoader. onCreateViewHolder inflates the cell and
 * onBindViewHolder hands the item at that position to MyHolder.bindAppData, which fills the views,
 * passes the counters and their icons to adminManager.hideByOwner with the item's isOwner flag,
 * and sends card taps to the OnItemClickListener given to the constructor. The backing list can be
 * grown, refilled, emptied or swapped, and each change is followed by a notify call so the list
 * redraws.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class BizGridAdapter extends RecyclerView.Adapter<BizGridAdapter.MyHolder> {

    /**
     * Holds the caller's list by reference, so addAppData, update and clear also change the list
     * that was passed in; only updateList points it at another list.
     */
    private ArrayList<PTAppData> appDataArray;
    private Context context;
    private final OnItemClickListener listener;
    public myImageLoader imageLoader;
    public Typeface fontOpenSans,fontOpenSansBold ;


    /**
     * The context has to be an Activity, because bindAppData casts it to Activity for the image
     * loader on every bind.
     */
    BizGridAdapter(Context context, ArrayList<PTAppData> appsDataArray,OnItemClickListener listener) {
        this.appDataArray = appsDataArray;
        this.context = context;
        this.listener=listener;
        imageLoader = new myImageLoader(context);
    }

    public void addAppData(PTAppData appData){
        appDataArray.add(appData);
        // The new item goes at the end, so its position is size - 1; adding to a list of 3 items
        // notifies position 3.
        notifyItemInserted(appDataArray.size() - 1);
    }

    /**
     * Copies the new items into the existing list object, so outside holders of that list see
     * them, and notifies a full change because every position may differ.
     */
    public void update(ArrayList<PTAppData> newApps){
        appDataArray.clear();
        appDataArray.addAll(newApps);
        notifyDataSetChanged();
    }

    public void clear() {
        appDataArray.clear();
        notifyDataSetChanged();
    }
    @Override
    public BizGridAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.biz_grid_adapter_cell, parent, false);
        return new MyHolder(convertView);

    }

    @Override
    public void onBindViewHolder(BizGridAdapter.MyHolder holder, int position) {

        PTAppData currentAppData = appDataArray.get(position);

        holder.bindAppData(currentAppData,listener);
    }

    @Override
    public int getItemCount() {
        return appDataArray.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView name,txtInstalls,txtPushLeft,txtCouponsLeft,manageApp;
        private View appCard;
        private ImageView appImageView;


        MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.appNameText);
            txtInstalls = (TextView) itemView.findViewById(R.id.txtInstalls);
            txtPushLeft = (TextView) itemView.findViewById(R.id.txtPushLeft);
            txtCouponsLeft = (TextView) itemView.findViewById(R.id.txtCouponsLeft);
            manageApp = (TextView) itemView.findViewById(R.id.manageApp);
            appImageView = (ImageView) itemView.findViewById(R.id.appImageView);
            appCard=itemView;
        }

        void bindAppData(final PTAppData appData, final OnItemClickListener listener){

            name.setText(appData.getName());
            txtInstalls.setText(appData.getInstalls());
            txtCouponsLeft.setText(appData.getCouponsLeft());
            txtPushLeft.setText(appData.getPushLeft());


            // The icon address is the session base URL joined with "/icon/" and the icon name, and
            // it goes through appHelpers.returnImageURL together with that name before it is
            // loaded.
            final String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("paptapUrl", context),appData.getIconImageName()),appData.getIconImageName());
            appImageView.setTag(iconURL);
            imageLoader.DisplayLiveImage(iconURL,(Activity)context,appImageView,110,110);

            try {
                new JSONArray(appData.getPermissions());
            } catch (JSONException e) {
                e.printStackTrace();

            }
            //hide if needed
            adminManager.hideByOwner(txtPushLeft,appData.isOwner());
            adminManager.hideByOwner(itemView.findViewById(R.id.imgPushLeft),appData.isOwner());
            adminManager.hideByOwner(txtCouponsLeft,appData.isOwner());
            adminManager.hideByOwner(itemView.findViewById(R.id.imgCouponLeft),appData.isOwner());
            adminManager.hideByOwner(txtInstalls,appData.isOwner());
            adminManager.hideByOwner(itemView.findViewById(R.id.imgInstalls),appData.isOwner());
            // The listener is set again on every bind, replacing the one left on a recycled view,
            // so a tap reports the item now shown rather than the one the holder first displayed.
            appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(appData);
                }
            });

        }
    }

    /**
     * Receives the PTAppData of the card that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(PTAppData appData);
    }

    /**
     * Unlike update, this swaps the reference, so later addAppData and clear calls act on the list
     * passed here.
     */
    public void updateList(ArrayList<PTAppData> data) {
        appDataArray = data;
        notifyDataSetChanged();
    }
}
