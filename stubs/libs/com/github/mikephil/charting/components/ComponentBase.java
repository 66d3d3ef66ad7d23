// Stand-in for MPAndroidChart (not served by a registry): a chart part that can be switched off (nothing draws it here).
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
