/*
 * Lets a user pick a test date and location for the vehicle described in the dataBooking JSON from
 * the intent, then sends the booking to the server. onCreate reads that JSON and starts two
 * authorized Volley POSTs: loadCalendar for the location's calendar and fetchKuota for tomorrow's
 * remaining quota, whose responses arrive later in callbacks. Picking a day calls fetchKuota
 * again. Changing location goes through SearchLokasiActivity and comes back in onActivityResult,
 * which reloads both. The fields sisaKuota, selectedDateIso and selectedDateDisplay are shared by
 * these callbacks, and showConfirmDialog reads them to decide whether submitBooking may run; a
 * response marked not valid calls logoutUser and opens LoginActivity.
 */
package id.lanmevel.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import id.lanmevel.booking.data.AppController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import helper.ApiConfig;
import helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields that the Volley callbacks and dialog listeners write and read
 * later, so a dialog shows whatever the last finished request or selection left there.
 */
public class BookingMainActivity extends AppCompatActivity {

    /**
     * Set from Calendar in onCreate, where the month is zero-based, and overwritten by the date
     * listener with the one-based month used in the formatted strings.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    /**
     * dataBooking is the raw JSON string from the intent and goes unchanged into the databooking
     * parameter of every request; kodeLokasi is the location code sent to the server, while lokasi
     * is the name shown in labels and dialogs. statusUji and statusBayar decide whether the
     * location may be changed.
     */
    String description, nomorUji, lokAdmuji, subJenisId, statusUji, statusBayar, selectedDateIso, dataBooking, kodeLokasi, lokasi;
    TextView noUjiText, jenisKendaraanText, kuotaText, kuotaAwalText, lokasiText;
    /**
     * Remaining quota from the last quota response, clamped to zero by fetchKuota; loadCalendar
     * resets it, and showConfirmDialog books only while it is above zero.
     */
    int sisaKuota = 0;

    Button lanjutButton;
    MaterialCalendarView calendarView;
    RelativeLayout loadingView;

    private CoordinatorLayout coordinatorLayout;

    Bundle extras;
    Spinner lokasiSpinner;
    Toolbar toolbar;
    Calendar calendar;
    /**
     * An empty string means no date is chosen, which makes showConfirmDialog refuse to book.
     */
    String selectedDateDisplay = "";


    SessionManager sessionManager;
    /**
     * User details from the session; the values under "header" and "token" are joined with one
     * space into the Authorization header of every request, so values X and Y give "X Y".
     */
    HashMap<String, String> headers;
    /**
     * Replaced on each calendar response: every date the server returned, the holidays among them,
     * and the full days that are not holidays.
     */
    ArrayList<String> calendarDates;
    ArrayList<String> holidayDates;
    ArrayList<String> fullDates;

    private static final DateFormat dateFormat = DateFormat.getDateInstance();

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 11 is the request code passed to startActivityForResult when the location label is
        // tapped; other results and cancelled searches change nothing here.
        if (resultCode == RESULT_OK && requestCode == 11){
            Log.d("RESULT", "GOT RESULT");
            // The result extras carry both the display name and the code; only the code is sent in
            // later requests.
            lokasiText.setText(data.getExtras().getString("lokasi"));
            kodeLokasi = data.getExtras().getString("kodeLokasi");
            lokasi = data.getExtras().getString("lokasi");
            loadingView.setVisibility(View.VISIBLE);
            // onCreate has already moved calendar forward one day, so every location change puts
            // the selection back on tomorrow, not today.
            calendarView.setSelectedDate(calendar.getTime());
            // CalendarDay months start at zero here, so one is added and single digits are padded:
            // month index 2 and day 7 become "03" and "07".
            int monthInt = calendarView.getSelectedDate().getMonth() + 1;
            String monthString;
            if (monthInt < 10) {
                monthString = "0" + monthInt;
            }
            else {
                monthString = String.valueOf(monthInt);
            }
            String dayString;
            if (calendarView.getSelectedDate().getDay() < 10) {
                dayString = "0" + String.valueOf(calendarView.getSelectedDate().getDay());
            }
            else {
                dayString = String.valueOf(calendarView.getSelectedDate().getDay());
            }
            // The day-month-year form is for the dialogs, while the request below and the booking
            // send year-month-day.
            selectedDateIso = calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString;
            selectedDateDisplay = dayString + "-" + monthString + "-" + calendarView.getSelectedDate().getYear();
            Log.d("daynow", calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString);
            // Quota and calendar are requested again for the new location; the calendar response
            // then clears the shown date and sisaKuota, so a day must be picked before booking.
            fetchKuota(calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString, kodeLokasi, dataBooking);
            loadCalendar(kodeLokasi, dataBooking);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking_main);
        toolbar =  findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // getting previously set toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        headers = sessionManager.getUserDetails();
        extras = getIntent().getExtras();
        // The intent must carry these three extras, and dataBooking must be a JSON object string
        // holding the keys read below.
        dataBooking = extras.getString("dataBooking");
        kodeLokasi = extras.getString("kodeLokasi");
        lokasi = extras.getString("lokasi");

