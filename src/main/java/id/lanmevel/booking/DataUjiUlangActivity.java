/*
 * Lists the repair notes for one failed inspection. onCreate reads nouji, nopol and tgl_uji from
 * the intent and calls loadRepairList, which POSTs them as form fields to getdataulang with the
 * session's Authorization header. When a reply has valid true and no error, each element of its
 * "datauji" array becomes one text row in repairListView, showing that element's "note_repair"
 * value. valid false logs the user out and returns to LoginActivity, and an error flag or a failed
 * request shows an indefinite snackbar.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;

import id.lanmevel.booking.data.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ApiConfig;
import model.InspectionItem;
import helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUjiUlangActivity extends AppCompatActivity {

    Toolbar toolbar;
    SessionManager sessionManager;
    HashMap<String,String> userDetails;
    /**
     * Copied from the launching intent and sent unchanged as the POST form fields.
     */
    String inspectionNo,policeNumber, inspectionDate;
    RelativeLayout loadingFrame;
    ListView repairListView;
    List<InspectionItem> repairItems;
    InspectionItem repairData;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_uji_ulang);

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Kerusakan Kendaraan");

        sessionManager=new SessionManager(this);
        userDetails = sessionManager.getUserDetails();

        Bundle b = getIntent().getExtras();

        // These keys match the extras that DataUjiDetailActivity puts on the intent when its
        // result button is tapped.
        inspectionNo = b.getString("nouji");
        policeNumber = b.getString("nopol");
        inspectionDate = b.getString("tgl_uji");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        repairListView = findViewById(R.id.recycler_dataulang);
        loadingFrame =findViewById(R.id.frame_loading);

        repairItems = new ArrayList<InspectionItem>();
        loadRepairList();
    }

    public void loadRepairList()
    {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConfig.baseUrl+"getdataulang", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Data Ulang GET" );

                try {
                    // A body of exactly "[]" hides both the overlay and the list, so the screen
                    // stays empty.
                    if(response.equalsIgnoreCase("[]"))
                    {
                        loadingFrame.setVisibility(View.INVISIBLE);
                        repairListView.setVisibility(View.INVISIBLE);

                    }else{

                        JSONObject getJson = new JSONObject(response);
                        // Both flags must be present. A missing one throws JSONException, and the
                        // catch hides only the overlay.
                        Boolean valid = getJson.getBoolean("valid");
                        Boolean error = getJson.getBoolean("error");

                        if(valid){
                            if(!error) {
                                JSONArray ujiArray = getJson.getJSONArray("datauji");
                                int arrayCount = ujiArray.length();
                                repairData = new InspectionItem();
                                // The array has one slot per element, filled in the same order.
                                // For two elements whose note_repair values are "A" and "B", the
                                // list shows two rows, "A" then "B". An empty array gives a
                                // zero-length array and an empty list.
                                String[] notes = new String[arrayCount];
                                for (int i = 0; i < arrayCount; i++) {
                                   // Each element must hold a note_repair key. A missing key
                                   // throws JSONException before any adapter is set, so no rows
                                   // are shown.
                                   notes[i] = ((JSONObject)ujiArray.get(i)).getString("note_repair");
                                }
                                // simple_list_item_1 with text1 shows each note as one plain text
                                // row.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DataUjiUlangActivity.this,
                                        android.R.layout.simple_list_item_1, android.R.id.text1,notes);

                                // The overlay is hidden only after all notes are read, so a
                                // failure above leaves hiding it to the catch.
                                loadingFrame.setVisibility(View.INVISIBLE);
                                repairListView.setAdapter(adapter);

                                Log.d("DATA ::",repairItems.toString());

                            }else{
                                // The server's explanation of an error comes in "pesan", whereas
                                // the logout branch reads "message".
                                String eror = getJson.getString("pesan");
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, eror, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });

                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(5);
                                snackbar.show();

                                loadingFrame.setVisibility(View.GONE);
                            }

                        }else {
                            // valid false clears the stored session, opens LoginActivity with
                            // CLEAR_TOP and NEW_TASK, and finishes this screen so back cannot
                            // return to it.
                            String msglogout=getJson.getString("message");
                            Toast.makeText(DataUjiUlangActivity.this, msglogout, Toast.LENGTH_SHORT).show();
                            sessionManager.logoutUser();
                            Intent intent=new Intent(DataUjiUlangActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingFrame.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFrame.setVisibility(View.INVISIBLE);
                Log.e("TAG", "StoreLIst Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                String errorMsg = "Unknown error";
                // With no HTTP reply, the exact error class, compared with getClass().equals,
                // chooses between the timeout and connection texts; any other class keeps "Unknown
                // error".
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                } else {
                    // The body must be JSON holding "status" and "message". Otherwise the code
                    // mapping is skipped and "Unknown error" remains, whatever the status code.
                    String result = new String(response.data);
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // For example, a 500 whose message is "Failed" becomes "Failed Something
                        // is getting wrong". Codes other than these four keep "Unknown error".
                        if (response.statusCode == 404) {
                            errorMsg = "Resource not found";
                        } else if (response.statusCode == 401) {
                            errorMsg = message+" Please try again";
                        } else if (response.statusCode == 400) {
                            errorMsg = message+" Check your inputs";
                        } else if (response.statusCode == 500) {
                            errorMsg = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
                snackbar.show();

                loadingFrame.setVisibility(View.GONE);

            }

        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                // Built the same way as on the detail screen: the stored header value, a space,
                // then the token.
                headers.put("Authorization", userDetails.get("header") +" "+userDetails.get("token"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nouji", inspectionNo);
                params.put("nopol", policeNumber);
                params.put("tgl_uji", inspectionDate);

                return params;
            }
        };

        // The first timeout is 10000 ms with one retry. Volley adds timeout times multiplier, so
        // the retry gets 10000 + 10000 × 1.0 = 20000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }
}
