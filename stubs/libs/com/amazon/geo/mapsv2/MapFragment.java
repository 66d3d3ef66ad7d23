// Stand-in for Amazon Maps v2's MapFragment (not served by a registry): a plain surface holding one map.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final AmazonMap map = new AmazonMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View surface = new View(inflater.getContext());
        surface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setBackgroundColor(0xffe8e4dc);
        return surface;
    }

    public AmazonMap getMap() {
        return map;
    }
}
