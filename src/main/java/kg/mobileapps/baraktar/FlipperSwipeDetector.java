package kg.mobileapps.baraktar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * Flips the banners on a horizontal fling. The flipper's touch listener passes on to the flipper
 * only the events reported here as handled: down and tap are, so a tap still clicks the flipper,
 * while a fling is not, so a swipe does not.
 */
public class FlipperSwipeDetector extends GestureDetector.SimpleOnGestureListener {

    private final ViewFlipper viewFlipper;

    public FlipperSwipeDetector(ViewFlipper viewFlipper) {
        this.viewFlipper = viewFlipper;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only when its horizontal speed beats its vertical one; diagonal swipes
        // that lean vertical change nothing.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A fling to the left shows the next banner, to the right the previous one.
            if (velocityX < 0) {
                viewFlipper.showNext();
            } else {
                viewFlipper.showPrevious();
            }
        }
        // False even after flipping, so the fling never reaches the flipper as a click.
        return false;
    }
}
