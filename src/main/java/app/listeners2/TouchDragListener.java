/*
 * Moves a view with the finger: on down (0) and move (2), its position is set to the touch's raw
 * screen coordinates.
 */
package app.listeners2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDragListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == 0 || action == 2) {
            view.setX(motionEvent.getRawX());
            view.setY(motionEvent.getRawY());
        }
        return true;
    }
}
