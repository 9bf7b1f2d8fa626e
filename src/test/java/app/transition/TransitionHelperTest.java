/*
 * Checks that TransitionHelper.beginDelayedTransition animates a child's move on the next frame,
 * records the running transition for its root while it runs and drops it when it ends.
 */
package app.transition;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionHelperTest {

    @Test
    public void delayedTransitionMovesChildAndEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        final View child = new View(activity);
        root.addView(child, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        // Idling runs the first layout, so the child starts at left 0 before any change.
        shadowOf(getMainLooper()).idle();

        // Begun before the margin changes so the captured start bounds are those of the old
        // layout.
        TransitionHelper.beginDelayedTransition(root, null);
        ((FrameLayout.LayoutParams) child.getLayoutParams()).leftMargin = 50;
        child.requestLayout();
        // Runs on the same pre-draw, just after the transition started: it runs from the start bounds.
        final int[] atStart = new int[2];
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the check runs on this one pre-draw only.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                atStart[0] = TransitionHelper.getRootTransitions().get(root).size();
                atStart[1] = child.getLeft();
                return true;
            }
        });
        // Idling lets the frame and the whole transition run to completion; afterwards the root's
        // list is empty and the child sits at its new left of 50.
        shadowOf(getMainLooper()).idle();

        assertArrayEquals(new int[] {1, 0}, atStart);
        assertTrue(TransitionHelper.getRootTransitions().get(root).isEmpty());
        assertEquals(50, child.getLeft());
    }
}
