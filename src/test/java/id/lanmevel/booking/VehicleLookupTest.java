/*
 * Drives IdentSearchFragment inside MainPageActivity. A test number is entered and searched
 * through the keyboard action, the field's icon or a scan, and the page fills the identity card
 * and sets the booking button by the lookup's status. setUp signs in against a fresh backend
 * before each test, and open builds the page. The helpers find text anywhere in the visible window
 * because messages appear in different views. Tests check which activity the page starts by
 * reading intents from the activity's shadow.
 */
package id.lanmevel.booking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import backend.BookingBackend;
import com.google.zxing.*;
import com.journeyapps.barcodescanner.BarcodeResult;
import helper.SessionManager;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The vehicle lookup on the main page (IdentSearchFragment). */
@RunWith(RobolectricTestRunner.class)
public class VehicleLookupTest {
    /**
     * The current test's backend, kept so a test can change its data.
     */
    BookingBackend backend;
    /**
     * The page under test, set by open or by a test building it itself; every helper reads from
     * it.
     */
    MainPageActivity a;

    static BookingBackend signIn() throws Exception {
        BookingBackend b = TestBackend.start();
        String token = new JSONObject(TestBackend.post("login", "no_telp=081234567890&password=rahasia")).getString("access_token");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Bearer", token);
        return b;
    }

    @Before
    public void setUp() throws Exception {
        backend = signIn();
    }

    void open() {
        a = Robolectric.buildActivity(MainPageActivity.class).setup().get();
    }

    /**
     * Setting the text and sending IME_ACTION_SEARCH runs the same handler as the keyboard's
     * search key.
     */
    void search(String noUji) {
        EditText e = a.findViewById(R.id.edt_nouji);
        e.setText(noUji);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search over visible views for a TextView containing s. A view that is not
     * VISIBLE returns false before its children are visited, so its whole subtree counts as
     * hidden.
     */
    static boolean shows(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    void awaitShows(String s) {
        // Starting at the decor view also reaches a Snackbar shown inside the window.
        TestBackend.await(() -> shows(a.getWindow().getDecorView(), s));
    }

    String awaitStarted() {
        // peek leaves the intent queued, so the test can still take it with getNextStartedActivity
        // to read its extras.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lookupFillsIdentityAndBookingOpensLocationSearch() throws Exception {
        open();
        View announce = a.findViewById(R.id.layout_announce);
        // The announcement appears only after its request answers.
        TestBackend.await(() -> announce.getVisibility() == View.VISIBLE);
        awaitShows("Bawa buku uji");
        a.findViewById(R.id.btn_close_announce).performClick();
        assertEquals(View.GONE, announce.getVisibility());

        // The booking button stays disabled until a lookup has succeeded.
        assertFalse(a.findViewById(R.id.btn_booking).isEnabled());
        search("JKT0010001");
        TestBackend.await(() -> text(R.id.txt_nouji).equals("JKT0010001"));
        assertEquals("BUDI SANTOSO", text(R.id.txt_pemilik));
        assertTrue(a.findViewById(R.id.btn_booking).isEnabled());
        assertEquals("Lanjut", text(R.id.btn_booking));
        a.findViewById(R.id.btn_booking).performClick();
        assertEquals(SearchLokasiActivity.class.getName(), awaitStarted());
        // The intent taken here is the one awaitStarted peeked; the booking data travels as a JSON
        // string extra "dataBooking" with the number under "NoUji".
        assertEquals("JKT0010001", new JSONObject(shadowOf(a).getNextStartedActivity().getStringExtra("dataBooking")).getString("NoUji"));
    }

    @Test
    public void bookingButtonFollowsSts() {
        open();
        // sts 1 (open booking), looked up through the field's right icon
        EditText e = a.findViewById(R.id.edt_nouji);
        e.setText("JKT0010002");
        // A lone ACTION_UP one pixel inside the field's right end, where its icon sits, is handled
        // as a tap on the icon and starts the lookup.
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, e.getRight() - 1, 5, 0));
        awaitShows("Kendaraan sudah booking uji");

        // sts 2 (not due yet): message and renewal notice; the re-check opens nothing
        search("JKT0010003");
        awaitShows("booking dibuka 30 hari sebelumnya");
        TestBackend.await(() -> text(R.id.txt_nouji).equals("JKT0010003"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_peremajaan).getVisibility());
        View overlay = a.findViewById(R.id.frame_buffer);
        // The re-check covers the screen with the frame_buffer overlay while it runs; the overlay
        // turning GONE marks its answer.
        a.findViewById(R.id.btn_booking).performClick();
        TestBackend.await(() -> overlay.getVisibility() == View.GONE);
        assertNull(shadowOf(a).getNextStartedActivity());

        // sts 3 (missed booking): book again
        search("JKT0010004");
        // Status 3 relabels the button instead of disabling it.
        TestBackend.await(() -> text(R.id.btn_booking).equals("Booking Ulang"));
        a.findViewById(R.id.btn_booking).performClick();
        assertEquals(SearchLokasiActivity.class.getName(), awaitStarted());
    }

