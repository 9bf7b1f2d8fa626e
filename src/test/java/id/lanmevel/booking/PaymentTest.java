/*
 * Exercises the payment flow. DataPembayaranActivity lists bookings, and a row starts
 * CheckPembayaranActivity for a result. The check succeeds only after the test itself marks the
 * bill paid at the backend, and RESULT_OK sent back makes the list fetch again. A second test adds
 * PaymentFragment to a bare AppCompatActivity and checks its four amount fields, including that a
 * zero bank fee hides its row. The fixed screen qualifier gives every run the same view sizes.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.inspection.PaymentFragment;
import helper.SessionManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The payments list -> payment check -> reload, and the fee breakdown page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class PaymentTest {
    /**
     * The Robolectric application context, used for the session store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the adapter to hold all four payments. It then runs the looper another 100 ms so
     * the RecyclerView lays out its rows, since findViewHolderForAdapterPosition finds only
     * laid-out rows. It checks the first row's status and returns that row for clicking.
     */
    private static View row(RecyclerView list, String status) {
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(status, text(row, R.id.txt_bayar_status));
        return row;
    }

    @Test
    public void paidBookingChecksOkAndListReloads() throws Exception {
        TestBackend.start();
        new SessionManager(app).createLoginSession("Bearer", new JSONObject(
                TestBackend.post("login", "no_telp=081234567890&password=rahasia")).getString("access_token"));
        DataPembayaranActivity a = Robolectric.buildActivity(DataPembayaranActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_pembayaran);
        // The first booking is unpaid; clicking it starts the check screen for a result.
        row(list, "Belum Bayar").performClick();
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // The request code and the "nova" extra, the number the bill is checked under, are what
        // the list hands to the check screen.
        assertEquals(10, open.requestCode);
        assertEquals("98800000002", open.intent.getStringExtra("nova"));

        // Building the check screen from the captured intent gives it the same extras the list
        // sent.
        CheckPembayaranActivity c = Robolectric.buildActivity(CheckPembayaranActivity.class, open.intent).setup().get();
        assertEquals("Rp. 67500", text(c.getWindow().getDecorView(), R.id.txt_bayar_total));
        c.findViewById(R.id.btn_cek_pembayaran).performClick();
        // The check shows the loading frame while pending, so its return to GONE means the answer
        // has been handled.
        TestBackend.await(() -> c.findViewById(R.id.frame_loading).getVisibility() == View.GONE);
        assertEquals("Pembayaran belum diterima", ShadowToast.getTextOfLatestToast());
        // An unpaid bill only shows a toast and keeps the screen open for another check.
        assertFalse(c.isFinishing());

        // Marks the bill paid directly at the backend between the two checks, as a bank
        // confirmation would.
        TestBackend.post("bank/bayar", "nova=98800000002");
        c.findViewById(R.id.btn_cek_pembayaran).performClick();
        TestBackend.await(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // Holding the old adapter lets the wait detect the reload, because the list sets a new
        // adapter when fresh data arrives.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // receiveResult delivers RESULT_OK to the list activity as onActivityResult would after
        // the check screen finishes.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
        TestBackend.await(() -> list.getAdapter() != before);
        row(list, "Lunas");
    }

    @Test
    public void feeBreakdownHidesOnlyAZeroBankFee() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The amounts are passed as strings in the order of the fields checked below: retribution,
        // fine, bank fee, total.
        PaymentFragment shown = PaymentFragment.newInstance(new String[]{"65000", "0", "2500", "67500"}, null);
        PaymentFragment hidden = PaymentFragment.newInstance(new String[]{"65000", "0", "0", "65000"}, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
        assertEquals("Rp. 65000", text(shown.getView(), R.id.txt_retribusi));
        assertEquals("Rp. 0", text(shown.getView(), R.id.txt_biaya_denda));
        assertEquals("Rp. 2500", text(shown.getView(), R.id.txt_adm_bank));
        assertEquals("Rp. 67500", text(shown.getView(), R.id.txt_total_biaya));
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, hidden).commitNow();
        // The bank fee text's parent row is what turns GONE, so its label goes too, while the
        // other three fields stay shown.
        assertEquals(View.GONE, ((View) hidden.getView().findViewById(R.id.txt_adm_bank).getParent()).getVisibility());
        for (int id : new int[]{R.id.txt_retribusi, R.id.txt_biaya_denda, R.id.txt_total_biaya})
            assertTrue(hidden.getView().findViewById(id).isShown());
        // With a zero fine and no bank fee, the total equals the retribution, 65000.
        assertEquals("Rp. 65000", text(hidden.getView(), R.id.txt_total_biaya));
    }
}
