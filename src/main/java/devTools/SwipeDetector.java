package devTools;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that lets every touch through (its callers only keep it in a field).
 */
public class SwipeDetector implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
