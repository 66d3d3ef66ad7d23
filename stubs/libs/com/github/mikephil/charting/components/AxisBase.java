// Stand-in for MPAndroidChart (not served by a registry): an axis's settings, which change nothing here.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
