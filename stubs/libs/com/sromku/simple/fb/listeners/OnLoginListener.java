// Stand-in for Simple Facebook's OnLoginListener (sign-in service, not rebuilt): told when the user is signed in.
package com.sromku.simple.fb.listeners;

public interface OnLoginListener {
    void onLogin();
}
