/*
 * Backs a Spinner with PTComboElement values shown in the platform's simple spinner layouts. Both
 * getView and getDropDownView go through fill, which reuses the recycled TextView or inflates the
 * given layout and sets the text. The drop-down path then sets bold only where the position equals
 * selID, and it resets other rows to normal because a recycled row may still be bold.
 */
package com.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.biz.dataManagement.PTComboElement;

import java.util.ArrayList;

/**
 * Spinner adapter over PTComboElement entries: shows each value, and marks the entry at selID in
 * bold in the drop-down list.
 */
public class formSpinnerAdapter extends BaseAdapter {

    /**
     * Compared with the row position, not with any element field; a change shows on the next
     * drop-down rendering.
     */
    public int selID;
    private final Activity activity;
    private final ArrayList<PTComboElement> elements;

    public formSpinnerAdapter(Activity activity, ArrayList<PTComboElement> elements, int selID) {
        this.activity = activity;
        this.elements = elements;
        this.selID = selID;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public PTComboElement getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an element when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fill(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = fill(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        row.setTypeface(null, position == selID ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }

    private TextView fill(int position, View convertView, ViewGroup parent, int layout) {
        // The cast to TextView relies on both platform layouts having a TextView as their root.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false));
        row.setText(getItem(position).getValue());
        return row;
    }
}
