package app.transition;

import android.view.ViewGroup;

import java.util.WeakHashMap;

/** The scene shown in a root; the root's current scene is kept until it is replaced or cleared. */
public class SceneManager {
    private static final WeakHashMap<ViewGroup, SceneManager> currentScenes = new WeakHashMap<>();
    private final Runnable exitAction;

    public SceneManager(Runnable exitAction) {
        this.exitAction = exitAction;
    }

    public static SceneManager getCurrentScene(ViewGroup root) {
        return currentScenes.get(root);
    }

    public static void setCurrentScene(ViewGroup root, SceneManager scene) {
        if (scene == null) {
            currentScenes.remove(root);
        } else {
            currentScenes.put(root, scene);
        }
    }

    public void exit() {
        if (exitAction != null) {
            exitAction.run();
        }
    }
}
