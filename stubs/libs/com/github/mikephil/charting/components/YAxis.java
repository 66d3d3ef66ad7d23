// Stand-in for MPAndroidChart (not served by a registry): an axis of the bar values.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
