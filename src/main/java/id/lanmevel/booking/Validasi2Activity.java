/*
 * Verifies a phone number after registration by collecting a six-character code in a hidden field
 * mirrored into six boxes, then posting it with the registration data to register/activation.
 * onCreate reads the "register" extra, binds views, registers listeners and starts a 10-second
 * countdown that keeps the SMS button disabled; when it ends, the button can post to
 * register/requestcode, and a parsed reply restarts the countdown. A successful activation hands
 * token_type and access_token to SessionManager.createLoginSession, opens MainPageActivity and
 * closes this screen. onTextChanged, onKey and onFocusChange redraw the boxes, handle backspace
 * and redirect focus exactly as in ValidPassword2Activity.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.lanmevel.booking.data.AppController;

import java.util.HashMap;
import java.util.Map;

import helper.ApiConfig;
import helper.SessionManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;

public class Validasi2Activity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    Button validateButton, smsButton;
    EditText validationEditText;
    TextView validationTextView;
    /**
     * Registration payload from the "register" extra, sent unchanged as the "data" parameter of
     * both requestCode and activateAccount.
     */
    String registerData;
    /**
     * Created and started in onCreate, restarted after each parsed resend reply, and cancelled in
     * onDestroy.
     */
    CountDownTimer resendTimer;
    private EditText pinFirstEditText;
    private EditText pinSecondEditText;
    private EditText pinThirdEditText;
    private EditText pinFourthEditText;
    private EditText pinFifthEditText;
    private EditText pinSixthEditText;
    /**
     * Holds the code that is actually sent; the six boxes above only display its characters.
     */
    private EditText pinHiddenEditText;

    /**
     * Must run after setContentView and before registerListeners and the button setup in onCreate,
     * which all dereference these fields.
     */
    private void bindViews() {
        pinFirstEditText = findViewById(R.id.pin_first_edittext);
        pinSecondEditText = findViewById(R.id.pin_second_edittext);
        pinThirdEditText = findViewById(R.id.pin_third_edittext);
        pinFourthEditText = findViewById(R.id.pin_forth_edittext);
        pinFifthEditText = findViewById(R.id.pin_fifth_edittext);
        pinSixthEditText = findViewById(R.id.pin_sixth_edittext);
        pinHiddenEditText = findViewById(R.id.pin_hidden_edittext);

        validationEditText = findViewById(R.id.edt_validasi);
        validateButton = findViewById(R.id.btn_validasi);
        validationTextView = findViewById(R.id.txt_validasi);
        smsButton = findViewById(R.id.btn_sms);
    }

    /**
     * Posts the registration data to register/requestcode with only a content-type header. Every
     * reply that parses, whether its error flag is true or false, shows the server's message,
     * disables the SMS button and restarts the countdown; a parse failure or network error leaves
     * the button enabled for another try.
     */
    private void requestCode(final String data){
        Request<String> req = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/requestcode", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Validasi Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    String msg = jObj.getString("message");

                    // The countdown restarts before the error flag is checked, so a refused
                    // request also makes the user wait another 10 seconds before the next tap.
                    resendTimer.start();
                    smsButton.setEnabled(false);

                    if (!error){
                        Toast.makeText(Validasi2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Validasi2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when "error" or "message" is missing or mistyped; the exception text
                    // is shown instead of a server message, and the button state is left as is.
                    Toast.makeText(Validasi2Activity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Validasi Error: " + error.getMessage());
                Toast.makeText(Validasi2Activity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // No Authorization header is sent here; the user has no session until activation
                // succeeds.
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);

                return params;
            }

        };

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(req, "req_login");
    }

    private void resetPinBox(EditText pinBox) {
        pinBox.setBackgroundResource(R.drawable.pin_box);
    }

    /**
     * Sets both focusable flags before requestFocus, which does nothing on a view that cannot take
     * focus; a null box is ignored.
     */
    public static void focusPinBox(EditText pinBox) {
        if (pinBox == null) return;

        pinBox.setFocusable(true);
        pinBox.setFocusableInTouchMode(true);
        pinBox.requestFocus();
    }

    private void markPinBoxActive(EditText pinBox) {
        pinBox.setBackgroundResource(R.drawable.pin_box_active);
    }

    /**
     * Only the hidden field gets the text watcher; the visible boxes get focus listeners that hand
     * focus to it, and onKey acts only on the hidden field's id.
     */
    private void registerListeners() {
        pinHiddenEditText.addTextChangedListener(this);

        pinFirstEditText.setOnFocusChangeListener(this);
        pinSecondEditText.setOnFocusChangeListener(this);
        pinThirdEditText.setOnFocusChangeListener(this);
        pinFourthEditText.setOnFocusChangeListener(this);
        pinFifthEditText.setOnFocusChangeListener(this);
        pinSixthEditText.setOnFocusChangeListener(this);

        pinFirstEditText.setOnKeyListener(this);
        pinSecondEditText.setOnKeyListener(this);
        pinThirdEditText.setOnKeyListener(this);
        pinFourthEditText.setOnKeyListener(this);
        pinFifthEditText.setOnKeyListener(this);
        pinSixthEditText.setOnKeyListener(this);
        pinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * Posts the registration data as "data" and the entered code as "no_validasi" to
     * register/activation. On a false error flag the returned tokens are stored and the user moves
     * to MainPageActivity; otherwise the server's message is shown and the user stays on this
     * screen to retry.
     */
    private void activateAccount(final String data, final String validationNumber){
        Request<String> req = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/activation", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Validasi Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    String msg = jObj.getString("message");

                    if (!error){
                        // token_type and access_token are read as arguments before
                        // createLoginSession runs, so if either is missing getString throws first,
                        // nothing is stored, no navigation happens and the catch shows the
                        // exception text.
                        new SessionManager(Validasi2Activity.this).createLoginSession(
                                jObj.getString("token_type"), jObj.getString("access_token"));
                        Intent intent = new Intent(Validasi2Activity.this, MainPageActivity.class);
                        startActivity(intent);
                        // finish removes this screen so back from MainPageActivity does not return
                        // to code entry; the toast after it still uses this activity as context.
                        finish();

                        Toast.makeText(Validasi2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(Validasi2Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Validasi2Activity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Validasi Error: " + error.getMessage());
                Toast.makeText(Validasi2Activity.this,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                params.put("no_validasi", validationNumber);

                return params;
            }

        };

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        // First attempt times out after 10000 ms with one retry allowed; with multiplier 1.0
        // Volley doubles the timeout to 20000 ms for that retry.
        AppController.getInstance().addToRequestQueue(req, "req_login");
    }

    /**
     * Uses the box's window token, which belongs to the whole window; onTextChanged calls this
     * when the sixth character arrives.
     */
    public void hideKeyboard(EditText pinBox) {
        if (pinBox == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(pinBox.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called right after focusPinBox moves focus to the hidden field, so the keyboard opens for
     * the view that now has focus.
     */
    public void showKeyboard(EditText pinBox) {
        if (pinBox == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(pinBox, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels the countdown so onTick and onFinish stop writing to smsButton after the activity is
     * gone; resendTimer is assigned in onCreate, so this relies on onCreate having got that far.
     */
    @Override
    protected void onDestroy() {
        resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi2);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Validasi No Telepon");

        // The Intent must carry extras; a null bundle makes b.getString throw, and a missing
        // "register" key leaves registerData null.
        Bundle b = getIntent().getExtras();
        registerData = b.getString("register");

        bindViews();
        registerListeners();

        // Disabled before the countdown starts, so a new code can be requested only after onFinish
        // re-enables the button.
        smsButton.setEnabled(false);

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String validationNumber = pinHiddenEditText.getText().toString();
                // Only an empty field is refused; a partial code such as "123" is still posted.
                if (validationNumber.isEmpty()){
                    Toast.makeText(Validasi2Activity.this, "masukkan kode validasi", Toast.LENGTH_SHORT).show();
                } else {
                    activateAccount(registerData, validationNumber);
                }
            }
        });

        // Keeps the SMS button disabled while counting down
        resendTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down. For example, 8400 ms left shows "Harap Tunggu... 8
                // detik".
                smsButton.setText("Harap Tunggu... " + millisUntilFinished / 1000 + " detik");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label; a parsed resend reply disables it
                // again and restarts this timer.
                smsButton.setEnabled(true);
                smsButton.setText("Kirim SMS");
            }
        };

        // Started right away, so the first SMS request is blocked for the first 10 seconds on this
        // screen.
        resendTimer.start();

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same registerData each time; the button stays enabled until a reply
                // parses, so it is disabled only after the server answers.
                requestCode(registerData);
            }
        });

    }

    // Focusing any visible box moves input to the hidden field
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only on gaining focus; losing focus, and any other view id, falls through to break
        // without effect.
        switch (v.getId()) {
            case R.id.pin_first_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            case R.id.pin_second_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            case R.id.pin_third_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            case R.id.pin_forth_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            case R.id.pin_fifth_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            case R.id.pin_sixth_edittext: {
                if (hasFocus) {
                    focusPinBox(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    // Backspace on the hidden field clears the last filled box and drops its last character
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of delete on the hidden field is handled; every other key returns
        // false, so the field inserts digits normally and onTextChanged draws them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pin_hidden_edittext) {
                if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                    // Clears the box holding the last character. Example: with "12345" the fifth
                    // box is emptied, then the field becomes "1234", so onTextChanged highlights
                    // the fifth box and rewrites the fourth with 4.
                    if (pinHiddenEditText.getText().length() == 6) pinSixthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 5) pinFifthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 4) pinFourthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 3) pinThirdEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 2) pinSecondEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 1) pinFirstEditText.setText("");

                    if (pinHiddenEditText.length() > 0) {
                        // The trim fires onTextChanged; the posted runnable then puts the cursor
                        // at the end after this event finishes, so the next digit is appended.
                        pinHiddenEditText.setText(pinHiddenEditText.getText().subSequence(0, pinHiddenEditText.length() - 1));

                        pinHiddenEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                pinHiddenEditText.setSelection(pinHiddenEditText.getText().toString().length());
                            }
                        });
                    }
                    // Returning true consumes the delete, so the field does not also remove a
                    // character on its own; on an empty field the key is consumed with no change.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen; the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Mirrors the hidden field's text into the six visible boxes
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after every change to the hidden field, including onKey's trims; all six
        // backgrounds are reset before the box that takes the next character is highlighted.
        resetPinBox(pinFirstEditText);
        resetPinBox(pinSecondEditText);
        resetPinBox(pinThirdEditText);
        resetPinBox(pinFourthEditText);
        resetPinBox(pinFifthEditText);
        resetPinBox(pinSixthEditText);

        if (s.length() == 0) {
            markPinBoxActive(pinFirstEditText);
            pinFirstEditText.setText("");
        } else if (s.length() == 1) {
            markPinBoxActive(pinSecondEditText);
            pinFirstEditText.setText(s.charAt(0) + "");
            pinSecondEditText.setText("");
            pinThirdEditText.setText("");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 2) {
            // Only the newest character is written; boxes to its left keep text set by earlier
            // calls, and boxes to its right are cleared.
            markPinBoxActive(pinThirdEditText);
            pinSecondEditText.setText(s.charAt(1) + "");
            pinThirdEditText.setText("");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 3) {
            markPinBoxActive(pinFourthEditText);
            pinThirdEditText.setText(s.charAt(2) + "");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 4) {
            markPinBoxActive(pinFifthEditText);
            pinFourthEditText.setText(s.charAt(3) + "");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 5) {
            markPinBoxActive(pinSixthEditText);
            pinFifthEditText.setText(s.charAt(4) + "");
            pinSixthEditText.setText("");
        } else if (s.length() == 6) {
            // At six characters no box is highlighted and the keyboard closes; longer text matches
            // no branch, so all boxes stay plain and keep their text.
            resetPinBox(pinSixthEditText);
            pinSixthEditText.setText(s.charAt(5) + "");

            hideKeyboard(pinSixthEditText);
        }
    }
}
