/*
 * Holds the server base address used by every request. All the named URL constants share the one
 * value read from the booking.api system property, and callers append an endpoint name such as
 * "login" to it.
 */
package helper;

/**
 * Backend addresses. Every URL is built from one setting read at run time, the system property
 * "booking.api" (default http://127.0.0.1:8080/), so every run points the app at this machine.
 */
public class ApiConfig {

    /**
     * Read once at class initialization, so setting the property afterwards changes none of these
     * constants.
     */
    public static final String API = System.getProperty("booking.api", "http://127.0.0.1:8080/");

    public static final String BASE_URL = API;
    public static final String BASE_URL_BOOKING = API;
    public static final String BASE_URL_SCHEDULE = API;
    public static final String BOOKING_URL = API;
    public static final String QRIS_URL = API;
    public static final String baseUrl = API;
    public static final String registerUrl = API;
    public static final String pembayaranBase = API;
    public static final String ujiBase = API;
}
