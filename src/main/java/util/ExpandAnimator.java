/*
 * Animates a view's rotation and its layout height, each over 300 ms; expand and collapse both end
 * in animateHeight, which steps the height from the view's current one to the target.
 */
package util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a card's height between its collapsed and expanded size, and turns its arrow.
 */
public class ExpandAnimator {

    // Turns the view from the first angle by the second.
    public void rotate(View view, float fromDegrees, float byDegrees) {
        // Setting the start angle first makes each call begin from a known angle, whatever an
        // earlier animation left.
        view.setRotation(fromDegrees);
        view.animate().rotationBy(byDegrees).setDuration(300).start();
    }

    // Grows the view to the given height; WRAP_CONTENT grows it to its measured content.
    public void expand(View view, int height) {
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // An exact current width with an unspecified height lets the view report the height
            // its content needs at that width.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        animateHeight(view, height);
    }

    public void collapse(View view, int height) {
        animateHeight(view, height);
    }

    private void animateHeight(final View view, int height) {
        // Starts from the height the view has on screen now.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                // Changing the layout params alone does not resize the view; requestLayout makes
                // each frame's height take effect.
                view.requestLayout();
            }
        });
        animator.setDuration(300).start();
    }
}
