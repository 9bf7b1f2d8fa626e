/*
 * Robolectric tests for InfoLokasiActivity, the location list, run against the BookingBackend
 * server that TestBackend starts on a loopback port. Each test signs in through
 * TestResultsTest.signIn and builds the activity. It then pumps the main looper with
 * TestBackend.await until the asynchronous answer has changed the screen. One test checks the
 * rendered rows; the other covers a refused token and a server that no longer listens.
 */
package id.lanmevel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import helper.SessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox TestResultsTest uses, so one stand-in at a time
public class LocationInfoTest {

    @Test
    public void listsEveryLocationWithContacts() throws Exception {
        // Passing null makes signIn log in at the backend and store the real access token, so the
        // list request is authorised.
        TestResultsTest.signIn(null);
        InfoLokasiActivity a = Robolectric.buildActivity(InfoLokasiActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.recycler_lokasi);
        // Rows exist only after the response is delivered on the main looper, so the test waits
        // for a first child view before reading any.
        TestBackend.await(() -> rows.getChildCount() > 0);
        // The adapter's count covers every entry, whereas the child count covers only rows laid
        // out.
        assertEquals(4, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("PKB Pulogadung", ((TextView) row.findViewById(R.id.txt_namalokasi)).getText().toString());
        assertEquals("Jl. Raya Bekasi KM 21, Pulogadung, Jakarta Timur", ((TextView) row.findViewById(R.id.txt_alamatlokasi)).getText().toString());
        assertEquals("021-4602431", ((TextView) row.findViewById(R.id.txt_telplokasi)).getText().toString());
        assertEquals("pulogadung@pkb.example", ((TextView) row.findViewById(R.id.txt_emaillokasi)).getText().toString());
    }

    @Test
    public void rejectedSessionSignsOutAndUnreachableServerShowsError() throws Exception {
        // "expired" is stored as the token unchanged, so the backend refuses it and the screen
        // must take the sign-out path.
        SessionManager s = TestResultsTest.signIn("expired");
        InfoLokasiActivity a = Robolectric.buildActivity(InfoLokasiActivity.class).setup().get();
        TestBackend.await(a::isFinishing);
        assertEquals("Sesi berakhir, silakan login kembali", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(s.isLoggedIn());

        // Starting and at once stopping a server leaves the configured port without a listener, so
        // the next request fails to connect.
        TestBackend.start().stop();
        InfoLokasiActivity down = Robolectric.buildActivity(InfoLokasiActivity.class).setup().get();
        // Two toasts by now, the session message and the error; waiting on the count keeps the
        // latest-toast check from reading the first one.
        TestBackend.await(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // The loading overlay must also be hidden when the request fails.
        assertEquals(View.GONE, down.findViewById(R.id.frame_loading).getVisibility());
    }
}
