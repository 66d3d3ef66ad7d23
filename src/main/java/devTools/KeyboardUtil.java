package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * While enabled, keeps the content view above the soft keyboard by padding its bottom with the
 * keyboard's height (for windows laid out under the status bar, where adjustResize does not
 * shrink the content). One listener per window: any KeyboardUtil made for the same activity
 * disables the one another enabled.
 */
public class KeyboardUtil {

    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> enabled = new WeakHashMap<>();

    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        if (enabled.containsKey(decorView)) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int covered = decorView.getRootView().getHeight() - visible.bottom;
                int padding = covered > 0 ? covered : 0;
                if (contentView.getPaddingBottom() != padding) {
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), padding);
                }
            }
        };
        enabled.put(decorView, listener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void disable() {
        ViewTreeObserver.OnGlobalLayoutListener listener = enabled.remove(decorView);
        if (listener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
        }
    }
}
