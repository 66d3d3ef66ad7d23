// Stand-in for MPAndroidChart (not served by a registry): what the chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the entry at this index; the colours repeat when there are fewer. */
    int getColor(int index);
}
