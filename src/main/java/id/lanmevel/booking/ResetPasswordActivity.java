/*
 * Takes a new password twice, checks that it is not empty and that both entries match, then posts
 * it to register/resetpass. The Authorization header is built from the "header" and "token"
 * extras. The overlay is shown before sending and hidden when any reply or error arrives. A JSON
 * reply with error false sends the user to a fresh login screen and closes this one; otherwise
 * only the server's message is shown.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lanmevel.booking.data.AppController;

import java.util.HashMap;
import java.util.Map;

import helper.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a forgotten password: the new password, typed twice, is sent with the "header" and
 * "token" extras as the Authorization header. On success the user signs in again.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    EditText passwordInput, confirmInput;
    RelativeLayout frameBuffer;
    /**
     * Read once in onCreate. If an extra is missing, concatenation puts the text "null" into the
     * header.
     */
    String token, header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        setSupportActionBar(findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reset Password");

        token = getIntent().getStringExtra("token");
        header = getIntent().getStringExtra("header");

        passwordInput = findViewById(R.id.edt_password);
        confirmInput = findViewById(R.id.edt_password2);
        frameBuffer = findViewById(R.id.frame_buffer);

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // The empty check comes first, so a filled password with an empty confirmation
                // reports a mismatch instead.
                if (password.isEmpty()) {
                    Toast.makeText(ResetPasswordActivity.this, "masukkan password baru", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmInput.getText().toString())) {
                    Toast.makeText(ResetPasswordActivity.this, "password tidak sama", Toast.LENGTH_SHORT).show();
                } else {
                    frameBuffer.setVisibility(View.VISIBLE);
                    resetPassword(password);
                }
            }
        });
    }

    /**
     * The password goes as the form field "password"; the confirmation is never sent.
     */
    private void resetPassword(final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/resetpass", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Reset Response: " + response);
                frameBuffer.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The message is shown before error is checked, so it appears on both
                    // outcomes; a missing key throws and shows nothing.
                    Toast.makeText(ResetPasswordActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    if (!jObj.getBoolean("error")) {
                        // Same clear-and-finish exit as logout, so Back from login does not return
                        // to the reset steps.
                        Intent i = new Intent(ResetPasswordActivity.this, LoginActivity.class);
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
                Log.e("TAG", "Reset Error: " + error.getMessage());
                Toast.makeText(ResetPasswordActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                frameBuffer.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The scheme and the token are joined by one space; for example header "Bearer"
                // and token "t1" give "Bearer t1".
                headers.put("Authorization", header + " " + token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", password);
                return params;
            }
        };

        // 10 s for the first try plus one retry at 20 s, as the backoff of 1.0 doubles the
        // timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
