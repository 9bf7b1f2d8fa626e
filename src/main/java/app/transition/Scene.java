/*
 * Tracks, per root ViewGroup, which Scene is shown there, and lets a scene run an optional action
 * when it is left. The map is static and shared by all roots. Roots are held weakly, so a root
 * that is otherwise unreachable drops out together with its entry.
 */
package app.transition;

import android.view.ViewGroup;

import java.util.WeakHashMap;

/** The scene shown in a root; the root's current scene is kept until it is replaced or cleared. */
public class Scene {
    private static final WeakHashMap<ViewGroup, Scene> currentScenes = new WeakHashMap<>();
    private final Runnable exitAction;

    public Scene(Runnable exitAction) {
        this.exitAction = exitAction;
    }

    public static Scene getCurrentScene(ViewGroup root) {
        return currentScenes.get(root);
    }

    public static void setCurrentScene(ViewGroup root, Scene scene) {
        // Passing null removes the root's entry, so getCurrentScene then returns null.
        if (scene == null) {
            currentScenes.remove(root);
        } else {
            currentScenes.put(root, scene);
        }
    }

    public void exit() {
        // A scene built with a null action exits without doing anything.
        if (exitAction != null) {
            exitAction.run();
        }
    }
}
