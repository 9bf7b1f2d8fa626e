/*
 * Starts a password reset from a phone number. The button handler refuses empty input with a
 * toast; otherwise it shows the overlay and calls requestPasswordReset, which POSTs no_telp to
 * register/forgetpass. On success, the access token and its type from the reply go to
 * ValidPassword2Activity as extras. Failures are shown as toasts.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

public class ForgotPassActivity extends AppCompatActivity {

    Button submitButton;
    EditText phoneInput;
    RelativeLayout loadingFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        setSupportActionBar(findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lupa Password");

        phoneInput = findViewById(R.id.edt_telp);
        submitButton = findViewById(R.id.btn_forgot);
        loadingFrame = findViewById(R.id.frame_buffer);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String phoneNum =phoneInput.getText().toString();
            // Only an empty field is rejected, and any other text is sent exactly as typed.
            if (phoneNum.isEmpty()) {
                Toast.makeText(ForgotPassActivity.this, "masukkan kode validasi", Toast.LENGTH_SHORT).show();
            }else{
                loadingFrame.setVisibility(View.VISIBLE);
                requestPasswordReset(phoneNum);
            }
            }
        });
    }

    /**
     * phoneNum is final because getParams, inside the anonymous request, reads it when Volley
     * builds the body.
     */
    private void requestPasswordReset(final String phoneNum) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConfig.registerUrl+"register/forgetpass", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Validasi Response: ");

                try {
                    // Hidden first, so every parse outcome below starts with the overlay gone.
                    loadingFrame.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // "message" is read before the branch, so a successful reply must also carry
                    // it. Without it, JSONException is thrown and its text is shown in a toast.
                    String pesan = jObj.getString("message");


                    if (!error) {
                        Intent intent = new Intent(ForgotPassActivity.this, ValidPassword2Activity.class);

                        // Passed under the extra names "token" and "header", the same key names
                        // the other screens take from the session to build their Authorization
                        // value.
                        String token_api = jObj.getString("access_token");
                        String type_api = jObj.getString("token_type");
                        intent.putExtra("token", token_api);
                        intent.putExtra("header", type_api);

                        // This screen is not finished, so going back from ValidPassword2Activity
                        // returns here.
                        startActivity(intent);

                    } else {
                        loadingFrame.setVisibility(View.GONE);
                        Toast.makeText(ForgotPassActivity.this, pesan, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    loadingFrame.setVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(ForgotPassActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show Volley's error message in a long toast.
                Log.e("TAG", "Login Error: " + error.getMessage());
                Toast.makeText(ForgotPassActivity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
                loadingFrame.setVisibility(View.GONE);
            }

        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares a form-encoded body, matching the fields that getParams supplies below.
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("no_telp", phoneNum);

                return params;
            }
        };

        // The same policy as the other requests: 10000 ms for the first attempt, then one retry at
        // 20000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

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
