/*
 * Exercises the booking detail screen and the history list against the test backend, signed in
 * before each test with a token from its login endpoint. open starts the detail screen for a nova
 * and waits for its loading frame to hide; freeTomorrow reads the places left at a location
 * straight from the backend, so the effect of a cancel can be counted. Rejected sessions and an
 * unreachable backend are covered last.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import backend.BookingBackend;
import helper.ApiConfig;
import helper.SessionManager;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import model.HistoryItem;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import ui.adapter.BookingHistoryAdapter;

/** Booking detail (QR, QRIS, cancel, share, save, notes) and the history leading to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class BookingDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;
    private BookingBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = TestBackend.start();
        // The login response's access_token is stored as the session, so the screens send it with
        // every request.
        token = new JSONObject(TestBackend.post("login", "no_telp=081234567890&password=rahasia")).getString("access_token");
        new SessionManager(app).createLoginSession("Bearer", token);
    }

    private HistoryDetailActivity open(String nova) {
        HistoryDetailActivity a = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(app, HistoryDetailActivity.class).putExtra("nova", nova)).setup().get();
        // The loading frame stays visible until the detail request has answered.
        TestBackend.await(() -> a.findViewById(R.id.frame_loading).getVisibility() != View.VISIBLE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of the latest dialog, then idles the main looper so the work its handler
     * posts also runs.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The places left at PKB04 tomorrow, as the stand-in counts them. */
    private String freeTomorrow() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.API + "getkuotanew").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // The body carries the location and tomorrow's date, which LocalDate prints in ISO form,
        // year-month-day.
        c.getOutputStream().write(("lokasi=PKB04&date=" + LocalDate.now().plusDays(1)).getBytes());
        // The reply is a JSON object whose sisa field holds the count as text.
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getString("sisa");
    }

    @Test
    public void historyRowOpensItsBookingDetail() {
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_history);
        // The history request answers asynchronously; four items mean it has arrived.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 4);
        // A short idle lets the list lay out its rows, so the holder at position 0 exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row hands the nova of its booking to the detail screen.
        assertEquals("98800000002", next.getStringExtra("nova"));
        HistoryDetailActivity d = Robolectric.buildActivity(HistoryDetailActivity.class, next).setup().get();
        TestBackend.await(() -> text(d, R.id.txt_nopoldetail).equals("B 9002 KB"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void recycledHistoryRowShowsPaymentStatusAgain() {
        RecyclerView.Adapter adapter = new BookingHistoryAdapter(app, List.of(
                new HistoryItem("JKT0010001", "PKB", "2026-01-02", "retribusi_nol", "Menunggu Uji", "", "-", "0", "0", "0", "1"),
                new HistoryItem("JKT0010002", "PKB", "2026-01-03", "Belum Bayar", "Menunggu Uji", "", "-", "67500", "0", "65000", "2")));
        // One holder is bound twice, as a recycled row is: the first item may hide the payment
        // status view, and binding the second must show it again.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.txt_history_sts_bayar).getVisibility());
    }

    @Test
    public void unpaidBookingShowsCodesOpensQrisAndCancels() throws Exception {
        HistoryDetailActivity a = open("98800000002");
        assertEquals("JKT0010002", text(a, R.id.txt_noujidetail));
        assertNotNull(((ImageView) a.findViewById(R.id.img_qrcode)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.barcode)).getDrawable());
        // An unpaid booking shows a payment deadline of today at 23:59 and no NTPD row.
        assertEquals("Silakan lakukan pembayaran sebelum " + LocalDate.now() + " 23:59", text(a, R.id.txt_pesan_pembayaran));
        assertEquals(View.GONE, a.findViewById(R.id.row_ntpd).getVisibility());

        a.findViewById(R.id.btn_qrcode).performClick();
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent qris = shadowOf(a).getNextStartedActivity();
        assertEquals(QrisActivity.class.getName(), qris.getComponent().getClassName());
        // The QRIS screen gets a code containing the booking's nova and shows an image 540 pixels
        // wide.
        assertTrue(qris.getStringExtra("kode").contains("98800000002"));
        QrisActivity q = Robolectric.buildActivity(QrisActivity.class, qris).setup().get();
        assertEquals("B 9002 KB", text(q, R.id.txt_qris_nopol));
        assertEquals(540, ((BitmapDrawable) ((ImageView) q.findViewById(R.id.img_qris)).getDrawable()).getBitmap().getWidth());

        // Tomorrow's quota at PKB04 goes from 0 to 1 once the cancel is confirmed, so this booking
        // held that place.
        assertEquals("0", freeTomorrow());
        a.findViewById(R.id.btn_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        // The result dialog replaces the question; pressing its positive button finishes the
        // screen, and a reopened detail hides the cancel button.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals("1", freeTomorrow());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, open("98800000002").findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void paidBookingShowsNtpdAndRefusesQris() {
        HistoryDetailActivity a = open("98800000001");
        // A paid booking shows its NTPD, no payment message and no cancel button, and asking for
        // QRIS only shows a snackbar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.row_ntpd).getVisibility());
        assertEquals("NTPD98800000001", text(a, R.id.txt_ntpddetail));
        assertEquals(View.GONE, a.findViewById(R.id.txt_pesan_pembayaran).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_cancel).getVisibility());
        a.findViewById(R.id.btn_qrcode).performClick();
        TestBackend.await(() -> a.findViewById(R.id.snackbar_text) != null);
        assertEquals("Booking sudah dibayar", text(a, R.id.snackbar_text));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareAndSaveThePrintableView() {
        HistoryDetailActivity a = open("98800000002");
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser whose inner intent carries a content Uri from the app's file
        // provider; the picture is written to booking.png in the external cache first.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("id.lanmevel.booking.fileprovider", uri.getAuthority());
        assertTrue(new File(a.getExternalCacheDir(), "booking.png").length() > 0);

        shadowOf(a).clickMenuItem(R.id.save);
        // Save asks for storage with request code 123; a denial shows a toast, and after a grant
        // the view is saved under the booking's test number.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perm = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        a.onRequestPermissionsResult(123, perm, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Memerlukan Izin Media Penyimpanan", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(perm);
        shadowOf(a).clickMenuItem(R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tersimpan di "));
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "JKT0010002.png").length() > 0);
    }

    @Test
    public void notesCardExpandsAndCollapses() {
        HistoryDetailActivity a = open("98800000002");
        View card = a.findViewById(R.id.card_keterangan);
        // One second of idling after each click lets the height animation finish; collapsing
        // returns the card to its first height.
        int collapsed = card.getHeight();
        card.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(card.getHeight() > collapsed);
        card.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(collapsed, card.getHeight());
    }

    @Test
    public void rejectedSessionSignsOutAndFailedRequestShowsItsMessage() {
        for (Class<? extends Activity> c : List.of(HistoryActivity.class, DataPembayaranActivity.class, HistoryDetailActivity.class)) {
            // The session is made again for each screen because a rejected token signs out.
            new SessionManager(app).createLoginSession("Bearer", "expired");
            Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("nova", "98800000002")).setup().get();
            // An expired token sends each screen to the login screen and clears the session.
            TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertFalse(new SessionManager(app).isLoggedIn());
        }
        // With the backend stopped nothing can connect: the payment and detail screens show a
        // snackbar, and the history screen shows a toast naming ConnectException.
        backend.stop();
        new SessionManager(app).createLoginSession("Bearer", token);
        for (Class<? extends Activity> c : List.of(DataPembayaranActivity.class, HistoryDetailActivity.class)) {
            Activity a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("nova", "98800000002")).setup().get();
            TestBackend.await(() -> a.findViewById(R.id.snackbar_text) != null);
            assertEquals("Failed to connect server", text(a, R.id.snackbar_text));
        }
        Robolectric.buildActivity(HistoryActivity.class).setup();
        // String.valueOf turns a missing toast into "null", so contains does not throw while
        // waiting.
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
    }
}
