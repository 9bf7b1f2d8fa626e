/*
 * Stores and reads the sign-in state in a private SharedPreferences file. createLoginSession
 * writes a logged-in flag with the token type and token, isLoggedIn and getUserDetails read them
 * back, and logoutUser wipes the file. Activities build their Authorization header from the two
 * values that getUserDetails returns.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** The signed-in session: the token type ("header") and the access token, in SharedPreferences. */
public class SessionManager {

    private static final String PREF_NAME = "booking_session";
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    public static final String KEY_HEADER = "header";
    public static final String KEY_TOKEN = "token";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String header, String token) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isLoggedIn call right afterwards already sees true.
        pref.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_HEADER, header)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // The values are null when nothing was saved, for example after logoutUser.
        user.put(KEY_HEADER, pref.getString(KEY_HEADER, null));
        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
        return user;
    }

    public void logoutUser() {
        // clear removes every key in this file, the logged-in flag included.
        pref.edit().clear().apply();
    }
}
