/*
 * Builds one themed button per business module. buttons takes the orientation, and TabBarButtons2
 * reuses it vertically inside a ScrollView. A click casts the host to extendLayouts, so these
 * fragments only work in those templates. The module's screen opens on the back stack.
 */
package com.jaltaTix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.BizModule;

import devTools.appHelpers;

/**
 * The business's modules as a row of tab buttons (template 1), in the theme's colours. A button
 * opens its module's screen in the template.
 */
public class TabBarButtons1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buttons(LinearLayout.HORIZONTAL);
    }

    View buttons(int orientation) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(orientation);
        bar.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        // Margins are 2 dp, and the vertical padding is six times that, 12 dp.
        int margin = appHelpers.convertDpToPx(2);
        for (final BizModule module : BizProperty.get_biz_modules()) {
            TextView button = new TextView(getContext());
            button.setText(module.getMod_name());
            button.setGravity(Gravity.CENTER);
            button.setPadding(margin, margin * 6, margin, margin * 6);
            button.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            // The text colour is theme colour 1 passed through appHelpers.headerColor.
            button.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((extendLayouts) getActivity()).openModule(module.getMod_id(), module.getMod_name(), module.getView_type(), true);
                }
            });
            // Horizontally, width 0 with weight 1 splits the row evenly: four modules each take a
            // quarter, less their margins. Vertically, each button spans the full width.
            LinearLayout.LayoutParams params = orientation == LinearLayout.HORIZONTAL
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            bar.addView(button, params);
        }
        return bar;
    }
}
