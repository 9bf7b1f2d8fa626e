/*
 * Builds the per-child animator for SceneTransition. A child whose visibility crosses to or from
 * VISIBLE gets an alpha fade, another child whose bounds moved gets one animator over its four
 * edges, and a child with neither change gets null. Visibility is checked first, so a child that
 * both moves and appears only fades.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/** Fades children that appear or disappear and moves those whose bounds changed. */
public class DefaultTransition extends SceneTransition {

    @Override
    Animator createAnimator(final View view, Values start, Values end) {
        final int visibility = end.visibility;
        // Only crossing VISIBLE counts: INVISIBLE to GONE compares false with false, so it falls
        // through to the bounds check.
        if ((start.visibility == View.VISIBLE) != (visibility == View.VISIBLE)) {
            boolean appears = visibility == View.VISIBLE;
            // A disappearing child stays visible while it fades, then takes its end visibility.
            view.setVisibility(View.VISIBLE);
            Animator fade = ObjectAnimator.ofFloat(view, View.ALPHA, appears ? 0f : 1f, appears ? 1f : 0f);
            fade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha goes back to 1 so that a faded-out child is not left transparent when
                    // it is shown again later.
                    view.setAlpha(1f);
                    view.setVisibility(visibility);
                }
            });
            return fade;
        }
        // Returning null tells playTransition to skip this child.
        if (start.bounds.equals(end.bounds)) {
            return null;
        }
        // Each property name is driven through the view's matching setter, so for example left
        // runs from 0 to 100 through setLeft over the animation.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt("left", start.bounds.left, end.bounds.left),
                PropertyValuesHolder.ofInt("top", start.bounds.top, end.bounds.top),
                PropertyValuesHolder.ofInt("right", start.bounds.right, end.bounds.right),
                PropertyValuesHolder.ofInt("bottom", start.bounds.bottom, end.bounds.bottom));
    }
}
