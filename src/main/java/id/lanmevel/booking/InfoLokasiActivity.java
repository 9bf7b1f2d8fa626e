/*
 * Fetches all test locations from getlokasi and shows them in a RecyclerView. onCreate binds the
 * adapter to lokasiList and calls loadLokasi once. On reply, a JSON array is parsed into
 * LocationItems that are appended to the shared list. Any other body is read as an object whose
 * message is shown before the session is cleared and LoginActivity is opened. Rows have no click
 * handling here.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import model.LocationItem;
import ui.adapter.LocationInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every test location with its address, phone and email.
 */
public class InfoLokasiActivity extends AppCompatActivity {
    /**
     * The same list instance the adapter reads; only the reply callback fills it.
     */
    List<LocationItem> lokasiList = new ArrayList<>();
    LocationInfoAdapter adapter;
    RelativeLayout loadingFrame;
    SessionManager session;
    HashMap<String, String> headers;

    private void loadLokasi() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL_SCHEDULE + "getlokasi", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingFrame.setVisibility(View.GONE);
                try {
                    // The list comes as a bare array; an object means the session was rejected.
                    if (response.trim().startsWith("[")) {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // All six fields are required. A missing one throws, which ends the
                            // loop with the earlier rows added but no notify call.
                            lokasiList.add(new LocationItem(o.getString("kode"), o.getString("nama"), o.getString("alamat"),
                                    o.getString("status"), o.getString("telp"), o.getString("email")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // If the body is not an object or has no message, the JSONException skips
                        // the logout below and the user stays on this screen.
                        Toast.makeText(InfoLokasiActivity.this, new JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show();
                        session.logoutUser();
                        Intent i = new Intent(InfoLokasiActivity.this, LoginActivity.class);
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
                // A network failure keeps the session and only shows Volley's message.
                loadingFrame.setVisibility(View.GONE);
                Toast.makeText(InfoLokasiActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", headers.get("header") + " " + headers.get("token"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // No vehicle here: an empty databooking asks for every location.
                Map<String, String> params = new HashMap<String, String>();
                params.put("databooking", "");
                return params;
            }
        };
        // The timeout is 10 seconds with one retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_lokasi);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Info Lokasi");

        session = new SessionManager(this);
        headers = session.getUserDetails();
        loadingFrame = findViewById(R.id.frame_loading);

        adapter = new LocationInfoAdapter(this, lokasiList);
        RecyclerView recycler = findViewById(R.id.recycler_lokasi);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // Runs once per creation; nothing reloads the list afterwards.
        loadLokasi();
    }
}
