package com.global;

/**
 * Told whether an operation (such as a sign-in) succeeded.
 */
public interface OnResultListener {
    void handle(boolean success);
}
