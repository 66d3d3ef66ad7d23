package com.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A spinner over rows {"_id", "_value"}: shows the from keys in the to views of the row layout, and
 * tags every row view (closed and dropped down) with its row's "_id", which the form reads back as
 * the chosen id.
 */
public class spinnerAdapter extends SimpleAdapter {

    private final ArrayList<HashMap<String, String>> rows;

    /** The last argument is taken for the callers' form and changes nothing here. */
    public spinnerAdapter(Activity activity, ArrayList<HashMap<String, String>> rows, int resource,
                          String[] from, int[] to, boolean unused) {
        super(activity, rows, resource, from, to);
        this.rows = rows;
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setTag(rows.get(position).get("_id"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setTag(rows.get(position).get("_id"));
        return view;
    }
}
