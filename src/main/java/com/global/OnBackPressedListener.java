package com.global;

/**
 * A fragment that handles the host activity's back button itself.
 */
public interface OnBackPressedListener {
    void doBack();
}
