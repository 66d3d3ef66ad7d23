// Stand-in for agimind's SlideHolder (not served by a registry): a side menu that the content slides off.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the menu, the second the content. Opening shows the menu and moves the
 * content right by the menu's width; closing hides the menu and puts the content back.
 */
public class SlideHolder extends FrameLayout {
    public interface OnSlideListener {
        void onSlideCompleted(boolean isOpened);
    }

    private boolean opened = false;
    private OnSlideListener onSlideListener;

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Invisible rather than gone, so the menu keeps its measured width for opening.
        if (getChildCount() > 0)
            getChildAt(0).setVisibility(View.INVISIBLE);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        slide(!opened);
    }

    public void close() {
        slide(false);
    }

    private void slide(boolean open) {
        if (getChildCount() < 2 || opened == open)
            return;
        View menu = getChildAt(0);
        menu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        getChildAt(1).setTranslationX(open ? menu.getWidth() : 0);
        opened = open;
        if (onSlideListener != null)
            onSlideListener.onSlideCompleted(opened);
    }
}
