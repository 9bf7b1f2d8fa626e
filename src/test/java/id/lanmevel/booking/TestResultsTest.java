/*
 * Tests for the test-result screens. DataUjiActivity lists results, and DataUjiDetailActivity
 * shows one with a coloured result button and three tabs. For a failed result that button opens
 * DataUjiUlangActivity with the repair notes. Each test signs in through signIn, which restarts
 * the backend and stores a token, then waits on TestBackend.await for answers. signIn also serves
 * LocationInfoTest, and the native graphics mode makes colour read really drawn pixels.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import helper.SessionManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestResultsTest {

    /**
     * The backend is restarted before anything else, so no session from an earlier test remains. A
     * null token means log in and use the returned access token; any other value is stored as it
     * is, so "expired" yields a session the backend refuses.
     */
    static SessionManager signIn(String token) throws Exception {
        TestBackend.start();
        if (token == null) token = new JSONObject(TestBackend.post("login", "no_telp=081234567890&password=rahasia")).getString("access_token");
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.createLoginSession("Bearer", token);
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The result button gets its click listener only once the detail data has loaded, so
     * hasOnClickListeners signals that the request finished.
     */
    static DataUjiDetailActivity detail(Intent i) {
        DataUjiDetailActivity a = Robolectric.buildActivity(DataUjiDetailActivity.class, i).setup().get();
        TestBackend.await(() -> a.findViewById(R.id.btn_hasiluji).hasOnClickListeners());
        return a;
    }

    /** The colour drawn at the button's left middle. */
    static int colour(View v) {
        // Draws the view into a bitmap of its own size and reads the pixel 8 px from the left at
        // half height, on the background away from centred text. The view needs a non-zero
        // laid-out size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(8, v.getHeight() / 2);
    }

    @Test
    public void failedTestOpensTabsThenRepairNotes() throws Exception {
        signIn(null);
        DataUjiActivity list = Robolectric.buildActivity(DataUjiActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_history);
        // Two results are listed, and the first row is the failed one.
        TestBackend.await(() -> rows.getChildCount() == 2);
        assertEquals("TIDAK LULUS", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_hasiluji)).getText().toString());
        rows.getChildAt(0).performClick();

        DataUjiDetailActivity d = detail(shadowOf(list).getNextStartedActivity());
        Button result = d.findViewById(R.id.btn_hasiluji);
        assertEquals("TIDAK LULUS", result.getText().toString());
        // Comparing with the colour resource checks that a failed result draws its button red.
        assertEquals(ContextCompat.getColor(d, R.color.colorRed), colour(result));
        assertEquals(3, ((TabLayout) d.findViewById(R.id.tabs)).getTabCount());
        assertEquals("BUDI SANTOSO", text(d, R.id.nama));
        assertEquals("15000", text(d, R.id.jbb));
        ((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("61", text(d, R.id.asap));

        result.performClick();
        // The intent the button started is used as is to build the notes screen.
        DataUjiUlangActivity notes = Robolectric.buildActivity(DataUjiUlangActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        ListView view = notes.findViewById(R.id.recycler_dataulang);
        // The notes arrive through a request, so the adapter stays null until they are loaded.
        TestBackend.await(() -> view.getAdapter() != null);
        assertEquals(3, view.getAdapter().getCount());
        // The ListView adapter's items are the notes as plain strings; index 1 is the second.
        assertEquals("Efisiensi rem utama 49% kurang dari 50%", view.getAdapter().getItem(1));
    }

    @Test
    public void passedTestIsGreenAndOpensNothing() throws Exception {
        signIn(null);
        // Built directly rather than from the list, the intent carries only the "nouji" extra the
        // detail screen reads.
        DataUjiDetailActivity d = detail(new Intent(RuntimeEnvironment.getApplication(), DataUjiDetailActivity.class).putExtra("nouji", "JKT0010001"));
        Button result = d.findViewById(R.id.btn_hasiluji);
        assertEquals("LULUS", result.getText().toString());
        assertEquals(ContextCompat.getColor(d, R.color.colorGreen), colour(result));
        result.performClick();
        // A passed result's button starts no activity.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void rejectedSessionSignsOutAndFailureShowsMessage() throws Exception {
        SessionManager s = signIn("expired");
        DataUjiActivity list = Robolectric.buildActivity(DataUjiActivity.class).setup().get();
        TestBackend.await(list::isFinishing);
        assertEquals("Sesi berakhir, silakan login kembali", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(s.isLoggedIn());

        // Signing in again restarts the backend with a valid token, so the next failure comes from
        // the data and not from the session.
        signIn(null);
        Activity d = Robolectric.buildActivity(DataUjiDetailActivity.class,
                new Intent().putExtra("nouji", "JKT0010002")).setup().get();
        // The failure appears in a Snackbar whose text view exists only once shown, so its
        // presence means the message was posted.
        TestBackend.await(() -> d.findViewById(R.id.snackbar_text) != null);
        assertEquals("Data uji JKT0010002 tidak ditemukan", text(d, R.id.snackbar_text));
    }
}
