/*
 * Collects name, phone and password, checks that none is empty, and posts them to
 * register/requestcode. The click handler builds the JSON text and shows the loading overlay.
 * requestCode sends the text with Volley, and either callback hides the overlay again. The reply
 * must be a JSON object with "error" and "message". The next screen opens only when error is
 * false, and the message is shown in both cases.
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
 * Registration: name, phone number and password go as one JSON string ("data") to request an SMS
 * code. On success Validasi2Activity gets the same string as its "register" extra.
 */
public class RegisterActivity extends AppCompatActivity {

    EditText nameInput, phoneInput, passwordInput;
    /**
     * Loading overlay: it is visible while a request is in flight, and each Volley callback hides
     * it.
     */
    RelativeLayout frameBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setSupportActionBar(findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Daftar");

        nameInput = findViewById(R.id.edt_nama);
        phoneInput = findViewById(R.id.edt_telp);
        passwordInput = findViewById(R.id.edt_password);
        frameBuffer = findViewById(R.id.frame_buffer);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String phoneNum = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Only an empty field is rejected, so a value made only of spaces still passes.
                if (name.isEmpty() || phoneNum.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "lengkapi nama, no telepon dan password", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("nama", name);
                    data.put("no_telp", phoneNum);
                    data.put("password", password);
                    // The overlay is shown only after every put succeeded, so a JSONException
                    // never leaves it stuck on.
                    frameBuffer.setVisibility(View.VISIBLE);
                    requestCode(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * data is the whole JSON text, sent as one form field named "data" and not as a JSON body.
     */
    private void requestCode(final String data) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/requestcode", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Register Response: " + response);
                // The overlay is hidden before parsing, so a reply that cannot be parsed still
                // clears it.
                frameBuffer.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both "message" and "error" are required; if one is missing, JSONException
                    // skips the toast and the navigation.
                    String msg = jObj.getString("message");
                    if (!jObj.getBoolean("error")) {
                        Intent intent = new Intent(RegisterActivity.this, Validasi2Activity.class);
                        intent.putExtra("register", data);
                        startActivity(intent);
                    }
                    // The toast shows on success too, appearing as the next screen opens.
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Register Error: " + error.getMessage());
                Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                frameBuffer.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };

        // Volley adds the timeout times the backoff on each retry: 10 s for the first try and
        // 10000 + 10000 × 1.0 = 20 s for the one retry, so up to 30 s in total.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Other screens use the same tag, so it does not tell this request apart from theirs.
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
