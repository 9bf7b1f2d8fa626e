/*
 * Lists the signed-in user's inspection results and opens a detail screen for the tapped one.
 * onCreate reads the session's auth values, creates an empty ujiList and calls loadDataUji, which
 * posts to the inspection endpoint. The Volley listener turns each array element into an
 * InspectionItem, appends it to the list shared with the adapter, and attaches that adapter only
 * after a successful load. Because the response arrives on the main thread after onCreate returns,
 * the adapter is already built by then. A rejected token logs the user out and sends them to the
 * login screen.
 */
package id.lanmevel.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import id.lanmevel.booking.data.AppController;
import helper.ApiConfig;
import model.InspectionItem;
import model.ItemClickListener;
import helper.SessionManager;
import ui.adapter.InspectionResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets row taps through ItemClickListener, since onCreate registers this activity on the adapter.
 */
public class DataUjiActivity extends AppCompatActivity implements ItemClickListener {
    /**
     * Backing list shared with the adapter; the response listener appends rows to it in place.
     */
    List<InspectionItem> ujiList;
    /**
     * After a load this is the last parsed row, or an empty InspectionItem when the array has no
     * elements.
     */
    InspectionItem selectedUji;

    InspectionResultAdapter adapter;

    /**
     * Scratch fields overwritten for each JSON row, so after a load they hold the last row's
     * values.
     */
    String noUji;
    String noPol;
    String tglUji;
    String tglBerlakuUji;
    String lokasiUji;
    String hasilUji;

    RecyclerView ujiRecycler;
    RelativeLayout loadingFrame;
    Toolbar toolbar;

