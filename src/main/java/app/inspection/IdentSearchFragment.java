/*
 * Lets a signed-in user look up a vehicle by its test number, typed, entered with the field's
 * right-hand icon or scanned with the camera, and then move on to booking. When the view is built
 * it fetches announcements into a paged banner and shows an identity pager filled with
 * placeholders. Each search calls checkIdentity, whose answer fills identityValues and
 * paymentValues, rebuilds the pager, keeps the raw reply in bookingData and rebinds the booking
 * button to checkData. checkData asks the server whether that number may go on and, by its sts
 * code, opens SearchLokasiActivity with bookingData or shows the server's message. Every request
 * carries the session's Authorization header and the tag req_ident, and an answer with valid set
 * to false logs the user out.
 */
package app.inspection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import id.lanmevel.booking.LoginActivity;
import id.lanmevel.booking.R;
import id.lanmevel.booking.ScanActivity;
import id.lanmevel.booking.SearchLokasiActivity;
import id.lanmevel.booking.data.AppController;
import id.lanmevel.booking.helper.WrapContentHeightViewPager;
import helper.ApiConfig;
import model.IntroItem;
import helper.SessionManager;

import ui.adapter.AnnouncementPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the search form, the announcement banner and a one-tab pager, and drives the server calls.
 * The fields are shared between the view callbacks and the Volley listeners, which Volley calls
 * back on the main thread.
 */
