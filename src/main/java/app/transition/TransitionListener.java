/*
 * Callback told once when a SceneTransition's animators have all finished, or at once when none
 * was needed.
 */
package app.transition;

public interface TransitionListener {
    void onTransitionEnd(SceneTransition transition);
}