    SessionManager session;
    /**
     * Session values whose "header" and "token" entries form the Authorization header when the
     * request is sent.
     */
    HashMap<String, String> headers;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Queues one request and returns at once; rows arrive later in the listener, so ujiList must
     * already exist when this is called.
     */
    public void loadDataUji(){
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.ujiBase + "getdatauji", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {// response
                Log.d("TAG", "Booking List GET");

                try {
                    // A bare empty array, compared without case, means there is no inspection
                    // data, so the recycler is hidden and left without an adapter.
                    if (response.equalsIgnoreCase("[]")){
                        //Jika tidak ada data uji
                        loadingFrame.setVisibility(View.INVISIBLE);
                        ujiRecycler.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Any other body must be a JSON object with a boolean "valid"; otherwise
                        // JSONException goes to the catch, which only hides the loading frame.
                        JSONObject serverResp = new JSONObject(response);
                        Boolean valid = serverResp.getBoolean("valid");
                        if (valid) {
                            Boolean error = serverResp.getBoolean("error");
                            if (!error) {//jika berhasil mendapatkan data uji

                                // Each element must be an object with all six keys; a missing key
                                // throws mid-loop, keeping the rows already added but never
                                // attaching the adapter.
                                JSONArray json_array = serverResp.getJSONArray("datauji");
                                int items = json_array.length();
                                selectedUji = new InspectionItem();

                                for (int i=0;i<items;i++){
                                    JSONObject history_item = (JSONObject) json_array.get(i);
                                    noUji = history_item.getString("nouji");
                                    noPol = history_item.getString("nopol");
                                    tglUji = history_item.getString("tgl_uji");
                                    tglBerlakuUji = history_item.getString("tgl_berlaku_uji");
                                    hasilUji = history_item.getString("txthasiluji");
                                    lokasiUji = history_item.getString("lokasiuji");

                                    // The constructor takes hasilUji third, ahead of both dates,
                                    // so the order differs from the order the keys are read.
                                    selectedUji = new InspectionItem(noUji, noPol, hasilUji, tglUji, tglBerlakuUji, lokasiUji);
                                    ujiList.add(selectedUji);

                                }

                                loadingFrame.setVisibility(View.INVISIBLE);

                                // Attached only on success, so after a server error the recycler
                                // keeps no adapter.
                                ujiRecycler.setAdapter(adapter);
                                ujiRecycler.setLayoutManager(new LinearLayoutManager( DataUjiActivity.this));
                            }
                            else {
                                // The server-side error text from "pesan" is shown in an
                                // indefinite Snackbar whose empty OK handler just lets the tap
                                // dismiss it.
                                Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                        serverResp.getString("pesan"), BaseTransientBottomBar.LENGTH_INDEFINITE)
                                        .setAction("OK", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                // Allow longer messages to wrap up to five lines
                                View snackbarView = snackbar.getView();
                                TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
                                snackbarText.setMaxLines(5);

                                snackbar.show();
                                loadingFrame.setVisibility(View.GONE);
                            }
                        }
                        else {
                            //Jika token tidak valid

                            Toast.makeText(DataUjiActivity.this, serverResp.getString("message"), Toast.LENGTH_SHORT).show();
                            // Clears the session, then opens login with CLEAR_TOP and NEW_TASK and
                            // finishes this screen so it is not left on the back stack.
                            session.logoutUser();
                            Intent i = new Intent(DataUjiActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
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
                // Volley calls this for timeouts, connection failures and non-2xx status codes.
                loadingFrame.setVisibility(View.INVISIBLE);

                Log.e("TAG", "StoreLIst Error: " + error.getMessage());

                String errorMsg = "Unknown error";

                NetworkResponse networkResponse = error.networkResponse;
                // With no response, the class is matched exactly, so only TimeoutError or
                // NoConnectionError itself replaces "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                }
                else {
                    // If the body lacks "status" or "message", the JSONException keeps "Unknown
                    // error" regardless of the status code.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // For example, a 400 whose message is "Bad plate" shows "Bad plate Check
                        // your inputs"; codes other than 404, 401, 400 and 500 keep "Unknown
                        // error".
                        if (networkResponse.statusCode == 404) {
                            errorMsg = "Resource not found";

                        } else if (networkResponse.statusCode == 401) {
                            errorMsg = message+" Please try again";

                        } else if (networkResponse.statusCode == 400) {
                            errorMsg = message+" Check your inputs";

                        } else if (networkResponse.statusCode == 500) {
                            errorMsg = message+" Something is getting wrong";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMsg);
                error.printStackTrace();

                Snackbar snackbar = Snackbar.make(coordinatorLayout,
                        errorMsg, BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                // Allow longer messages to wrap up to five lines
                View snackbarView = snackbar.getView();
                TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
                snackbarText.setMaxLines(5);

                snackbar.show();

                loadingFrame.setVisibility(View.GONE);
            }

        }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // With header "X" and token "Y" this sends "X Y"; headers must be set before the
                // request is sent.
                params.put("Authorization", headers.get("header")+ " "+headers.get("token"));

                return params;
            }


        };
        // 10 s first timeout and one retry; the multiplier of 1 doubles the retry timeout to 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,1,1f));

        AppController.getInstance().addToRequestQueue(request,"req_login");
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the inspection number is passed, so the detail screen must look the rest up itself;
        // position must index the current ujiList.
        Intent i = new Intent(this, DataUjiDetailActivity.class);
        i.putExtra("nouji", ujiList.get(position).getInspectionNumber());
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_uji);

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //init
        getSupportActionBar().setTitle("Data Uji");


        session = new SessionManager(this);

        // Read before loadDataUji, because getHeaders needs this map when the request is sent.
        headers = session.getUserDetails();

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        ujiRecycler = findViewById(R.id.recycler_history);
        loadingFrame = findViewById(R.id.frame_loading);

        // Created before the load, since the listener appends to it.
        ujiList = new ArrayList<>();
        //load inspection data upon creation
        loadDataUji();


        // Safe to build after queuing the request, because the listener cannot run until onCreate
        // has finished.
        adapter = new InspectionResultAdapter(this, ujiList);
        //set on item click listener to adapter
        adapter.setOnItemClickListener(this);

    }
}
