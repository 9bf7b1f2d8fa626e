/*
 * Shows the detail of one inspection record. onCreate takes the record key from the "nouji" extra
 * and calls loadInspectionDetail, which sends an authorised GET and reacts to the JSON reply. On
 * success the raw "datauji" text is kept in inspectionData and the three-tab pager is built from
 * it, and resultButton shows the "hasiluji" value in green or red. When that value is not "lulus",
 * tapping the button passes nouji, nopol and tgl_uji on to DataUjiUlangActivity. A reply with
 * valid false logs the user out and returns to LoginActivity, while error flags and failed
 * requests appear in an indefinite snackbar.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import id.lanmevel.booking.data.AppController;

import java.util.HashMap;
import java.util.Map;

import helper.ApiConfig;
import helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.inspection.DimensionsFragment;
import app.inspection.TestIdentFragment;
import app.inspection.TestResultFragment;

public class DataUjiDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    SessionManager sessionManager;
    HashMap<String,String> userDetails;
    /**
     * Only inspectionKey comes from the launching intent, and it is needed before any reply
     * exists. The other fields are filled from the server reply in loadInspectionDetail, and
     * inspectionData holds the raw "datauji" JSON text that every tab fragment receives.
     */
    String inspectionData,inspectionKey,
            inspectionResult,inspectionNo,policeNumber, inspectionDate;
    Button resultButton;
    /**
     * Loading overlay. Each outcome of the request hides it, either as INVISIBLE or as GONE.
     */
    RelativeLayout loadingFrame;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_uji_detail);

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Hasil Uji");

        sessionManager=new SessionManager(this);
        // Read once here. getHeaders later builds the Authorization header from the "header" and
        // "token" entries of this map.
        userDetails = sessionManager.getUserDetails();

        Bundle b = getIntent().getExtras();
        // The key is appended to the request path, so a key "K" requests baseUrl +
        // "getdataujidetail/K".
        inspectionKey = b.getString("nouji");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        loadingFrame =findViewById(R.id.frame_loading);
        resultButton = findViewById(R.id.btn_hasiluji);
        loadInspectionDetail();

    }

    public void loadInspectionDetail()
    {


        // Volley delivers both listeners on the main thread, so the callbacks below can change
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                ApiConfig.baseUrl+"getdataujidetail/"+inspectionKey, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Data Uji LISt GET" );

                try {
                    // A body of exactly "[]" means there is nothing to show: only the overlay is
                    // hidden, and the tabs and button stay as laid out.
                    if(response.equalsIgnoreCase("[]"))
                    {
                        loadingFrame.setVisibility(View.INVISIBLE);

                    }else{
                        loadingFrame.setVisibility(View.INVISIBLE);
                        JSONObject getJson = new JSONObject(response);
                        // Both flags must be present, because getBoolean throws JSONException for
                        // a missing key and the catch below takes over. valid decides whether the
                        // session is still accepted, and error decides whether data came back.
                        Boolean valid = getJson.getBoolean("valid");
                        Boolean err = getJson.getBoolean("error");

                        if (valid) {
                            if (!err){
                                // The text is stored before the pager gets its adapter because
                                // TabPagerAdapter.getItem reads this field when the tabs create
                                // their fragments; setting the adapter first would hand them null.
                                inspectionData = getJson.getString("datauji");
                                JSONObject dataUji = new JSONObject(inspectionData);
                                viewPager = findViewById(R.id.pager);
                                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
                                tabLayout = findViewById(R.id.tabs);
                                tabLayout.setBackgroundColor(Color.WHITE);
                                tabLayout.setupWithViewPager(viewPager);

                                // All four keys must be present in datauji. If one is missing,
                                // getString throws, and the catch leaves the pager set up but the
                                // button unchanged.
                                inspectionResult = dataUji.getString("hasiluji");
                                inspectionNo = dataUji.getString("nouji");
                                policeNumber = dataUji.getString("nopol");
                                inspectionDate = dataUji.getString("tgl_uji");

                                resultButton.setText(inspectionResult);
                                // The match ignores case, so "LULUS" and "lulus" both get
                                // colorGreen, and any other value gets colorRed.
                                if (inspectionResult.equalsIgnoreCase("lulus")) {
                                    resultButton.setBackgroundColor(ContextCompat.getColor(DataUjiDetailActivity.this, R.color.colorGreen));
                                } else {
                                    resultButton.setBackgroundColor(ContextCompat.getColor(DataUjiDetailActivity.this, R.color.colorRed));
                                }

                                // A failed test opens the list of repairs needed for a retest
                                resultButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The result is read from the field at click time, and for
                                        // "lulus" the click does nothing. The three extras use the
                                        // keys that DataUjiUlangActivity reads in its onCreate.
                                        if (!inspectionResult.equalsIgnoreCase("lulus")) {
                                            Intent repairIntent = new Intent(DataUjiDetailActivity.this, DataUjiUlangActivity.class);
                                            repairIntent.putExtra("nouji", inspectionNo);
                                            repairIntent.putExtra("nopol", policeNumber);
                                            repairIntent.putExtra("tgl_uji", inspectionDate);
                                            startActivity(repairIntent);
                                        }
                                    }
                                    });


                            }else{
                                // With valid true and error true, the server's explanation comes
                                // in "pesan", whereas the logout branch reads "message".
                                String eror = getJson.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, eror, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });

                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                // Lets a long server message wrap over up to five lines.
                                textView.setMaxLines(5);
                                snackbar.show();

                                loadingFrame.setVisibility(View.GONE);
                            }


                        } else
                        {
                            // valid false is treated as a rejected session. The stored session is
                            // cleared, LoginActivity starts with CLEAR_TOP and NEW_TASK, and this
                            // screen finishes so back cannot return to it.
                            String msglogout=getJson.getString("message");
                            Toast.makeText(DataUjiDetailActivity.this, msglogout, Toast.LENGTH_SHORT).show();
                            sessionManager.logoutUser();
                            Intent intent=new Intent(DataUjiDetailActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingFrame.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFrame.setVisibility(View.INVISIBLE);
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                // networkResponse is null when no HTTP reply arrived. In that case the exact error
                // class alone picks the text, since getClass().equals does not match subclasses.
                NetworkResponse response = error.networkResponse;
                String errorMsg = "Unknown error";
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    // The HTTP body must be JSON holding both "status" and "message". If either is
                    // missing, the exception skips the status mapping and errorMsg stays "Unknown
                    // error", even for a 404.
                    String result = new String(response.data);
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only these four codes get their own text. For example, a 401 whose
                        // message is "Session ended" gives "Session ended Please try again", while
                        // a 403 keeps "Unknown error".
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

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();

                loadingFrame.setVisibility(View.GONE);

            }

        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The value is the stored header, a space, then the token: header "Bearer" with
                // token "abc" gives "Bearer abc".
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", userDetails.get("header") +" "+userDetails.get("token"));

                return headers;
            }
        };

        // The first timeout is 10000 ms with one retry. Volley adds timeout times multiplier, so
        // the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * The adapter is an inner class, not a static one, so getItem can read the activity's
     * inspectionData at the moment each fragment is created.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = { "Identifikasi", "Dimensi", "Hasil Uji" };
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Every tab gets the same whole datauji JSON string and null as its second argument.
            // Position 2 and any higher index fall through to TestResultFragment.
            if (position == 0) {
                fragment = TestIdentFragment.newInstance(inspectionData, null);
            } else if (position == 1) {
                fragment = DimensionsFragment.newInstance(inspectionData, null);
            } else {
                fragment = TestResultFragment.newInstance(inspectionData, null);
            }
            return fragment;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