        // getString throws on the first missing key, leaving that field and every later one null;
        // only the stack trace is printed.
        try {
            JSONObject jObj = new JSONObject(dataBooking);
            lokAdmuji = jObj.getString("LOK_ADMUJI");
            description = jObj.getString("DESCRIPTION");
            nomorUji = jObj.getString("NoUji");
            subJenisId  = jObj.getString("SUBJENIS_ID");
            statusUji = jObj.getString("STATUSUJI");
            statusBayar = jObj.getString("status_bayar");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        jenisKendaraanText = findViewById(R.id.txt_jenis_kend2);
        jenisKendaraanText.setText(description);

        lokasiSpinner = findViewById(R.id.spinner_lokasi_uji);
        lanjutButton = findViewById(R.id.btn_lanjut);
        kuotaText = findViewById(R.id.text_kuota);
        noUjiText = findViewById(R.id.txt_nouji);
        kuotaAwalText = findViewById(R.id.txt_kuota_awal) ;

        noUjiText.setText(nomorUji);

        calendarView = findViewById(R.id.calendarView);
        loadingView = findViewById(R.id.frame_buffer);
        // The loading overlay stays up until a quota or calendar response or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Volley delivers the response later on the main thread, after onCreate has finished and
        // hidden the calendar, and the success path makes it visible again.
        loadCalendar(kodeLokasi, dataBooking);

        lokasiText = findViewById(R.id.txt_lokasi_uji);

        lokasiText.setText(lokasi);
        // Only a successful calendar response shows the calendar, so if the first load fails it
        // stays hidden.
        calendarView.setVisibility(View.INVISIBLE);

        lokasiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat test ("U") must stay at its first location, and a "B" vehicle with
                // status_bayar "1" cannot move either; only other cases open the location search.
                if (statusUji.equalsIgnoreCase("U")){
                    new AlertDialog.Builder(BookingMainActivity.this)
                            .setTitle("Info")
                            .setMessage("Kendaraan Ulangan hanya bisa uji di lokasi yang sama saat uji pertama")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            })
                            .show();
                }else if (statusBayar.equalsIgnoreCase("1") && statusUji.equalsIgnoreCase("B")){
                    new AlertDialog.Builder(BookingMainActivity.this)
                            .setTitle("Info")
                            .setMessage("Kendaraan tidak dapat ganti lokasi karena sudah melakukan pembayaran")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            })
                            .show();
                }else{
                    Intent intent = new Intent(BookingMainActivity.this, SearchLokasiActivity.class);
                    intent.putExtra("dataBooking", dataBooking);
                    // The chosen location comes back through onActivityResult under the same
                    // request code 11.
                    startActivityForResult(intent, 11);
                }

            }
        });

        // get calendar instance for today
        calendar = Calendar.getInstance();
        // Today's date; setMinimumDate below blocks days before it from being picked.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // apply the calendar state using today's date
        calendarView.state()
                .edit()
                .setMinimumDate(calendar.getTime())
                .commit();

        calendarDates = new ArrayList<String>();
        holidayDates = new ArrayList<String>();
        fullDates = new ArrayList<String>();

        // Each tap shows the overlay, rebuilds both date strings from the chosen day and asks for
        // that day's quota; the shown date changes at once, while sisaKuota changes only when the
        // response arrives.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                loadingView.setVisibility(View.VISIBLE);

                selectedYear = date.getYear();
                // The month comes zero-based and is made one-based before padding, so month index
                // 2 with day 7 gives "-03-07" at the end of the ISO form and "07-03-" at the start
                // of the display form.
                selectedMonth = date.getMonth() + 1;
                String month;
                if (selectedMonth < 10) {
                    month = "0" + selectedMonth;
                }
                else {
                    month = String.valueOf(selectedMonth);
                }
                selectedDay = date.getDay();
                String day;
                if (selectedDay < 10) {
                    day = "0" + selectedDay;
                }
                else {
                    day = String.valueOf(selectedDay);
                }
                selectedDateIso = selectedYear + "-" + month + "-" + day;
                selectedDateDisplay = day + "-" + month + "-" + selectedYear;
                fetchKuota(selectedDateIso, kodeLokasi, dataBooking);
            }
        });


        // Moves the shared calendar to tomorrow, which becomes the first selected date here and
        // the date onActivityResult goes back to later.
        calendar.add(Calendar.DATE, +1);
        calendarView.setSelectedDate(calendar.getTime());
        int monthInt = calendarView.getSelectedDate().getMonth() + 1;
        String monthString;
        if (monthInt < 10) {
            monthString = "0" + monthInt;
        }
        else {
            monthString = String.valueOf(monthInt);
        }
        String dayString;
        if (calendarView.getSelectedDate().getDay() < 10) {
            dayString = "0" + String.valueOf(calendarView.getSelectedDate().getDay());
        }
        else {
            dayString = String.valueOf(calendarView.getSelectedDate().getDay());
        }
        selectedDateIso = calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString;
        selectedDateDisplay = dayString + "-" + monthString + "-" + calendarView.getSelectedDate().getYear();
        Log.d("daynow", calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString);
        // This request runs at the same time as the calendar request started above; if the
        // calendar response lands after it, sisaKuota and the shown date are cleared and a day
        // must be picked before booking.
        fetchKuota(calendarView.getSelectedDate().getYear() + "-" + monthString + "-" + dayString, kodeLokasi, dataBooking);

        lanjutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a booking may go ahead is checked only inside the dialog; the button
                // stays clickable even when its colors show no quota.
                showConfirmDialog();
            }
        });

    }

    /**
     * Greys out and disables every day the server did not list, the reverse of the other two
     * decorators, so only days present in the calendar response can be picked.
     */
    private static class DisabledDateDecorator implements DayViewDecorator {

        private HashSet<String> dates;

        public DisabledDateDecorator(Collection<String> dates) {
            this.dates = new HashSet<String>(dates);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
            view.addSpan(new ForegroundColorSpan(Color.GRAY));
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // The day is formatted as zero-padded yyyy-MM-dd in the default locale and time zone,
            // so the server's date strings must match that text exactly for the set lookup to
            // match.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(day.getDate());
            return !dates.contains(date);
        }

    }

    /**
     * Colors the listed holidays red and disables them.
     */
    private static class HolidayDateDecorator implements DayViewDecorator {

        private HashSet<String> dates;

        public HolidayDateDecorator(Collection<String> dates) {
            this.dates = new HashSet<String>(dates);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
            view.addSpan(new ForegroundColorSpan(Color.RED));
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(day.getDate());
            return dates.contains(date);
        }

    }

    /**
     * Colors full days blue and disables them; loadCalendar never puts a holiday in this list, so
     * a day flagged as both shows only in red.
     */
    private static class FullDateDecorator implements DayViewDecorator {

        private HashSet<String> dates;

        public FullDateDecorator(Collection<String> dates) {
            this.dates = new HashSet<String>(dates);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
            view.addSpan(new ForegroundColorSpan(Color.BLUE));
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(day.getDate());
            return dates.contains(date);
        }

    }


    /**
     * Posts dataBooking, the location code and a year-month-day date to getkuotanew, then shows
     * the remaining and starting quota and recolors the continue button. It changes only sisaKuota
     * and the labels; the caller sets the date strings before calling it.
     */
    private void fetchKuota(final String date, final String kodeLokasi, final String dataBooking){
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL_SCHEDULE + "getkuotanew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "View chckout Response: " + response.toString());

                try {
                    // The overlay is hidden before parsing, so it also goes away when parsing
                    // fails.
                    loadingView.setVisibility(View.GONE);
                    // Every key read below must be present; a missing one jumps to the catch,
                    // which hides the overlay and leaves the earlier labels and sisaKuota as they
                    // were.
                    JSONObject jObj = new JSONObject(response);
                    String kuota = jObj.getString("sisa");
                    jObj.getString("lokasi");
                    sisaKuota = Integer.parseInt(kuota);

                    // Zero and negative counts both end as zero with the darker button, so a
                    // "sisa" of -2 shows "Sisa Kuota : 0".
                    if (sisaKuota > 0){
                        lanjutButton.setBackgroundResource(R.color.colorPrimary);
                        lanjutButton.setTextColor(Color.parseColor("#ffffff"));
                    }else{
                        sisaKuota = 0;
                        lanjutButton.setBackgroundResource(R.color.colorPrimaryDark);
                        lanjutButton.setTextColor(Color.parseColor("#eaeaea"));
                    }
                    kuotaText.setText("Sisa Kuota : "+sisaKuota);
                    kuotaAwalText.setText(jObj.getString("kuota_awal"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows Volley's message in a toast; sisaKuota keeps its earlier
                // value.
                Log.e("TAG", "View Checkout Error: " + error.getMessage());
                Toast.makeText(BookingMainActivity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.GONE);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Built each time the request is sent, from the session details read in onCreate.
                headers.put("Authorization", BookingMainActivity.this.headers.get("header") + " " + BookingMainActivity.this.headers.get("token"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("databooking", dataBooking);
                params.put("lokasi", kodeLokasi);
                params.put("date", date);

                return params;
            }
        };
        // Waits 10 seconds, then retries once; a backoff multiplier of 1 doubles the timeout, so
        // the second try may take 20 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Posts dataBooking and the location code to getcalendernew and expects a JSON array of
     * objects with "date", "libur" and "penuh". From them it rebuilds the three date lists and the
     * calendar's decorators.
     */
    private void loadCalendar(final String kodelokasi, final String dataBooking){
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL_SCHEDULE + "getcalendernew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Calender","Success");

                try {
                    calendarView.setVisibility(View.VISIBLE);
                    // Old decorators are removed first, so a reload after a location change does
                    // not stack the earlier location's marks on the new ones.
                    calendarView.removeDecorators();

                    loadingView.setVisibility(View.GONE);

                    // A new calendar voids the earlier quota and shown date, so showConfirmDialog
                    // refuses to book until a day is picked again.
                    sisaKuota = 0;

                    selectedDateDisplay = "";

                    JSONArray jsonArray = new JSONArray(response);

                    // New lists replace the old ones, so dates from an earlier location do not
                    // carry over.
                    calendarDates = new ArrayList<String>();
                    holidayDates = new ArrayList<String>();
                    fullDates = new ArrayList<String>();

                    for(int i=0; i < jsonArray.length(); i++) {
                        JSONObject jObj = (JSONObject) jsonArray.get(i);

                        calendarDates.add(jObj.getString("date"));

                        // A holiday is never also added to the full list, even when its "penuh" is
                        // true.
                        if (jObj.getBoolean("libur")) {
                            holidayDates.add(jObj.getString("date"));
                        }
                        else {
                            if (jObj.getBoolean("penuh")) {
                                fullDates.add(jObj.getString("date"));
                            }
                        }
                    }
                    // Every returned date is in calendarDates, so the first decorator disables
                    // only days outside the response, and the other two recolor the holidays and
                    // full days among the listed ones.
                    calendarView.addDecorator(new DisabledDateDecorator(calendarDates));
                    calendarView.addDecorator(new HolidayDateDecorator(holidayDates));
                    calendarView.addDecorator(new FullDateDecorator(fullDates));
                } catch (JSONException e) {
                    // If parsing fails, no decorator is added after the removal above; only the
                    // overlay is hidden.
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The message stays "Unknown error" when there is no response and the error is
                // neither a timeout nor a lost connection, when the body is not JSON with both
                // "status" and "message", and for status codes other than 404, 401, 400 and 500.
                String message = "Unknown error";

                if (error.networkResponse == null) {
                    // The classes are compared exactly, so a subclass of these errors gets the
                    // generic message.
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    // The body is decoded with the platform's default charset.
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String msg = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", msg);

                        // 404 shows a fixed text, while 401, 400 and 500 add a hint to the
                        // server's own message, so a 400 with message "X" shows "X Check your
                        // inputs".
                        if (error.networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            message = msg + " Please try again";
                        } else if (error.networkResponse.statusCode == 400) {
                            message = msg + " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            message = msg + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Calender", message);
                error.printStackTrace();

                // The snackbar stays until its OK action is tapped; the empty click handler still
                // lets the tap dismiss it.
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                // allow long messages in the snackbar text
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();

                loadingView.setVisibility(View.GONE);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", BookingMainActivity.this.headers.get("header") + " " + BookingMainActivity.this.headers.get("token"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("databooking", dataBooking);
                params.put("lokasi", kodelokasi);
                return params;
            }
        };
        // Waits up to 150 seconds and retries once, with the timeout doubled to 300 seconds by the
        // multiplier of 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(150000,
                1,
                1f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Asks for confirmation. "Ya" books only if a date is shown and the last known quota is above
     * zero, and "Tidak" closes the whole screen, not just the dialog.
     */
    private void showConfirmDialog(){
        new AlertDialog.Builder(BookingMainActivity.this)
                .setTitle("Konfirmasi Booking")
                .setMessage("Booking Kendaraan "+ nomorUji +" pada " + selectedDateDisplay + " di " + lokasi + " ?")
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The empty-date check comes first, so with no date picked the quota
                        // message never appears.
                        if (!selectedDateDisplay.equalsIgnoreCase("")){
                            if (sisaKuota > 0){
                                submitBooking(dataBooking, selectedDateIso, kodeLokasi);

                                Log.d("dataBooking", dataBooking);
                                // The overlay stays up until submitBooking's response or error
                                // hides it.
                                loadingView.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(BookingMainActivity.this,"Kuota Tidak Tersedia", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(BookingMainActivity.this,"Pilih Tanggal Uji Tidak Tersedia", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * kodeBooking is the "nova" value from the booking response and goes to HistoryDetailActivity
     * under the same key.
     */
    private void showSuccessDialog(final String kodeBooking){
        new AlertDialog.Builder(BookingMainActivity.this)
                .setTitle("Booking Berhasil")
                .setMessage("Booking Kendaraan "+ nomorUji +" pada " + selectedDateDisplay + " di "  + lokasi)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BookingMainActivity.this, HistoryDetailActivity.class);
                        intent.putExtra("nova", kodeBooking);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * The lokasi parameter holds the location code and hides the field of the same name inside
     * this method, so the request sends the code, not the display name.
     */
    private void submitBooking(final String databooking, final String date, final String lokasi){
        Log.d("data Booking", databooking);
        Log.d("date", date);
        Log.d("kodeLokasi", lokasi);
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL_BOOKING + "prosesbooking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingView.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response);

                    // A "valid" of false shows the server's "message" in a toast, calls logoutUser
                    // and opens LoginActivity with CLEAR_TOP and NEW_TASK before finishing this
                    // screen.
                    Boolean valid = jObj.getBoolean("valid");
                    if (valid) {
                        // When valid, "error" chooses between success and failure, and both read
                        // their text from "pesan", not "message".
                        Boolean error = jObj.getBoolean("error");
                        String message = jObj.getString("pesan");

                        Snackbar snackbar = null;

                        if (error == false) {
                            // Both branches of this "sts" check do the same thing: open the
                            // success dialog with "nova" and prepare a snackbar with the message.
                            if (jObj.getInt("sts") > 0) {
                                showSuccessDialog(jObj.getString("nova"));
                                snackbar = Snackbar
                                        .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });

                                // allow long messages in the snackbar text
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(5);

                            } else {
                                showSuccessDialog(jObj.getString("nova"));
                                snackbar = Snackbar
                                        .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });

                                // allow long messages in the snackbar text
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(5);
                            }
                        } else {
                            snackbar = Snackbar
                                    .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setMaxLines(5);
                        }
                        // Every valid-response branch assigns the snackbar, so it shows behind the
                        // success dialog or, on failure, alone.
                        snackbar.show();
                    } else {
                        Toast.makeText(BookingMainActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();

                        sessionManager.logoutUser();
                        Intent intent = new Intent(BookingMainActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    // A malformed response only hides the overlay; the user sees no message.
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps errors to messages the same way as loadCalendar's error handler, but hides
                // the overlay before building the snackbar.
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());

                String message = "Unknown error";

                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        message = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        message = "Failed to connect server";
                    }
                } else {
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String msg = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", msg);

                        if (error.networkResponse.statusCode == 404) {
                            message = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            message = msg + " Please try again";
                        } else if (error.networkResponse.statusCode == 400) {
                            message = msg + " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            message = msg + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.i("Error", message);
                error.printStackTrace();
                loadingView.setVisibility(View.GONE);


                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });

                // allow long messages in the snackbar text
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();

            }
        }){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", BookingMainActivity.this.headers.get("header") + " " + BookingMainActivity.this.headers.get("token"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These are the values showConfirmDialog passed: dataBooking, selectedDateIso and
                // kodeLokasi.
                params.put("databooking", databooking);
                params.put("date", date);
                params.put("lokasi", lokasi);


                return params;
            }
        };

        // The booking waits 50 s and is not retried, so a booking the server saved late is not
        // sent a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }



}
