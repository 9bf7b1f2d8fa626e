/*
 * Drives the sign-in, registration and password-reset screens with clicks and typed text against a
 * local test backend, following each screen to the next one it starts. The helpers at the bottom
 * type, click, wait for toasts and pick up the next started activity; next hands over the very
 * intent a screen sent, so extras pass along the chain as in the app. Requests answer
 * asynchronously, so results are waited for through TestBackend.await rather than read at once.
 */
package id.lanmevel.booking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import backend.BookingBackend;
import helper.SessionManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, registration and the forgotten-password steps, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The backend of the current test, used to read the last verification code it issued for a
     * phone number.
     */
    BookingBackend backend;

    @Before
    public void setUp() {
        // A new backend for every test, so each test starts from the backend's initial data and
        // sessions.
        backend = TestBackend.start();
    }

    @Test
    public void signInOpensMainPage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The intro pager behind the sign-in form has three pages.
        assertEquals(3, ((ViewPager) login.findViewById(R.id.pager_intro)).getAdapter().getCount());
        signIn(login, "081234567890", "rahasia");
        // A successful sign-in finishes the login screen; a later launch of it goes straight on to
        // the main page because the session is stored.
        assertTrue(login.isFinishing());
        // Signed in: the launcher goes straight on.
        next(Robolectric.setupActivity(LoginActivity.class), MainPageActivity.class);
    }

    @Test
    public void registerAndActivate() {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.edt_nama, "Andi");
        type(reg, R.id.edt_telp, "081311112222");
        type(reg, R.id.edt_password, "andi123");
        click(reg, R.id.btn_register);
        Validasi2Activity val = next(reg, Validasi2Activity.class);
        EditText pin = val.findViewById(R.id.pin_hidden_edittext);
        // Types a code that cannot match: "111111" when the issued code is "000000", otherwise
        // "000000", so this first attempt is always rejected.
        pin.setText("000000".equals(backend.lastCode("081311112222")) ? "111111" : "000000");
        click(val, R.id.btn_validasi);
        awaitToast("Kode verifikasi salah");
        // The issued code now validates, opens the main page and leaves a stored session.
        pin.setText(backend.lastCode("081311112222"));
        click(val, R.id.btn_validasi);
        next(val, MainPageActivity.class);
        assertTrue(new SessionManager(val).isLoggedIn());
    }

    @Test
    public void resendWaitsForCountdown() {
        // Opens the code screen directly with the "register" extra a registration passes on: a
        // JSON object with nama, no_telp and password.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Validasi2Activity.class)
                .putExtra("register", "{\"nama\":\"Andi\",\"no_telp\":\"081311112222\",\"password\":\"x\"}");
        Validasi2Activity val = Robolectric.buildActivity(Validasi2Activity.class, i).setup().get();
        // With no code typed the button only shows a toast and starts nothing.
        refused(val, R.id.btn_validasi, "masukkan kode validasi");
        Button sms = val.findViewById(R.id.btn_sms);
        // After 3 seconds the resend button is still disabled and shows its countdown; by 11
        // seconds in all it is enabled, so the wait lies between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(sms.isEnabled());
        assertTrue(sms.getText().toString().startsWith("Harap Tunggu... "));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(sms.isEnabled());
        // Resending issues a new code, confirms it by toast and disables the button again.
        sms.performClick();
        awaitToast("Kode verifikasi dikirim ke 081311112222");
        assertFalse(sms.isEnabled());
        assertTrue(backend.lastCode("081311112222") != null);
    }

    @Test
    public void forgottenPasswordResetThenSignIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.btn_forgot);
        ForgotPassActivity forgot = next(login, ForgotPassActivity.class);
        type(forgot, R.id.edt_telp, "081298765432");
        click(forgot, R.id.btn_forgot);
        ValidPassword2Activity code = next(forgot, ValidPassword2Activity.class);
        EditText pin = code.findViewById(R.id.pin_hidden_edittext);
        // Appends the code one digit at a time, as typing does, so the screen's per-character
        // handling runs.
        for (char c : backend.lastCode("081298765432").toCharArray()) pin.append(String.valueOf(c));
        click(code, R.id.btn_validasi);
        ResetPasswordActivity reset = next(code, ResetPasswordActivity.class);
        type(reset, R.id.edt_password, "baru123");
        type(reset, R.id.edt_password2, "baru123");
        click(reset, R.id.btn_reset);
        // A finished reset returns to the login screen with a toast, and the new password then
        // signs in.
        LoginActivity again = next(reset, LoginActivity.class);
        assertEquals("Password berhasil diubah, silakan login", ShadowToast.getTextOfLatestToast());
        signIn(again, "081298765432", "baru123");
    }

    @Test
    public void pinBoxesMirrorHiddenField() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ValidPassword2Activity.class)
                .putExtra("token", "t").putExtra("header", "Bearer");
        ValidPassword2Activity code = Robolectric.buildActivity(ValidPassword2Activity.class, i).setup().get();
        refused(code, R.id.btn_validasi, "masukkan kode validasi");
        EditText pin = code.findViewById(R.id.pin_hidden_edittext);
        int[] boxes = {R.id.pin_first_edittext, R.id.pin_second_edittext, R.id.pin_third_edittext,
                R.id.pin_forth_edittext, R.id.pin_fifth_edittext, R.id.pin_sixth_edittext};
        // Six digits typed into the hidden field show one per box.
        for (char c : "123456".toCharArray()) pin.append(String.valueOf(c));
        assertEquals("123456", boxes(code, boxes));
        // Two delete keys remove the last two digits from the hidden field, and the boxes clear to
        // match.
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("1234", pin.getText().toString());
        assertEquals("1234", boxes(code, boxes));
        // A new digit goes into the first empty box, the fifth, giving 12349.
        pin.append("9");
        assertEquals("12349", boxes(code, boxes));
    }

    @Test
    public void refusalsAndWrongAnswers() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edt_telp, "081234567890");
        // A phone number without a password is refused before any request.
        refused(login, R.id.btn_login, "masukkan no telepon dan password");
        type(login, R.id.edt_password, "salah");
        // With both fields filled the request goes out and the backend rejects the password.
        click(login, R.id.btn_login);
        awaitToast("Nomor telepon atau password salah");

        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.edt_telp, "081234567890");
        type(reg, R.id.edt_password, "x");
        // Any missing field refuses registration; here it is the name.
        refused(reg, R.id.btn_register, "lengkapi nama, no telepon dan password");
        type(reg, R.id.edt_nama, "Budi");
        click(reg, R.id.btn_register);
        awaitToast("Nomor telepon sudah terdaftar");
        // A registration the backend refuses stays on its screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        ForgotPassActivity forgot = Robolectric.setupActivity(ForgotPassActivity.class);
        // The empty forgot-password form is refused with this message.
        refused(forgot, R.id.btn_forgot, "masukkan kode validasi");
        type(forgot, R.id.edt_telp, "089999999999");
        click(forgot, R.id.btn_forgot);
        awaitToast("Nomor telepon belum terdaftar");

        // The one-field form of the code step.
        String token = new JSONObject(TestBackend.post("register/forgetpass", "no_telp=081234567890")).getString("access_token");
        // The one-field code step is opened directly with a token from the forgetpass request, as
        // the forgot screen would pass it.
        Intent i = new Intent(login, ValidPasswordActivity.class).putExtra("token", token).putExtra("header", "Bearer");
        ValidPasswordActivity one = Robolectric.buildActivity(ValidPasswordActivity.class, i).setup().get();
        refused(one, R.id.btn_validasi, "masukkan kode validasi");
        type(one, R.id.edt_validasi, "x");
        click(one, R.id.btn_validasi);
        awaitToast("Kode verifikasi salah");
        // The code the backend issued for that number is accepted and leads to the reset screen.
        type(one, R.id.edt_validasi, backend.lastCode("081234567890"));
        click(one, R.id.btn_validasi);
        next(one, ResetPasswordActivity.class);

        // The backend does not accept this token, so the reset request ends in the session-expired
        // toast and no next screen.
        i = new Intent(login, ResetPasswordActivity.class).putExtra("token", "lama").putExtra("header", "Bearer");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();
        refused(reset, R.id.btn_reset, "masukkan password baru");
        type(reset, R.id.edt_password, "a");
        type(reset, R.id.edt_password2, "b");
        // Mismatched passwords are refused on the screen, before any request.
        refused(reset, R.id.btn_reset, "password tidak sama");
        type(reset, R.id.edt_password2, "a");
        click(reset, R.id.btn_reset);
        awaitToast("Sesi berakhir, silakan login kembali");
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    /**
     * Signs in through the form, waits for the main page and checks that a session was stored.
     */
    static void signIn(LoginActivity login, String phone, String password) {
        type(login, R.id.edt_telp, phone);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        next(login, MainPageActivity.class);
        assertTrue(new SessionManager(login).isLoggedIn());
    }

    /**
     * Clicks and expects the given toast with no screen started; getNextStartedActivity also takes
     * the intent off the queue if one was started.
     */
    static void refused(Activity a, int button, String message) {
        click(a, button);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Joins the box texts in order, so empty boxes add nothing: four filled boxes give a
     * four-character string.
     */
    static String boxes(Activity a, int[] ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until the latest toast has exactly this text; comparing from the expected side keeps a
     * missing toast from failing with null.
     */
    static void awaitToast(String text) {
        TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen a opens, checks it is cls and brings it up with that intent. */
    static <T extends Activity> T next(Activity a, Class<T> cls) {
        // peek leaves the intent queued and the get that follows removes it, so each call takes
        // exactly one started screen.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Builds the next screen from the intent the previous one sent, so its extras carry over.
        return Robolectric.buildActivity(cls, i).setup().get();
    }
}
