// Stand-in for MPAndroidChart (not served by a registry): the axis of the entries' x values.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
