/*
 * Animates a scene root from its current layout to the layout it has on its next frame.
 * beginDelayedTransition clones the chosen transition, pauses any transitions already running on
 * that root, captures start values and clears the current scene, then waits for the next pre-draw.
 * TransitionStarter then records the transition as running, captures end values, resumes the
 * paused transitions and plays the new one. Running transitions are kept per root in a
 * thread-local, weakly held map. Roots waiting for their pre-draw share one static list, so a
 * second call for the same root is ignored until the first is handled.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionHelper {

    private static SceneTransition defaultTransition = new DefaultTransition();

    // Running transitions per scene root, held weakly for each thread.
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<SceneTransition>>>> transitionsByRoot = new ThreadLocal<>();


    static ArrayList<ViewGroup> pendingRoots = new ArrayList<>();


    public static void beginDelayedTransition(ViewGroup root, SceneTransition transition) {
        // A root that is already waiting for its pre-draw is ignored, and a root that has not been
        // laid out is skipped entirely.
        if (!pendingRoots.contains(root)) {

            if (ViewCompat.isLaidOut(root)) {
                pendingRoots.add(root);
                SceneTransition selectedTransition = transition == null ? defaultTransition : transition;


                // The clone, not the instance passed in, is the one that captures values, gets
                // listeners and plays.
                SceneTransition transitionImpl = selectedTransition.clone();
                prepareTransition(root, transitionImpl);
                Scene.setCurrentScene(root, null);
                registerListeners(root, transitionImpl);
            }
        }
    }

    /**
     * If the weak reference was never set on this thread, or its map has been collected, a new
     * empty map is made and stored. Callers always receive a map, but entries from before a
     * collection are lost.
     */
    static ArrayMap<ViewGroup, ArrayList<SceneTransition>> getRootTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<SceneTransition>>> mapRef;
        ArrayMap<ViewGroup, ArrayList<SceneTransition>> transitions;
        mapRef = transitionsByRoot.get();
        if (mapRef != null) {
            transitions = mapRef.get();
            if (transitions != null) {
                return transitions;
            }
        }

        transitions = new ArrayMap<>();
        mapRef = new WeakReference<>(transitions);
        transitionsByRoot.set(mapRef);
        return transitions;
    }


    private static void registerListeners(ViewGroup root, SceneTransition transition) {
        if (transition == null || root == null) {
            return;
        }

        // The starter plays the transition on the next pre-draw of the root.
        TransitionStarter transitionStarter = new TransitionStarter(transition, root);
        // Whichever of the two listeners fires first unregisters both.
        root.addOnAttachStateChangeListener(transitionStarter);
        root.getViewTreeObserver().addOnPreDrawListener(transitionStarter);
    }

    private static void prepareTransition(ViewGroup root, SceneTransition transition) {

        ArrayList<SceneTransition> runningTransitions = getRootTransitions().get(root);
        // The running transitions are paused before the start values are captured, so those values
        // are taken while the animations are held. TransitionStarter resumes them after it
        // captures the end values.
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (SceneTransition runningTransition : runningTransitions) {

                runningTransition.pause(root);

            }
        }

        if (transition != null) {

            transition.captureValues(root, true);
        }

        Scene scene = Scene.getCurrentScene(root);
        if (scene != null) {

            scene.exit();
        }


    }


    private static class TransitionStarter implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        SceneTransition transition;
        ViewGroup root;

        TransitionStarter(SceneTransition transition, ViewGroup root) {
            this.transition = transition;
            this.root = root;
        }


        private void unregisterListeners() {
            root.getViewTreeObserver().removeOnPreDrawListener(this);
            root.removeOnAttachStateChangeListener(this);

        }


        @Override
        public boolean onPreDraw() {
            unregisterListeners();

            // When the root has been taken off the pending list, this returns without playing, and
            // the running transitions and captured values are left untouched.
            if (!pendingRoots.remove(root)) {
                return true;
            }



            final ArrayMap<ViewGroup, ArrayList<SceneTransition>> runningTransitions =
                    getRootTransitions();
            ArrayList<SceneTransition> currentTransitions = runningTransitions.get(root);
            ArrayList<SceneTransition> previousRunningTransitions = null;

            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(root, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // The copy is made before the new transition joins the list, so the resume loop
                // below covers only the transitions paused in prepareTransition.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }

            currentTransitions.add(transition);

            // When the transition ends, it removes itself from the root's list and drops this
            // listener, so a later call on the same root will not pause or resume it.
            transition.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(SceneTransition transition) {
                    ArrayList<SceneTransition> currentTransitions = runningTransitions.get(root);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);

                }
            });
            transition.captureValues(root, false);
            if (previousRunningTransitions != null) {
                for (SceneTransition previousTransition : previousRunningTransitions) {

                    previousTransition.resume(root);

                }
            }

            transition.playTransition(root);




            // Returning true lets the frame draw.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }


        @Override
        public void onViewDetachedFromWindow(View v) {
            unregisterListeners();
            // Detached before the pre-draw: resume the running transitions and clear captured values.
            pendingRoots.remove(root);
            ArrayList<SceneTransition> currentTransitions = getRootTransitions().get(root);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (SceneTransition currentTransition : currentTransitions) {

                    currentTransition.resume(root);

                }
            }

            // The true flag matches the start-value capture made in prepareTransition.
            transition.clearValues(true);
        }
    }


}
