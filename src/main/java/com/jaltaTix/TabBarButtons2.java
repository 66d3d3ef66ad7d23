package com.jaltaTix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** The business's modules as a list in the side menu of template 2; a button closes the menu. */
public class TabBarButtons2 extends TabBarButtons1 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        scroll.setFillViewport(true);
        scroll.addView(buttons(LinearLayout.VERTICAL));
        return scroll;
    }
}
