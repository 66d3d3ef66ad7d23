// Stand-in for Simple Facebook's OnPagesListener (sign-in service, not rebuilt): given the signed-in user's pages.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Page;

import java.util.List;

public interface OnPagesListener {
    void onComplete(List<Page> pages);
}
