/*
 * Single-field form of the reset-code screen: the user types the code into one EditText, and the
 * validate button posts it to the same register/validresetpass endpoint. onCreate reads the token
 * and header extras, binds the views and wires the button. sendValidationCode keeps the
 * frameBuffer overlay visible until a callback fires, then either forwards token and header to
 * ResetPasswordActivity and closes this screen or shows the server's message.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.lanmevel.booking.data.AppController;

import java.util.HashMap;
import java.util.Map;

import helper.ApiConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

public class ValidPasswordActivity extends AppCompatActivity {

    EditText validationEditText;
    Button validateButton;
    TextView validationTextView;
    /**
     * Taken from the launching Intent; used for the Authorization header and passed on to
     * ResetPasswordActivity.
     */
    String token, header;
    RelativeLayout frameBuffer;

    /**
     * Posts the code as the form field "code" with the Authorization value header + " " + token,
     * for example "Bearer abc" for header "Bearer" and token "abc"; Volley runs the callbacks on
     * the main thread.
     */
    private void sendValidationCode(final String validationNumber){
        Request<String> req = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/validresetpass", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Validasi Response: " + response.toString());

                try {
                    // Hidden before parsing, so the overlay is cleared even if a missing "error"
                    // or "message" key throws into the catch, which shows nothing to the user.
                    frameBuffer.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    String msg = jObj.getString("message");

                    if (!error){
                        Intent intent = new Intent(ValidPasswordActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("header", header);
                        startActivity(intent);
                        // Closing this screen keeps back navigation from ResetPasswordActivity
                        // from returning to code entry.
                        finish();
                    }else{
                        Toast.makeText(ValidPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        frameBuffer.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    frameBuffer.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Validasi Error: " + error.getMessage());
                Toast.makeText(ValidPasswordActivity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
                frameBuffer.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", header+" "+token);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", validationNumber);

                return params;
            }

        };

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        // First attempt times out after 10000 ms and one retry is allowed; with multiplier 1.0
        // Volley doubles the timeout to 20000 ms for the retry.
        AppController.getInstance().addToRequestQueue(req, "req_login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valid_password);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Validasi Reset Password");

        // The Intent must carry extras; a null bundle makes b.getString throw, and a missing key
        // gives null, which the header concatenates as "null".
        Bundle b = getIntent().getExtras();
        token = b.getString("token");
        header = b.getString("header");

        validationEditText = findViewById(R.id.edt_validasi);
        validateButton = findViewById(R.id.btn_validasi);
        validationTextView = findViewById(R.id.txt_validasi);
        frameBuffer = findViewById(R.id.frame_buffer);

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String validationNumber = validationEditText.getText().toString();
                // Only an empty field is refused; any other text, of any length, is sent
                // unchanged.
                if (validationNumber.isEmpty()){
                    Toast.makeText(ValidPasswordActivity.this, "masukkan kode validasi", Toast.LENGTH_SHORT).show();
                } else {
                    frameBuffer.setVisibility(View.VISIBLE);
                    sendValidationCode(validationNumber);
                }
            }
        });
    }

}
