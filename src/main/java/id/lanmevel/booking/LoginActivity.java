/*
 * Entry screen. If a session already exists, it forwards to MainPageActivity at once; otherwise it
 * shows three introduction slides with a page indicator, a phone and password form, and links to
 * password reset and registration. The sign-in button checks that both fields are non-empty, shows
 * a loading frame and posts them to the login endpoint. A reply with error false stores the token
 * type and access token through SessionManager and opens the main page. Error replies and network
 * failures hide the frame and show the message.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lanmevel.booking.data.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ApiConfig;
import helper.SessionManager;
import me.relex.circleindicator.CircleIndicator;
import model.IntroItem;
import ui.adapter.IntroductionPagerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: the introduction slides above the sign-in form. A signed-in user goes straight to the
 * main page.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Read only when the sign-in button is tapped.
     */
    EditText phoneInput, passwordInput;
    RelativeLayout frameBuffer;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Checked before setContentView, so a signed-in user never sees this layout; the return
        // stops the rest of onCreate from running on the finishing activity.
        if (session.isLoggedIn()) {
            startActivity(new Intent(this, MainPageActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        setSupportActionBar(findViewById(R.id.appbar));

        List<IntroItem> slides = new ArrayList<>();
        slides.add(new IntroItem(R.drawable.intro_1, "Booking uji kendaraan dari ponsel Anda"));
        slides.add(new IntroItem(R.drawable.intro_2, "Pilih lokasi dan tanggal uji yang tersedia"));
        slides.add(new IntroItem(R.drawable.intro_3, "Lihat riwayat booking, pembayaran dan hasil uji"));
        ViewPager pager = findViewById(R.id.pager_intro);
        pager.setAdapter(new IntroductionPagerAdapter(this, slides));
        ((CircleIndicator) findViewById(R.id.indicator)).setViewPager(pager);

        phoneInput = findViewById(R.id.edt_telp);
        passwordInput = findViewById(R.id.edt_password);
        frameBuffer = findViewById(R.id.frame_buffer);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Only emptiness is checked, so a value such as " " passes and is sent as typed.
                if (phoneNum.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "masukkan no telepon dan password", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the request and hidden in both callbacks, so every outcome
                    // clears it.
                    frameBuffer.setVisibility(View.VISIBLE);
                    login(phoneNum, password);
                }
            }
        });
        findViewById(R.id.btn_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login(final String phoneNum, final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConfig.registerUrl + "login", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Login Response: " + response);
                frameBuffer.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // Other screens join these two values into their Authorization header, for
                        // example "Bearer" and "abc123" become "Bearer abc123".
                        session.createLoginSession(jObj.getString("token_type"), jObj.getString("access_token"));
                        startActivity(new Intent(LoginActivity.this, MainPageActivity.class));
                        // Finishing keeps the sign-in screen out of the back stack, so Back from
                        // the main page does not return here.
                        finish();
                    } else {
                        // With error true, the server's message is shown and the form stays filled
                        // for another try.
                        Toast.makeText(LoginActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks these keys is only logged; the frame is
                    // already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Login Error: " + error.getMessage());
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                frameBuffer.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent form-encoded in the POST body as the fields no_telp and password.
                params.put("no_telp", phoneNum);
                params.put("password", password);
                return params;
            }
        };

        // The timeout is 10 seconds with one retry at the same timeout, so a failure can take
        // about 20 seconds to appear.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }
}
