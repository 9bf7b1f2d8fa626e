/*
 * Shows a payment's details, passed in as Intent extras, and on a button tap posts its "nova" to
 * the cekpembayaran endpoint with the session's Authorization header. onCreate reads the session
 * and the extras and wires the button; cekPembayaran sends the request, and its callbacks hide the
 * loading frame and act on the reply. A reply with valid false ends the session and returns to
 * LoginActivity, a paid reply closes the screen with RESULT_OK, and any other reply leaves it open
 * so the user can check again.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lanmevel.booking.data.AppController;
import helper.ApiConfig;
import helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one payment from DataPembayaranActivity and asks the server whether it is paid. Paid:
 * RESULT_OK and close, so the caller (request code 10) reloads its list.
 */
public class CheckPembayaranActivity extends AppCompatActivity {
    /**
     * Read from the "nova" extra in onCreate and sent as the only form field; it is null if the
     * caller passed no such extra.
     */
    String nova;
    RelativeLayout loadingFrame;
    SessionManager session;
    /**
     * Copied from SessionManager once in onCreate and read each time a request builds its headers.
     */
    HashMap<String, String> headers;

    private void cekPembayaran() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.pembayaranBase + "cekpembayaran", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first so that every reply, including one that fails to parse, ends the
                // loading state.
                loadingFrame.setVisibility(View.GONE);
                try {
                    JSONObject serverResp = new JSONObject(response);
                    // valid false is treated as a rejected session: stored credentials are cleared
                    // and the user is sent to the sign-in screen.
                    if (!serverResp.getBoolean("valid")) {
                        Toast.makeText(CheckPembayaranActivity.this, serverResp.getString("message"), Toast.LENGTH_SHORT).show();
                        session.logoutUser();
                        Intent i = new Intent(CheckPembayaranActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                        return;
                    }
                    Toast.makeText(CheckPembayaranActivity.this, serverResp.getString("pesan"), Toast.LENGTH_SHORT).show();
                    // Both checks must pass. A reply with error false and lunas false, for
                    // example, only shows pesan and keeps the screen open.
                    if (!serverResp.getBoolean("error") && serverResp.getBoolean("lunas")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks a field is only logged; the loading frame
                    // is already hidden, so the button can be tried again.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFrame.setVisibility(View.GONE);
                Toast.makeText(CheckPembayaranActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Built as "<token type> <token>", for example "Bearer abc123" for the type
                // "Bearer" and the token "abc123".
                params.put("Authorization", headers.get("header") + " " + headers.get("token"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent form-encoded in the POST body, which is how Volley uses getParams.
                params.put("nova", nova);
                return params;
            }
        };
        // The timeout is 10000 ms with one retry and a multiplier of 1, so the retry also waits 10
        // seconds and a slow server can take about 20 seconds to reach the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pembayaran);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cek Pembayaran");

        session = new SessionManager(this);
        headers = session.getUserDetails();
        loadingFrame = findViewById(R.id.frame_loading);

        Intent in = getIntent();
        nova = in.getStringExtra("nova");
        ((TextView) findViewById(R.id.txt_bayar_nopol)).setText(in.getStringExtra("nopol"));
        ((TextView) findViewById(R.id.txt_bayar_nova)).setText(nova);
        ((TextView) findViewById(R.id.txt_bayar_ssrd)).setText(in.getStringExtra("no_ssrd1"));
        ((TextView) findViewById(R.id.txt_bayar_retribusi)).setText("Rp. " + in.getStringExtra("ret"));
        ((TextView) findViewById(R.id.txt_bayar_adm)).setText("Rp. " + in.getStringExtra("adm"));
        ((TextView) findViewById(R.id.txt_bayar_denda)).setText("Rp. " + in.getStringExtra("denda"));
        ((TextView) findViewById(R.id.txt_bayar_total)).setText("Rp. " + in.getStringExtra("total"));
        ((TextView) findViewById(R.id.txt_bayar_datecreate)).setText(in.getStringExtra("datecreate"));
        ((TextView) findViewById(R.id.txt_bayar_pesan)).setText(in.getStringExtra("pesan_pembayaran"));

        findViewById(R.id.btn_cek_pembayaran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame is shown before sending and hidden in either callback.
                loadingFrame.setVisibility(View.VISIBLE);
                cekPembayaran();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the Up button sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
