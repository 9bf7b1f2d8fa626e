/*
 * Drives location search and the booking calendar against the test backend after signing in.
 * intent builds the dataBooking extra both screens read; open starts the booking screen and waits
 * for its calendar and first quota, day finds a calendar cell by walking the view tree, and pick
 * and confirm choose a day and accept the confirmation dialog. Outcomes are read from toasts,
 * dialog texts and started intents.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static id.lanmevel.booking.VehicleLookupTest.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.prolificinteractive.materialcalendarview.*;
import backend.BookingBackend;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Map;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Choosing a test location (SearchLokasiActivity), booking a test date (BookingMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    BookingBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = VehicleLookupTest.signIn();
    }

    static Intent intent(Class<?> c, String noUji, String statusUji, String statusBayar) {
        // The quotes are written as single quotes and turned into double ones before formatting:
        // JKT0010001, B and 0 give {"NoUji":"JKT0010001",…,"STATUSUJI":"B","status_bayar":"0"},
        // always with location PKB01.
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("dataBooking", String.format(
                "{'NoUji':'%s','LOK_ADMUJI':'PKB01','DESCRIPTION':'BUS','SUBJENIS_ID':'12','STATUSUJI':'%s','status_bayar':'%s'}"
                .replace('\'', '"'), noUji, statusUji, statusBayar));
    }

    static SearchLokasiActivity locations(Intent i, String search) {
        SearchLokasiActivity s = Robolectric.buildActivity(SearchLokasiActivity.class, i).setup().get();
        RecyclerView r = s.findViewById(R.id.recycler_lokasi);
        // The four locations load asynchronously; the search text then filters them to a single
        // row at once.
        TestBackend.await(() -> r.getAdapter().getItemCount() == 4);
        ((EditText) s.findViewById(R.id.edt_search_lokasi)).setText(search);
        assertEquals(1, r.getAdapter().getItemCount());
        // Idling lays out the filtered row so firstRow can find its holder.
        shadowOf(getMainLooper()).idle();
        return s;
    }

    static View firstRow(Activity s) {
        return ((RecyclerView) s.findViewById(R.id.recycler_lokasi)).findViewHolderForAdapterPosition(0).itemView;
    }

    static BookingMainActivity open(String noUji, String statusUji, String statusBayar, String kode) {
        BookingMainActivity b = Robolectric.buildActivity(BookingMainActivity.class,
                intent(BookingMainActivity.class, noUji, statusUji, statusBayar).putExtra("kodeLokasi", kode).putExtra("lokasi", kode)).setup().get();
        // The calendar shows, and the first quota leaves its placeholder "-", only after the
        // backend has answered.
        TestBackend.await(() -> b.findViewById(R.id.calendarView).getVisibility() == View.VISIBLE && !text(b, R.id.txt_kuota_awal).equals("-"));
        return b;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The calendar's cell for today + plus days. */
    static TextView day(Activity a, int plus) {
        LocalDate d = LocalDate.now().plusDays(plus);
        // CalendarDay here takes a month counted from zero, hence the minus one: March, month 3,
        // is passed as 2.
        CalendarDay c = CalendarDay.from(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        MaterialCalendarView cal = a.findViewById(R.id.calendarView);
        cal.setCurrentDate(c);
        // Idling draws the month just selected so its day cells exist.
        shadowOf(getMainLooper()).idle();
        return find(cal, c);
    }

    static TextView find(View v, CalendarDay c) {
        try {
            if (v instanceof CheckedTextView && v.getVisibility() == View.VISIBLE) {
                // getDate is looked up on the cell's runtime class and called by reflection; any
                // reflective failure fails the test.
                Method m = v.getClass().getMethod("getDate");
                m.setAccessible(true);
                if (c.equals(m.invoke(v))) return (TextView) v;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        TextView f = null;
        // Depth-first, searching further children only while nothing is found; null comes back
        // when no visible cell has that date.
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), c);
        return f;
    }

    static int color(TextView day) {
        // Reads the color the calendar gave a day: the first foreground span covering its first
        // character.
        return ((Spanned) day.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    static void pick(Activity a, int plus, String kuota) {
        View d = day(a, plus);
        assertTrue(d.isEnabled());
        d.performClick();
        // The buffer frame hides once the day's quota request has answered.
        TestBackend.await(() -> a.findViewById(R.id.frame_buffer).getVisibility() == View.GONE);
        assertEquals("Sisa Kuota : " + kuota, text(a, R.id.text_kuota));
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void confirm(Activity a) {
        // Presses Lanjut, then accepts the confirmation dialog it opens.
        a.findViewById(R.id.btn_lanjut).performClick();
        ok();
    }

    static void awaitDialog(String s) {
        // Polls until the latest dialog's view tree shows the given text.
        TestBackend.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s));
    }

    @Test
    public void searchAndPickLocationOpensBooking() throws Exception {
        SearchLokasiActivity s = locations(intent(SearchLokasiActivity.class, "JKT0010001", "B", "0"), "kedaung");
        TextView status = firstRow(s).findViewById(R.id.txt_statuslokasi);
        // A full location is labelled Penuh on a red background.
        assertEquals("Penuh", status.getText().toString());
        assertEquals(s.getColor(R.color.colorRed), ((ColorDrawable) status.getBackground()).getColor());
        firstRow(s).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(BookingMainActivity.class.getName(), i.getComponent().getClassName());
        // The chosen location's code and name go to the booking screen, along with the unchanged
        // dataBooking.
        assertEquals("PKB04", i.getStringExtra("kodeLokasi"));
        assertEquals("PKB Kedaung Kali Angke", i.getStringExtra("lokasi"));
        assertEquals("JKT0010001", new JSONObject(i.getStringExtra("dataBooking")).getString("NoUji"));
    }

    @Test
    public void bookDayOpensBookingDetail() {
        BookingMainActivity b = open("JKT0010001", "B", "0", "PKB01");
        TextView today = day(b, 0), holiday = day(b, 3);
        // Today is disabled and grey, the day three ahead disabled and red; the day two ahead can
        // be picked with 40 places left.
        assertFalse(today.isEnabled());
        assertEquals(Color.GRAY, color(today));
        assertFalse(holiday.isEnabled());
        assertEquals(Color.RED, color(holiday));

        pick(b, 2, "40");
        confirm(b);
        awaitDialog("Booking Berhasil");
        ok();
        Intent i = shadowOf(b).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), i.getComponent().getClassName());
        // The success dialog's OK opens the new booking's detail and closes this screen.
        assertEquals("98800000005", i.getStringExtra("nova"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void preselectedDayBooksWhenTheCalendarFails() throws Exception {
        // Takes the calendar route out of the backend's private route table, so that request fails
        // with Resource not found while the quota still loads.
        Field routes = BookingBackend.class.getDeclaredField("routes");
        routes.setAccessible(true);
        ((Map<?, ?>) routes.get(backend)).remove("getcalendernew");
        BookingMainActivity b = Robolectric.buildActivity(BookingMainActivity.class,
                intent(BookingMainActivity.class, "JKT0010001", "B", "0").putExtra("kodeLokasi", "PKB01").putExtra("lokasi", "PKB01")).setup().get();
        TestBackend.await(() -> shows(b.getWindow().getDecorView(), "Resource not found") && !text(b, R.id.txt_kuota_awal).equals("-"));
        // The booking still goes through on the day the screen chose by itself.
        confirm(b);
        awaitDialog("Booking Berhasil");
    }

    @Test
    public void fullDayRefused() {
        BookingMainActivity a = open("JKT0010004", "B", "0", "PKB04");
        TextView full = day(a, 1);
        // A full day is disabled and blue; two days ahead one place is left.
        assertFalse(full.isEnabled());
        assertEquals(Color.BLUE, color(full));
        pick(a, 2, "1");
        // another vehicle takes the last place
        BookingMainActivity b = open("JKT0010001", "B", "0", "PKB04");
        // A second screen takes that last place while the first still shows it free.
        pick(b, 2, "1");
        confirm(b);
        awaitDialog("Booking Berhasil");

        // The backend now refuses the first screen's booking as full; picking the day again shows
        // 0, and confirming then stops at a toast.
        confirm(a);
        TestBackend.await(() -> shows(a.getWindow().getDecorView(), "sudah penuh"));
        pick(a, 2, "0");
        confirm(a);
        assertEquals("Kuota Tidak Tersedia", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationChangeReloadsCalendarUnlessLocked() {
        BookingMainActivity a = open("JKT0010001", "B", "0", "PKB01");
        assertTrue(day(a, 1).isEnabled());
        // Tapping the location starts the search for a result with request code 11.
        a.findViewById(R.id.txt_lokasi_uji).performClick();
        ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, f.requestCode);
        // The same start is also queued as a plain started activity; taking it here empties that
        // queue for the check at the end.
        shadowOf(a).getNextStartedActivity();
        SearchLokasiActivity s = locations(f.intent, "kedaung");
        // The search screen needs a caller to send its choice back to; its result is then handed
        // to the booking screen by hand.
        shadowOf(s).setCallingActivity(a.getComponentName());
        firstRow(s).performClick();
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(f.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("PKB Kedaung Kali Angke", text(a, R.id.txt_lokasi_uji));
        // The new location reloads the calendar: tomorrow there is full and blue, with one place
        // left.
        TestBackend.await(() -> !day(a, 1).isEnabled() && text(a, R.id.txt_kuota_awal).equals("1"));
        assertEquals(Color.BLUE, color(day(a, 1)));

        // Test status U locks the location, and so does a paid booking; both only show a dialog.
        open("JKT0010005", "U", "0", "PKB01").findViewById(R.id.txt_lokasi_uji).performClick();
        awaitDialog("hanya bisa uji di lokasi yang sama");
        open("JKT0010002", "B", "1", "PKB04").findViewById(R.id.txt_lokasi_uji).performClick();
        awaitDialog("sudah melakukan pembayaran");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rejectedSessionSignsOut() {
        BookingMainActivity b = open("JKT0010001", "B", "0", "PKB01");
        pick(b, 2, "40");
        TestBackend.start(); // a fresh stand-in knows no session
        confirm(b);
        // The backend rejects the session on confirm, so the screen finishes, opens login and
        // shows the expiry toast.
        TestBackend.await(b::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Sesi berakhir, silakan login kembali", ShadowToast.getTextOfLatestToast());

        SearchLokasiActivity s = Robolectric.buildActivity(SearchLokasiActivity.class, intent(SearchLokasiActivity.class, "JKT0010001", "B", "0")).setup().get();
        // The search screen also signs out when its location request is rejected.
        TestBackend.await(s::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