public class IdentSearchFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_NO_UJI = "param2";
    private static final String ARG_FLAG_STATE = "param3";

    EditText edtNoUji;
    Button btnBooking;
    TableLayout tableIdentitas;
    ImageView btnCloseAnnounce;
    RelativeLayout layoutAnnounce;
    /**
     * bookingData holds the raw JSON text of the last successful checkIdentity answer and is
     * handed unchanged to SearchLokasiActivity.
     */
    String bookingData, userKey;
    String extraInfo;
    IdentityPagerAdapter pagerAdapter;
    ViewPager pager;
    TabLayout tabs;
    WrapContentHeightViewPager  announcePager;
    /**
     * Overlay made visible when a lookup is sent and hidden again by that lookup's success, JSON
     * failure or error callback.
     */
    RelativeLayout frameBuffer;
    LinearLayout layoutTabs;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Read by IdentityPagerAdapter.getItem whenever it builds a page, so a page only shows new
     * values after the pager is rebuilt.
     */
    String[] identityValues, paymentValues;
    /**
     * Session details loaded in onCreate; the request headers read its "header" and "token"
     * entries from it.
     */
    HashMap<String, String> authHeaders;
    SessionManager session;
    boolean flagState;
    /**
     * Copied from the arguments in onCreate and then into flagState each time onCreateView runs,
     * so every new view starts from the value given to newInstance.
     */
    private boolean initialFlag;
    CircleIndicator indicator;
    /**
     * Request code for the camera permission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    final int permissionRequestCode = 1;
    /**
     * Starts as the number passed to newInstance and is overwritten by each successful scan in
     * onActivityResult.
     */
    private String noUji;

    public IdentSearchFragment() {
        // Required empty public constructor
    }

    /**
     * noUji pre-fills the test number and flagState seeds the field of that name. Both are read
     * back in onCreate, so they survive re-creation through the arguments bundle.
     */
    public static IdentSearchFragment newInstance(String noUji, boolean flagState) {
        IdentSearchFragment fragment = new IdentSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NO_UJI, noUji);
        args.putBoolean(ARG_FLAG_STATE, flagState);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Second step of the scan flow, after the scan button asks for the camera. Only when the first
     * result is a grant is ScanActivity started; an empty result array, which the platform gives
     * when the request is interrupted, is handled as a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(getActivity(), ScanActivity.class);
                // Request code 2 is the one onActivityResult waits for, so the two values must
                // stay in step.
                startActivityForResult(i,2);
            } else {
                Toast.makeText(getActivity(), "Kami membutuhkan camera anda", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Last step of the scan flow. A scan that ends with RESULT_OK puts the "result" extra into the
     * input field and the noUji field, shows the overlay and starts a lookup at once; a cancelled
     * scan or any other request code changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==2 && resultCode==Activity.RESULT_OK){
            noUji = data.getStringExtra("result");
            edtNoUji.setText(noUji);
            frameBuffer.setVisibility(View.VISIBLE);
            checkIdentity(userKey, noUji);

            // The scanned number is also shown as a toast so the user can check what the camera
            // read.
            Toast.makeText(getActivity(),noUji, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the session and reads its details before any view exists, because loadNews, which
     * onCreateView calls, builds its Authorization header from authHeaders.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getActivity());
        authHeaders = session.getUserDetails();
        // Without arguments, noUji stays null and initialFlag false.
        if (getArguments() != null) {
            noUji = getArguments().getString(ARG_NO_UJI);
            initialFlag = getArguments().getBoolean(ARG_FLAG_STATE);
        }
    }

    /**
     * Binds the views, installs the three ways of starting a search, sets up the tabbed pager and
     * starts loading announcements. Runs again whenever the view is rebuilt, which resets the
     * arrays and button to their first state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search_ident, container, false);

        flagState = initialFlag;
        // Eighteen empty placeholders, as many as checkIdentity later writes, so the first page
        // built before any lookup has a value at every position.
        identityValues = new String[]{"","","","","","","","", "", "", "", "", "", "", "", "", "", ""};
        // Placeholders until a successful lookup replaces them with six payment entries.
        paymentValues = new String[]{"","","",""};

        frameBuffer = view.findViewById(R.id.frame_buffer);
        layoutAnnounce = view.findViewById(R.id.layout_announce);
        edtNoUji = view.findViewById(R.id.edt_nouji);
        btnBooking = view.findViewById(R.id.btn_booking);
        coordinatorLayout =  view.findViewById(R.id.coordinatorLayout);
        btnCloseAnnounce = view.findViewById(R.id.btn_close_announce);
        // Hiding the banner lasts only for this view; the next onCreateView calls loadNews again,
        // which can show it.
        btnCloseAnnounce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAnnounce.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment's own requestPermissions is used so the answer arrives in this
                // fragment's onRequestPermissionsResult under permissionRequestCode.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
        });
        tableIdentitas = view.findViewById(R.id.tabel_identitas);
        indicator = view.findViewById(R.id.indicator);
        layoutTabs = view.findViewById(R.id.layout_tabs);
        // INVISIBLE keeps the tabs' space in the layout; they are made visible only after the
        // server confirms a lookup.
        layoutTabs.setVisibility(View.INVISIBLE);

        edtNoUji.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; any other action returns false so
                // the field keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String noUji = edtNoUji.getText().toString();
                    // An empty field shows a snackbar and no request is sent; a non-empty one
                    // starts checkIdentity and shows the overlay.
                    if(noUji.equalsIgnoreCase("") || noUji.isEmpty()) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Kolom nomer uji tidak boleh kosong", Snackbar.LENGTH_SHORT)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                        // The snackbar's own text view is fetched so long messages can wrap over
                        // up to five lines instead of being cut off.
                        TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                        tv.setMaxLines(5);
                        snackbar.show();
                    }
                    else {
                        checkIdentity(userKey, noUji);
                        frameBuffer.setVisibility(View.VISIBLE);
                    }
                    // The keyboard is closed in both cases, even when nothing was sent.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning true marks the search action as consumed.
                    return true;
                }
                return false;
            }
        });

        // A tap on the right-hand drawable of the input starts the search
        edtNoUji.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom in that order, so index 2
                // is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts a release as an icon tap when its raw X is at least the field's right
                    // edge minus the icon width. With getRight() at 1000 and a 64 px wide icon, a
                    // release at 940 searches and one at 900 falls through. A field with no
                    // right-hand drawable would throw here on getBounds().
                    if(event.getRawX() >= (edtNoUji.getRight() - edtNoUji.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        String noUji = edtNoUji.getText().toString();
                        if(noUji.equalsIgnoreCase("") || noUji.isEmpty()) {
                            Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout, "Kolom nomer uji tidak boleh kosong", Snackbar.LENGTH_SHORT)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                            tv.setMaxLines(5);
                            snackbar.show();
                        }
                        else {
                            checkIdentity(userKey, noUji);
                            frameBuffer.setVisibility(View.VISIBLE);
                        }
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Only icon taps are consumed; every other touch returns false so the
                        // field can still place the cursor and open the keyboard.
                        return true;
                    }
                }
                return false;
            }
        });

        pager = view.findViewById(R.id.pager);

        // The first adapter is built over the placeholder arrays; checkIdentity later sets a fresh
        // one after filling them.
        pager.setAdapter(new IdentityPagerAdapter(getChildFragmentManager()));
        announcePager = view.findViewById(R.id.announce_pager);

        tabs = view.findViewById(R.id.tabs);
        // Binding the tabs to the pager makes the tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager);

        // Until a lookup succeeds there is no lookup data to book with, so this listener looks the
        // typed number up. A successful checkIdentity replaces it with one that checks the test
        // number returned by the server.
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameBuffer.setVisibility(View.VISIBLE);
                String noUji = edtNoUji.getText().toString();
                // The lookup result decides what this button does next, so the first press never
                // books directly.
                checkIdentity(userKey, noUji);
            }
        });
        // Announcements are requested on every view creation and fill the banner when they arrive.
        loadNews();
        return view;
    }

    /**
     * Fetches announcements with a GET to BASE_URL plus "news". When "news" is true, each entry's
     * "pesan" becomes an IntroItem, the list goes into announcePager and the banner is shown; when
     * false the banner is hidden. A malformed reply is only printed, leaving the banner as it was.
     */
    private void loadNews(){
        StringRequest strReq;

        // Every request in this class uses this tag, so the single cancelAll in onDestroyView
        // drops whichever of them is still pending.
        String tag_string_req = "req_ident";

        strReq = new StringRequest(Request.Method.GET,
                ApiConfig.BASE_URL + "news", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Check Data Response");
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "news" is absent or not a boolean,
                    // which skips straight to the catch.
                    boolean news = jObj.getBoolean("news");

                    if (news) {
                        JSONArray newsArray = jObj.getJSONArray("items");
                        List<IntroItem> items = new ArrayList<>();
                        String pesan;
                        int jlh  = newsArray.length();
                        for(int i = 0; i<jlh; i++){
                            // An entry without "pesan" throws and ends the whole loop, so no
                            // banner is built for that reply.
                            JSONObject obj = (JSONObject) newsArray.get(i);
                            pesan = obj.getString("pesan");
                            IntroItem item = new IntroItem(pesan);
                            items.add(item);
                        }
                        AnnouncementPagerAdapter adapter = new AnnouncementPagerAdapter(getActivity(), items);
                        announcePager.setAdapter(adapter);
                        // The indicator is attached after the adapter is set so it can count the
                        // announcement pages.
                        indicator.setViewPager(announcePager);
                        layoutAnnounce.setVisibility( View.VISIBLE);
                    } else {
                        layoutAnnounce.setVisibility( View.GONE);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Turns a failure into one message. With no response, an exact TimeoutError or
            // NoConnectionError class gets its own text and anything else stays "Unknown error".
            // With a response, the body's "status" and "message" are logged and status 404, 401,
            // 400 or 500 picks the text. Any other code, or a body that is not JSON with both
            // keys, keeps "Unknown error".
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                String errorMsg = "Unknown error";
                if(response == null) {
                    // getClass().equals matches only that exact class, so a subclass of
                    // TimeoutError falls through to "Unknown error".
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    // The body bytes are decoded with the platform's default charset before being
                    // parsed.
                    String result = new String(response.data);
                    try {

                        JSONObject responseError = new JSONObject(result);
                        String status = responseError.getString("status");
                        String message = responseError.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            // For a 401 whose body has the message "Token expired", the user sees
                            // "Token expired Please try again".
                            errorMsg = message+" Please try again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message+" Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();


                // An indefinite snackbar stays up until the user dismisses it or another snackbar
                // replaces it.
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();

                // The overlay is hidden on every error path, even though loadNews itself never
                // shows it.
                frameBuffer.setVisibility(View.GONE);
            }
        }) {
            // Volley calls this when the request is sent, so the header uses the session details
            // loaded in onCreate. The value is the session's "header" entry and its "token" entry
            // joined by one space.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                Log.e("AUTH", authHeaders.get("header"));
                headers.put("Authorization", authHeaders.get("header") + " " + authHeaders.get("token"));
                return headers;
            }

            // The map is empty, so no parameters are added to the request.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Volley's DefaultRetryPolicy with a 20000 ms timeout, one retry and multiplier 1.0: the
        // first try waits 20 s, and a timeout raises the limit by 20000 × 1.0 to 40 s for the one
        // retry, after which the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Looks up the vehicle for noUji and turns the answer into the booking step. The answer's
     * "valid" flag decides between logging out and going on; its "error" flag decides between
     * showing "pesan" and filling the pager; and "sts" picks the button's colours, label and
     * message, and always rebinds the button to checkData. Each search replaces the listener, so
     * the latest lookup decides what the button does.
     */
    private void checkIdentity(final String userKey, final String noUji){
        StringRequest strReq;

        String tag_string_req = "req_ident";
        // Uri.encode escapes the number for use as one path segment; "AB 12/3" becomes
        // "AB%2012%2F3", so spaces or slashes can't change the path.
        String url = ApiConfig.BOOKING_URL + "getidentitas/" +Uri.encode(noUji);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "CheckIdent Response " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean valid = jObj.getBoolean("valid");
                    // The overlay is hidden before branching, so it clears on the valid, error and
                    // logout paths alike; a reply without "valid" throws first and the catch hides
                    // it instead.
                    frameBuffer.setVisibility(View.GONE);

                    if (valid) {
                        boolean error = jObj.getBoolean("error");
                        if(!error) {
                            layoutTabs.setVisibility(View.VISIBLE);
                            // This local number, taken from the reply, hides both the parameter
                            // and the field, so checkData and the identity page use the server's
                            // form of the number, not what was typed.
                            String noUji = jObj.getString("NoUji");
                            // getString throws on any absent key, so one missing key stops the
                            // whole success path in the catch, leaving the button, arrays and
                            // pager as they were.
                            String nopol = jObj.getString("Nopol");
                            String noVA = jObj.getString("NoVA");
                            String nama = jObj.getString("NAMA");
                            String alamat = jObj.getString("ALAMAT");
                            String descrip = jObj.getString("DESCRIPTION");
                            String chasis = jObj.getString("CHASIS");
                            String mesin = jObj.getString("MESIN");
                            jObj.getString("LOK_ADMUJI");
                            jObj.getString("NAMA_LOK_ADMUJI");
                            jObj.getString("OLD_LOK_ADMUJI");
                            String OLD_NAMA_LOK_ADMUJI = jObj.getString("OLD_NAMA_LOK_ADMUJI");
                            String TGL_BERLAKU_UJI = jObj.getString("TGL_BERLAKU_UJI");
                            String STATUSUJI = jObj.getString("STATUSUJI");
                            String NOBUKU = jObj.getString("NOBUKU");
                            String JBB = jObj.getString("JBB");
                            jObj.getString("tglbooked");
                            String retribusi = jObj.getString("retribusina");
                            String denda = jObj.getString("denda");
                            String adm = jObj.getString("adm");
                            String total = jObj.getString("total");
                            jObj.getString("kd_akun_pokok");
                            String databayar = jObj.getString("data_pembayaran");
                            String statBayar = jObj.getString("status_bayar");
                            String wajibPr = jObj.getString("wajib_pr");
                            String pesanPr = jObj.getString("pesan_pr");

                            // sts 0 gives the primary style and shows "pesan" only in some cases.
                            // sts 1 and 2 give the dark style and always show "pesan", and sts 3
                            // does the same with the label "Booking Ulang". Any other value leaves
                            // the button's look and listener as they were, while the arrays and
                            // pager below are still updated.
                            int sts = jObj.getInt("sts");

                            if (sts == 0) {
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimary);
                                btnBooking.setTextColor(Color.parseColor("#ffffff"));
                                btnBooking.setText("Lanjut");

                                // Case-insensitive: STATUSUJI "b" with status_bayar "1" shows the
                                // message, "B" with "0" does not, and "U" always does. "pesan" is
                                // only required by this path.
                                if (STATUSUJI.equalsIgnoreCase("U") || (STATUSUJI.equalsIgnoreCase("B") && statBayar.equalsIgnoreCase("1"))) {
                                    String pesan = jObj.getString("pesan");
                                    Snackbar snackbar = Snackbar
                                            .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                            .setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });
                                    TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                    tv.setMaxLines(5);
                                    snackbar.show();
                                }
                                // Replaces the lookup listener from onCreateView, so the next
                                // press checks this number instead of searching again. The first
                                // argument is a fixed "-".
                                btnBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        frameBuffer.setVisibility(View.VISIBLE);
                                        checkData("-", noUji);
                                    }
                                });
                            } else if (sts == 1) {
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimaryDark);
                                btnBooking.setTextColor(Color.parseColor("#eaeaea"));
                                btnBooking.setText("Lanjut");

                                String pesan = jObj.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                tv.setMaxLines(5);
                                snackbar.show();

                                // This branch's listener starts checkData without showing the
                                // overlay; the other three branches show it first.
                                btnBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkData("-", noUji);
                                    }
                                });

                            }else if(sts==2){
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimaryDark);
                                btnBooking.setTextColor(Color.parseColor("#eaeaea"));
                                btnBooking.setText("Lanjut");

                                String pesan = jObj.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });

                                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                tv.setMaxLines(5);
                                snackbar.show();

                                btnBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        frameBuffer.setVisibility(View.VISIBLE);
                                        checkData("-", noUji);
                                    }
                                });

                            }else if(sts==3){
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimaryDark);
                                btnBooking.setTextColor(Color.parseColor("#eaeaea"));
                                // Same dark style as sts 1 and 2, only with a different label.
                                btnBooking.setText("Booking Ulang");

                                String pesan = jObj.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                tv.setMaxLines(5);
                                snackbar.show();

                                btnBooking.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        frameBuffer.setVisibility(View.VISIBLE);
                                        checkData("-", noUji);
                                    }
                                });
                            }

                            // Order matters: the identity page reads these values by position, and
                            // the 18 entries match the placeholder array from onCreateView.
                            // Positions 14 and 15 always get "0" and "".
                            identityValues = new String[]{noUji, nopol, noVA, nama, alamat, descrip, chasis, mesin,
                                    OLD_NAMA_LOK_ADMUJI, extraInfo, TGL_BERLAKU_UJI, STATUSUJI, NOBUKU, JBB, "0", "",
                                    wajibPr, pesanPr};

                            // Payment amounts first, then the payment status and payment data, as
                            // read by position on the payment side.
                            paymentValues = new String[]{retribusi, denda, adm, total, statBayar, databayar};
                            // A fresh adapter is set over the new arrays; since getItemPosition
                            // returns POSITION_NONE, no old page survives with the placeholder
                            // values.
                            pagerAdapter = new IdentityPagerAdapter(getChildFragmentManager());
                            pagerAdapter.notifyDataSetChanged();
                            pager.setAdapter(pagerAdapter);
                            // Stored only after a fully successful lookup, so checkData always
                            // forwards the reply from the last number that passed here.
                            bookingData = response;
                        }
                        else{
                            // A server-side error shows its "pesan" and re-enables the button, but
                            // keeps the pager and the button's current listener.
                            String pesan = jObj.getString("pesan");
                            btnBooking.setEnabled(true);
                            Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                            tv.setMaxLines(5);
                            snackbar.show();
                        }
                    } else {
                        // Session is no longer valid: log out and return to the login screen
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                        // Session data is cleared before the login screen starts, so the next
                        // login starts fresh.
                        session.logoutUser();

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP with NEW_TASK starts the login screen in a new task, and
                        // finishing the host activity keeps Back from returning to this search.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    frameBuffer.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same message mapping as the announcement request, for the same status codes and
                // default text. It also hides the overlay, so a failed lookup never leaves it on
                // screen.
                Log.e("TAG", "CheckIdent Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                String errorMsg = "Unknown error";
                if(response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {

                        JSONObject responseError = new JSONObject(result);
                        String status = responseError.getString("status");
                        String message = responseError.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message+" Please try again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message+" Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();

                frameBuffer.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                Log.e("AUTH", authHeaders.get("header"));
                // Same header as the other requests, built from the session's "header" and "token"
                // entries.
                headers.put("Authorization", authHeaders.get("header") + " " + authHeaders.get("token"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Same timing: a 20 s first try and one retry with a 40 s limit.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Second step of booking, run from the listener checkIdentity sets. Sends the encoded number
     * to checkdata and acts on "sts": 0 opens SearchLokasiActivity with the stored bookingData
     * under the extra "dataBooking", 1 shows "pesan", 2 restyles the button and shows "pesan", and
     * 3 restyles it as "Booking Ulang" and opens SearchLokasiActivity. The button's listener is
     * never replaced here.
     */
    private void checkData(String userKey, final String noUji){
        StringRequest strReq;

        String tag_string_req = "req_ident";
        String url = ApiConfig.BOOKING_URL + "checkdata/" +Uri.encode(noUji);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Check Data Response");
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean valid = jObj.getBoolean("valid");
                    // Hidden before branching, as in checkIdentity, so every outcome clears the
                    // overlay.
                    frameBuffer.setVisibility(View.GONE);

                    if (valid) {
                        boolean error = jObj.getBoolean("error");
                        if(!error) {
                            // Tabs are shown on every successful reply, whatever its sts value.
                            layoutTabs.setVisibility(View.VISIBLE);

                            int sts = jObj.getInt("sts");

                            if (sts == 0) {
                                Intent i = new Intent(getActivity(), SearchLokasiActivity.class);
                                // The extra holds the raw checkIdentity reply text, not this
                                // response; the next screen receives the lookup data.
                                i.putExtra("dataBooking", bookingData);
                                startActivity(i);
                            } else if (sts == 1) {
                                String pesan = jObj.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                tv.setMaxLines(5);
                                snackbar.show();

                            }else if(sts==2){
                                // Only the look changes; the listener from checkIdentity stays, so
                                // a later press sends the same check again.
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimaryDark);
                                btnBooking.setTextColor(Color.parseColor("#eaeaea"));
                                btnBooking.setText("Lanjut");

                                String pesan = jObj.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                                tv.setMaxLines(5);
                                snackbar.show();

                            }else if(sts==3){
                                btnBooking.setEnabled(true);
                                btnBooking.setBackgroundResource(R.color.colorPrimaryDark);
                                btnBooking.setTextColor(Color.parseColor("#eaeaea"));
                                btnBooking.setText("Booking Ulang");

                                jObj.getString("pesan");
                                // After restyling, this path goes on to location search like sts
                                // 0, with the same bookingData.
                                Intent i = new Intent(getActivity(), SearchLokasiActivity.class);
                                i.putExtra("dataBooking", bookingData);
                                startActivity(i);
                            }
                        }
                        else{
                            // A server-side error shows its message and re-enables the button,
                            // leaving the listener in place for another try.
                            String pesan = jObj.getString("pesan");
                            btnBooking.setEnabled(true);
                            Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout, pesan, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                            tv.setMaxLines(5);
                            snackbar.show();
                        }
                    } else {
                        // Session is no longer valid: log out and return to the login screen
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

                        session.logoutUser();

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    frameBuffer.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same mapping of failures to messages as the other two requests; the overlay is
                // hidden at the end.
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                String errorMsg = "Unknown error";
                if(response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    String result = new String(response.data);
                    try {

                        JSONObject responseError = new JSONObject(result);
                        String status = responseError.getString("status");
                        String message = responseError.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message+" Please try again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message+" Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                TextView tv = (snackbar.getView()).findViewById(R.id.snackbar_text);
                tv.setMaxLines(5);
                snackbar.show();

                frameBuffer.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                Log.e("AUTH", authHeaders.get("header"));
                headers.put("Authorization", authHeaders.get("header") + " " + authHeaders.get("token"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Same retry policy as the other requests: 20 s, then one retry at 40 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Volley does not deliver callbacks for cancelled requests, so cancelling by the shared tag
     * before the views are released keeps late answers from touching them.
     */
    @Override
    public void onDestroyView() {
        // No answer may reach this fragment once its views are gone.
        AppController.getInstance().getRequestQueue().cancelAll("req_ident");
        super.onDestroyView();
    }

    /**
     * One-tab pager over the outer fragment's arrays. Pages are built from identityValues at the
     * time getItem runs, and POSITION_NONE makes every rebuild discard old pages, so a new adapter
     * or notifyDataSetChanged shows the latest lookup.
     */
    public class IdentityPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The length of this array sets getCount, and its entries are the tab labels the TabLayout
         * shows.
         */
        private final String[] titles = {"Identifikasi"};

        public IdentityPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, so FragmentStatePagerAdapter
            // destroys it and calls getItem again with the current arrays.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position comes from the pager and stays below getCount, so it indexes titles within
            // range.
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
             if(position == 0){
                // The array is passed to VehicleIdentFragment as it is now; reassigning
                // identityValues later reaches the page only once the pager rebuilds it.
                fragment = VehicleIdentFragment.newInstance(identityValues, null);
            }
            else{
                fragment = PaymentFragment.newInstance(paymentValues, null);
            }
            return fragment;
        }

    }
}
