/*
 * The caller captures the root's direct children once with start true, lets the layout change,
 * captures again with start false, and then calls playTransition. Only children present in both
 * captures whose bounds or visibility differ are handed to the subclass's createAnimator. Started
 * animators are tracked until each one ends. When the last one ends, or when none was made, every
 * registered TransitionListener is told once through end(). pause and resume act on the animators
 * still running, and clone gives a copy with empty state for reuse.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Records each child's bounds and visibility at the start and end captures, then animates every
 * child whose values changed. Subclasses say how one child is animated.
 */
public abstract class SceneTransition implements Cloneable {

    /** One child's captured bounds and visibility. */
    static class Values {
        final Rect bounds;
        final int visibility;

        Values(View view) {
            // Bounds are the layout positions relative to the parent, read at capture time, so
            // later layout changes do not alter a captured Values.
            bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            visibility = view.getVisibility();
        }
    }

    private HashMap<View, Values> startValues = new HashMap<>();
    private HashMap<View, Values> endValues = new HashMap<>();
    private ArrayList<TransitionListener> listeners = new ArrayList<>();
    private ArrayList<Animator> animators = new ArrayList<>();

    /** Returns the animator taking view from start to end, or null to leave it as it is. */
    abstract Animator createAnimator(View view, Values start, Values end);

    public void captureValues(ViewGroup root, boolean start) {
        HashMap<View, Values> values = start ? startValues : endValues;
        // Clearing first means a repeated capture replaces the old one instead of merging with it;
        // a child removed between two captures is forgotten.
        values.clear();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            values.put(child, new Values(child));
        }
    }

    public void clearValues(boolean start) {
        (start ? startValues : endValues).clear();
    }

    public void playTransition(ViewGroup root) {
        for (Map.Entry<View, Values> entry : endValues.entrySet()) {
            Values start = startValues.get(entry.getKey());
            Values end = entry.getValue();
            // Children added after the start capture have no start entry and are skipped, and
            // children missing from the end capture are never visited.
            if (start != null && (start.visibility != end.visibility || !start.bounds.equals(end.bounds))) {
                Animator animator = createAnimator(entry.getKey(), start, end);
                if (animator != null) {
                    animators.add(animator);
                }
            }
        }
        if (animators.isEmpty()) {
            // With nothing to animate, the listeners are told at once, before playTransition
            // returns.
            end();
            return;
        }
        // Iterates over a copy because an animator that ends during start() removes itself from
        // animators through the listener below, which would otherwise break this loop.
        for (Animator animator : new ArrayList<>(animators)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // remove returns true only the first time a given animator ends, so end() runs
                    // once, when the list becomes empty; with three animators, for example, it
                    // fires after the third one ends.
                    if (animators.remove(animation) && animators.isEmpty()) {
                        end();
                    }
                }
            });
            animator.start();
        }
    }

    private void end() {
        // A copy, since a listener may remove itself while being told.
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    public void pause(View root) {
        // Only animators that have not ended yet remain in the list, so finished ones are not
        // touched.
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    public void resume(View root) {
        for (Animator animator : animators) {
            animator.resume();
        }
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransitionListener listener) {
        listeners.remove(listener);
    }

    /** A fresh copy of this transition, without captured values, listeners or animators. */
    @Override
    public SceneTransition clone() {
        try {
            // super.clone copies field references, so each collection is replaced below; otherwise
            // the copy and this transition would share captures, listeners and running animators.
            SceneTransition copy = (SceneTransition) super.clone();
            copy.startValues = new HashMap<>();
            copy.endValues = new HashMap<>();
            copy.listeners = new ArrayList<>();
            copy.animators = new ArrayList<>();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
