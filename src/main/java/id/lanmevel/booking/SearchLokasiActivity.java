/*
 * Fetches the test locations from the schedule server, keeps them all in lokasiList and shows them
 * through LocationAdapter. Each change to the search text builds a new filtered list from
 * lokasiList, so the full list is never changed. The request sends the session's header and token
 * as Authorization and the booking data as a form field. A reply that is not an array is taken as
 * a rejected session and logs the user out. A tapped row's code and name go into an intent that
 * becomes either the result or a new booking screen.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lanmevel.booking.data.AppController;
import helper.ApiConfig;
import helper.SessionManager;
import model.LocationClickListener;
import model.LocationItem;
import ui.adapter.LocationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the test locations for the vehicle in "dataBooking"; the search field filters them by
 * name. A pick goes back to the caller when it waits for a result (BookingMainActivity, code 11),
 * otherwise it opens BookingMainActivity.
 */
public class SearchLokasiActivity extends AppCompatActivity implements LocationClickListener {
    /**
     * The unfiltered list. Only loadLokasi adds to it, appending without clearing, and the text
     * watcher reads it.
     */
    List<LocationItem> lokasiList = new ArrayList<>();
    LocationAdapter adapter;
    String dataBooking;
    RelativeLayout loadingFrame;
    SessionManager session;
    /**
     * Session details read in onCreate; getHeaders uses its "header" and "token" keys.
     */
    HashMap<String, String> headers;

    private void loadLokasi() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL_SCHEDULE + "getlokasi", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so every reply, even one that cannot be parsed, clears
                // the loader.
                loadingFrame.setVisibility(View.GONE);
                try {
                    // The list comes as a bare array; an object means the session was rejected.
                    if (response.trim().startsWith("[")) {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            lokasiList.add(new LocationItem(o.getString("kode"), o.getString("nama"), o.getString("alamat"),
                                    o.getString("status"), o.getString("telp"), o.getString("email")));
                        }
                        // Shows the full list even if text was typed before the reply came,
                        // because the filter runs only on the next text change.
                        adapter.setItems(lokasiList);
                    } else {
                        // The rejection reply must be a JSON object with "message"; if parsing
                        // fails, the catch logs it and the user stays signed in.
                        Toast.makeText(SearchLokasiActivity.this, new JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show();
                        session.logoutUser();
                        Intent i = new Intent(SearchLokasiActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFrame.setVisibility(View.GONE);
                Toast.makeText(SearchLokasiActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // A missing session key becomes the text "null" here, because the values are
                // concatenated.
                params.put("Authorization", headers.get("header") + " " + headers.get("token"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("databooking", dataBooking);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    public void onLocationClick(List<LocationItem> items, View view, int position) {
        // items is the list the adapter is showing, so position indexes the filtered list and not
        // lokasiList.
        LocationItem lokasi = items.get(position);
        Intent i = new Intent(this, BookingMainActivity.class);
        i.putExtra("dataBooking", dataBooking);
        i.putExtra("kodeLokasi", lokasi.getKode());
        i.putExtra("lokasi", lokasi.getName());
        // Started for a result: the caller takes the two location extras and this screen closes.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, i);
            finish();
        } else {
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lokasi);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pilih Lokasi Uji");

        session = new SessionManager(this);
        headers = session.getUserDetails();
        dataBooking = getIntent().getStringExtra("dataBooking");
        loadingFrame = findViewById(R.id.frame_loading);

        // Starts empty; rows appear only after loadLokasi's reply.
        adapter = new LocationAdapter(this, new ArrayList<LocationItem>());
        adapter.setOnItemClickListener(this);
        RecyclerView recycler = findViewById(R.id.recycler_lokasi);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        ((EditText) findViewById(R.id.edt_search_lokasi)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match on the name. An empty query matches every
                // location, restoring the full list; "SEL" matches any name containing "sel".
                List<LocationItem> found = new ArrayList<>();
                for (LocationItem lokasi : lokasiList) {
                    if (lokasi.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        found.add(lokasi);
                    }
                }
                adapter.setItems(found);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Called last, because the callbacks use adapter, session, headers and dataBooking, all
        // set above.
        loadLokasi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
