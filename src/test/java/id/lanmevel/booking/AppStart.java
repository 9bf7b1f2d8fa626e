/*
 * Starts the test backend, launches the login screen with a launcher intent, then prints the
 * visible texts of its window and saves a screenshot of it.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, Robolectric being its host: the backend stand-in, then the launcher
 * activity; prints the texts the first screen shows and saves target/app-start.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home screen sends, so the screen
        // starts as it would on a real launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        TestBackend.await(() -> true);
        print(activity.getWindow().getDecorView());
        TestBackend.screenshot(activity, "target/app-start.png");
        System.out.println("Screenshot: target/app-start.png");
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A view with empty text prints its hint in brackets instead; with neither, it prints
            // nothing.
            if (text.length() > 0) System.out.println(text);
            else if (hint != null) System.out.println("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in order, so the output follows the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
