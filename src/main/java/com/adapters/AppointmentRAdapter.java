/*
 * Binds a list of PTMeetingObject slots to RecyclerView rows inflated from a caller-given layout.
 * onCreateViewHolder inflates a row, and its ViewHolder finds the six views once. onBindViewHolder
 * then fills those views from the item at that position and attaches new listeners that capture
 * that item.
 */
package com.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTMeetingObject;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The free meeting slots, one row (rowLayout) each: date and hours, meeting type, employee and
 * price (a free slot shows no price). A tap on the row or its choose button picks the slot.
 */
public class AppointmentRAdapter extends RecyclerView.Adapter<AppointmentRAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PTMeetingObject item);
    }

    /**
     * The long press is always reported as consumed.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(PTMeetingObject item);
    }

    private final Activity activity;
    private final ArrayList<PTMeetingObject> items;
    /**
     * Layout resource id; it must contain views with ids txtDate, txtHours, txtMeetingName,
     * txtEmployee, txtPrice and btn_choose, or binding hits a null view.
     */
    private final int rowLayout;
    /**
     * Both listeners are called without null checks, so callers must pass non-null ones.
     */
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public AppointmentRAdapter(Activity activity, ArrayList<PTMeetingObject> items, int rowLayout,
                               OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = activity;
        this.items = items;
        this.rowLayout = rowLayout;
        this.listener = listener;
        this.longListener = longListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDate;
        final TextView txtHours;
        final TextView txtMeetingName;
        final TextView txtEmployee;
        final TextView txtPrice;
        final TextView btnChoose;

        ViewHolder(View row) {
            super(row);
            txtDate = row.findViewById(R.id.txtDate);
            txtHours = row.findViewById(R.id.txtHours);
            txtMeetingName = row.findViewById(R.id.txtMeetingName);
            txtEmployee = row.findViewById(R.id.txtEmployee);
            txtPrice = row.findViewById(R.id.txtPrice);
            btnChoose = row.findViewById(R.id.btn_choose);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the root's layout params apply.
        return new ViewHolder(LayoutInflater.from(activity).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PTMeetingObject item = items.get(position);
        // Timestamps arrive as strings; Long.valueOf throws NumberFormatException for an empty or
        // non-numeric value.
        holder.txtDate.setText(appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp())));
        holder.txtHours.setText(String.format("%s-%s", appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp())),
                appHelpers.getTimeFromTimestamp(Long.valueOf(item.getEndTimeStamp()))));
        holder.txtMeetingName.setText(item.getMeetingTypeName());
        holder.txtEmployee.setText(item.getEmployeName());
        // Prices at or below zero leave the text empty; others show two decimals, e.g. 12.5
        // becomes "12.50", with the default locale's decimal separator.
        holder.txtPrice.setText(item.getPrice() > 0 ? String.format("%.2f", item.getPrice()) : "");
        // One listener is shared by the row and its button so both report the same item; it is
        // rebuilt on each bind because a recycled holder gets a new item.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        };
        holder.itemView.setOnClickListener(pick);
        holder.btnChoose.setOnClickListener(pick);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longListener.onItemLongClick(item);
                // Returning true consumes the press, so the row's ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
