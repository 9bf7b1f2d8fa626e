/*
 * Starts and restarts the BookingBackend HTTP server that the app's ApiConfig.API points at, and
 * gives tests helpers around it. The port is fixed once, at class initialisation, by picking a
 * free loopback port and publishing it in the "booking.api" system property. start() stops
 * whatever server the JVM still runs and binds a new one to that port. await pumps the main looper
 * while answers arrive, post makes the tests' own HTTP calls, and screenshot renders a window to a
 * PNG.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import backend.BookingBackend;
import java.awt.image.BufferedImage;
import java.io.File;
import helper.ApiConfig;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests' backend: the stand-in (stubs/backend) on one loopback port per JVM, kept in the system
 * property "booking.api" that ApiConfig reads. Call start() first in a test (before any screen
 * loads ApiConfig); each call gives a fresh stand-in and stops the one before.
 */
public final class TestBackend {

    /**
     * Set during static initialisation, so every start() in this copy of the class reuses one
     * port.
     */
    private static final int PORT = port();

    private static int port() {
        if (System.getProperty("booking.api") == null) {
            // Binding port 0 lets the system choose a free loopback port; the socket closes right
            // after, so BookingBackend can bind that number later.
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("booking.api", "http://127.0.0.1:" + s.getLocalPort() + "/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Where this sandbox's ApiConfig points, should it have been read before the property was set.
        return URI.create(ApiConfig.API).getPort();
    }

    public static BookingBackend start() {
        // Each Robolectric sandbox has its own copy of this class: the stand-in that runs now, of
        // whichever sandbox, is stopped through the JVM-wide system properties.
        Runnable running = (Runnable) System.getProperties().get("booking.api.stop");
        // Stopping the running server first frees the fixed port for the new one.
        if (running != null) running.run();
        BookingBackend backend = BookingBackend.start(PORT);
        // A plain Runnable is stored because it is a JDK type, so a later start() in any sandbox
        // can cast and run it.
        System.getProperties().put("booking.api.stop", (Runnable) backend::stop);
        // Snackbars without animation, as under a spoken-feedback service: SnackbarManager holds a
        // queued Snackbar only weakly, and a garbage collection during the slow slide-out here lost it.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(new AccessibilityServiceInfo()));
        return backend;
    }

    /** Runs the main looper until done holds (Volley answers there), for up to about 10 s. */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds of idle plus a 20 ms sleep, about 10 s. Each round runs the main
        // looper's queued tasks, where answers are delivered, then sleeps so network threads can
        // progress. A condition already true returns without idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop so a condition that turned true in the last round still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out waiting for the backend");
    }

    /** A test's own POST to the stand-in, e.g. post("bank/bayar", "nova=98800000002"). */
    public static String post(String path, String form) {
        try {
            // Built on ApiConfig.API, so these calls reach the same server as the app.
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.API + path).openConnection();
            // Requesting output makes the connection send a POST with the form as its body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
            // Statuses from 400 up are read from the error stream, so a refused request returns
            // its body instead of throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the test). */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // The sizes are zero until the window is laid out, so the activity must be set up first.
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        // getPixels fills ARGB ints row by row with stride w, the same layout setRGB reads for
        // TYPE_INT_ARGB, so the array passes over unchanged.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        File file = new File(path);
        // Creates missing folders of the target path before the file is written.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
