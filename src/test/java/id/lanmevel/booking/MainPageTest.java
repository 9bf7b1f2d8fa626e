/*
 * Checks that MainPageActivity hosts IdentSearchFragment as its content and that each navigation
 * drawer row starts its screen, the last row also signing out. The test logs in against a fresh
 * backend and clicks the rows in order. It reads each started intent from the activity's shadow.
 * It then opens the page again with no session stored.
 */
package id.lanmevel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.inspection.IdentSearchFragment;
import helper.SessionManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main page: the search as content, a drawer row for every screen, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void drawerOpensEveryScreenAndSignsOut() throws Exception {
        TestBackend.start();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The access token from the backend's login answer is stored so the page stays open
        // instead of redirecting to sign in.
        session.createLoginSession("Bearer", new JSONObject(TestBackend.post("login",
                "no_telp=081234567890&password=rahasia")).getString("access_token"));
        MainPageActivity main = Robolectric.setupActivity(MainPageActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IdentSearchFragment);

        RecyclerView menu = main.findViewById(R.id.recycler_drawer);
        String[] titles = {"Booking Uji", "Riwayat Booking", "Data Uji", "Data Pembayaran", "Info Lokasi", "Keluar"};
        // null marks the row expected to start nothing, since its screen is the search already
        // shown as content.
        Class<?>[] screens = {null, HistoryActivity.class, DataUjiActivity.class, DataPembayaranActivity.class,
                InfoLokasiActivity.class, LoginActivity.class};
        for (int i = 0; i < titles.length; i++) {
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_drawer)).getText().toString());
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (screens[i] == null) assertNull(next);
            else assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // The last row clears the stored session and finishes the page as well as starting
        // LoginActivity.
        assertFalse(session.isLoggedIn());
        assertTrue(main.isFinishing());

        // Signed out, the main page sends the user to sign in.
        MainPageActivity again = Robolectric.setupActivity(MainPageActivity.class);
        // With no session stored, setup alone makes the page start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