    @Test
    public void refusalsAndRejectedSession() throws Exception {
        // Reflection empties BookingBackend's private news list, so no announcement comes and
        // layout_announce stays GONE.
        Field news = BookingBackend.class.getDeclaredField("news");
        news.setAccessible(true);
        ((List<?>) news.get(backend)).clear();
        open();
        search("");
        awaitShows("Kolom nomer uji tidak boleh kosong");
        search("JKT9999999");
        awaitShows("Nomor uji JKT9999999 tidak ditemukan");
        assertEquals(View.GONE, a.findViewById(R.id.layout_announce).getVisibility());
        // no lookup has succeeded yet: "Booking" looks the typed number up instead of booking without data
        ((EditText) a.findViewById(R.id.edt_nouji)).setText("JKT0010001");
        a.findViewById(R.id.btn_booking).performClick();
        TestBackend.await(() -> text(R.id.txt_nouji).equals("JKT0010001"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // start() replaces the server, so the stored token is unknown to the new one and the next
        // lookup is refused.
        TestBackend.start(); // a fresh stand-in knows no session
        search("JKT0010001");
        assertEquals(LoginActivity.class.getName(), awaitStarted());
        assertEquals("Sesi berakhir, silakan login kembali", ShadowToast.getTextOfLatestToast());
        // A new SessionManager on the same context reads the stored state, showing the page
        // cleared the session.
        assertFalse(new SessionManager(a).isLoggedIn());
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWithRequestsPendingDropsTheirAnswers() {
        // The controller is kept so the first page can be driven through pause, stop and destroy
        // while its lookup is still pending.
        ActivityController<MainPageActivity> left = Robolectric.buildActivity(MainPageActivity.class).setup();
        a = left.get();
        search("JKT0010001");
        // The first lookup's answer now has no live page; the second page must still complete its
        // own lookup and show its number.
        left.pause().stop().destroy();
        open();
        search("JKT0010002");
        TestBackend.await(() -> text(R.id.txt_nouji).equals("JKT0010002"));
    }

    @Test
    public void scanFillsNumberAndLooksItUp() {
        open();
        String[] camera = {Manifest.permission.CAMERA};
        a.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(camera, asked.requestedPermissions);
        // The permission request is queued as a started activity for result, and removing it keeps
        // the later waits from seeing it instead of the scanner.
        shadowOf(a).getNextStartedActivityForResult(); // the system's permission dialog
        // -1 is PERMISSION_DENIED, to which the page answers with a toast.
        a.onRequestPermissionsResult(asked.requestCode, camera, new int[]{-1});
        assertEquals("Kami membutuhkan camera anda", ShadowToast.getTextOfLatestToast());

        // With the permission granted, the click skips the request and starts ScanActivity for a
        // result.
        shadowOf(a.getApplication()).grantPermissions(camera);
        a.findViewById(R.id.btn_scan).performClick();
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // A CODE_128 result without raw bytes or points is enough for barcodeResult, which
        // finishes ScanActivity with the scanned text.
        s.barcodeResult(new BarcodeResult(new Result("JKT0010005", null, null, BarcodeFormat.CODE_128), null));
        assertTrue(s.isFinishing());
        // Passing the scanner's own result code and intent runs the page's result handling, which
        // fills the field and looks the number up.
        shadowOf(a).receiveResult(scan, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("JKT0010005", text(R.id.edt_nouji));
        TestBackend.await(() -> text(R.id.txt_nouji).equals("JKT0010005"));
        awaitShows("Uji ulang dilakukan di lokasi uji pertama");

        a.findViewById(R.id.btn_scan).performClick(); // backing out of the scanner changes nothing
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // RESULT_CANCELED with no data must leave the field as it was.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("JKT0010005", text(R.id.edt_nouji));
    }
}
