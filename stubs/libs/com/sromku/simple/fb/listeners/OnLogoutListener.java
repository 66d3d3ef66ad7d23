// Stand-in for Simple Facebook's OnLogoutListener (sign-in service, not rebuilt): told when the user is logged out.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
