/*
 * Loads the signed-in user's booking history from the gethistory endpoint and shows it in a
 * RecyclerView. onCreate builds the adapter over historyList, registers itself for row taps and
 * calls loadHistory once. The reply callback appends the parsed HistoryItems to that same list and
 * notifies the adapter. Tapping a row reads the item at that position and opens
 * HistoryDetailActivity with its nova; a rejected session sends the user back to LoginActivity
 * instead.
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
import model.HistoryItem;
import model.ItemClickListener;
import ui.adapter.BookingHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This session's bookings; a row opens its detail by "nova".
 */
public class HistoryActivity extends AppCompatActivity implements ItemClickListener {
    /**
     * Shared with the adapter: rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    List<HistoryItem> historyList = new ArrayList<>();
    BookingHistoryAdapter adapter;
    RelativeLayout loadingFrame;
    SessionManager session;
    HashMap<String, String> headers;

    private void loadHistory() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.BASE_URL + "gethistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingFrame.setVisibility(View.GONE);
                try {
                    JSONObject serverResp = new JSONObject(response);
                    // Checked in order: valid false ends the session, error true only shows the
                    // server's pesan, and only a reply that passes both fills the list.
                    if (!serverResp.getBoolean("valid")) {
                        Toast.makeText(HistoryActivity.this, serverResp.getString("message"), Toast.LENGTH_SHORT).show();
                        session.logoutUser();
                        Intent i = new Intent(HistoryActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } else if (serverResp.getBoolean("error")) {
                        Toast.makeText(HistoryActivity.this, serverResp.getString("pesan"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray array = serverResp.getJSONArray("data_history");
                        // Each element needs all eleven string fields. getString throws on a
                        // missing key, which stops the loop with the earlier items already added
                        // but skips the notify call below.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // Every value, totals and dates included, is kept as the server's
                            // string; nothing is parsed here.
                            historyList.add(new HistoryItem(o.getString("nouji"), o.getString("lokasi"), o.getString("tglbooked"),
                                    o.getString("status_bayar"), o.getString("status_uji"), o.getString("no_reff"),
                                    o.getString("tgl_bayar"), o.getString("total_bayar"), o.getString("flag_retribusi"),
                                    o.getString("retribusi"), o.getString("nova")));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Only logged; the loading frame is already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFrame.setVisibility(View.GONE);
                Toast.makeText(HistoryActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", headers.get("header") + " " + headers.get("token"));
                return params;
            }
        };
        // The timeout is 10 seconds with one retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent i = new Intent(this, HistoryDetailActivity.class);
        // The position indexes historyList directly, which matches because the adapter shows this
        // same list in the same order.
        i.putExtra("nova", historyList.get(position).getNoVa());
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Riwayat Booking");

        session = new SessionManager(this);
        headers = session.getUserDetails();
        loadingFrame = findViewById(R.id.frame_loading);

        adapter = new BookingHistoryAdapter(this, historyList);
        // Registered before the first load, so taps work as soon as rows appear.
        adapter.setOnItemClickListener(this);
        RecyclerView recycler = findViewById(R.id.recycler_history);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // Runs once per creation; a recreated activity starts with a new empty list and loads
        // again.
        loadHistory();
    }
}
