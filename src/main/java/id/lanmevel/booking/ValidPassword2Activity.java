/*
 * Collects a six-character reset code through one hidden input field whose text is mirrored into
 * six display boxes, then posts it to the reset-password validation endpoint. onCreate reads the
 * token and header extras, binds the views and registers this activity as text watcher, focus
 * listener and key listener. From then on typing lands in the hidden field, onTextChanged redraws
 * the boxes from its length, and onKey turns backspace into a one-character trim of that field.
 * The validate button sends the hidden text through requestValidation, which keeps the frameBuffer
 * overlay up until a reply or error arrives; on success the same token and header go on to
 * ResetPasswordActivity and this screen closes.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ValidPassword2Activity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    private Button validateButton;
    /**
     * Read from the launching Intent in onCreate; joined as header + " " + token into the
     * Authorization value and passed unchanged to ResetPasswordActivity on success.
     */
    String token, header;
    /**
     * Overlay made VISIBLE just before a request is queued; both the response and the error
     * callback set it back to GONE.
     */
    RelativeLayout frameBuffer;
    private EditText pinFirstEditText;
    private EditText pinSecondEditText;
    private EditText pinThirdEditText;
    private EditText pinFourthEditText;
    private EditText pinFifthEditText;
    private EditText pinSixthEditText;
    /**
     * Holds the code actually entered and sent; the six visible boxes only display its characters
     * and pass focus back to it.
     */
    private EditText pinHiddenEditText;

    /**
     * Must run after setContentView and before registerListeners, because every listener and
     * callback below dereferences these fields.
     */
    private void bindViews() {
        pinFirstEditText = findViewById(R.id.pin_first_edittext);
        pinSecondEditText = findViewById(R.id.pin_second_edittext);
        pinThirdEditText = findViewById(R.id.pin_third_edittext);
        pinFourthEditText = findViewById(R.id.pin_forth_edittext);
        pinFifthEditText = findViewById(R.id.pin_fifth_edittext);
        pinSixthEditText = findViewById(R.id.pin_sixth_edittext);
        pinHiddenEditText = findViewById(R.id.pin_hidden_edittext);
        validateButton = findViewById(R.id.btn_validasi);
        frameBuffer = findViewById(R.id.frame_buffer);
    }

    /**
     * Restores the idle drawable; onTextChanged calls it on all six boxes before highlighting at
     * most one.
     */
    private void resetPinBox(EditText pinBox) {
        pinBox.setBackgroundResource(R.drawable.pin_box);
    }

    /**
     * Sets both focusable flags before requestFocus, because requestFocus does nothing on a view
     * that cannot take focus; a null box is ignored.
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
     * Only the hidden field gets the text watcher, so onTextChanged always sees the whole code;
     * the visible boxes also get key listeners, but onKey acts only on the hidden field's id and
     * returns false for the rest.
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
     * Builds a form-encoded POST to register/validresetpass with the code as "code" and the
     * Authorization header, then queues it; Volley calls the listeners back on the main thread, so
     * they may touch views directly.
     */
    private void requestValidation(final String validationNumber){
        Request<String> req = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl + "register/validresetpass", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Validasi Response: " + response.toString());

                try {
                    // Hiding the overlay first clears it whichever branch follows, including a
                    // parse failure.
                    frameBuffer.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response);

                    // getBoolean and getString throw JSONException when the key is missing or of
                    // the wrong type; the catch then only logs and hides the overlay, with no
                    // message to the user.
                    boolean error = jObj.getBoolean("error");
                    String msg = jObj.getString("message");

                    if (!error){
                        Intent intent = new Intent(ValidPassword2Activity.this, ResetPasswordActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("header", header);
                        startActivity(intent);
                        // finish removes this screen, so going back from ResetPasswordActivity
                        // does not return to code entry.
                        finish();
                    }else{
                        Toast.makeText(ValidPassword2Activity.this, msg, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(ValidPassword2Activity.this,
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
                // Example: header "Bearer" and token "abc" give "Bearer abc"; a missing extra is
                // concatenated as the text "null".
                headers.put("Authorization", header+" "+token);

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The hidden field's text is sent as is, whatever its length.
                params.put("code", validationNumber);

                return params;
            }

        };

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        // The policy above gives the first attempt 10000 ms and allows one retry; Volley grows the
        // timeout by itself times the 1.0 multiplier, so the retry may wait 20000 ms.
        AppController.getInstance().addToRequestQueue(req, "req_login");
    }

    /**
     * Uses the given box's window token, which belongs to the whole window; onTextChanged calls
     * this once the sixth character arrives.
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

    /**
     * Expects the launching Intent to carry extras; if getExtras returns null, b.getString throws
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valid_password2);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Validasi Reset Password");

        Bundle b = getIntent().getExtras();
        token = b.getString("token");
        header = b.getString("header");

        bindViews();
        // Listeners are registered only after bindViews has filled the fields they reference.
        registerListeners();

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String validationNumber = pinHiddenEditText.getText().toString();
                // Only an empty field is rejected; a partial code such as "123" is still sent.
                if (validationNumber.isEmpty()){
                    Toast.makeText(ValidPassword2Activity.this, "masukkan kode validasi", Toast.LENGTH_SHORT).show();
                } else {
                    // The overlay is shown before queuing, so it covers the screen until one of
                    // the request callbacks hides it.
                    frameBuffer.setVisibility(View.VISIBLE);
                    requestValidation(validationNumber);
                }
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
                    // Clears the box holding the last character. Example: with "1234" the fourth
                    // box is emptied, then the field becomes "123", which makes onTextChanged
                    // highlight the fourth box and rewrite the third with 3.
                    if (pinHiddenEditText.getText().length() == 6) pinSixthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 5) pinFifthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 4) pinFourthEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 3) pinThirdEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 2) pinSecondEditText.setText("");
                    else if (pinHiddenEditText.getText().length() == 1) pinFirstEditText.setText("");

                    if (pinHiddenEditText.length() > 0) {
                        // Setting the trimmed text fires onTextChanged again; the posted runnable
                        // then puts the cursor at the end after this event finishes, so the next
                        // digit is appended.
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

        // The toolbar's up arrow closes the screen; the item is still handed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Mirrors the hidden field's text into the six visible boxes
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after every change to the hidden field, including the trims made by onKey; all six
        // backgrounds are reset first, then the box that takes the next character is highlighted.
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
            // Example: with "7" the first box shows 7, the second is highlighted, and the boxes to
            // its right are cleared.
            markPinBoxActive(pinSecondEditText);
            pinFirstEditText.setText(s.charAt(0) + "");
            pinSecondEditText.setText("");
            pinThirdEditText.setText("");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 2) {
            // From here on only the newest character is written; boxes to its left keep the text
            // set by earlier calls, and boxes to its right are cleared.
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
