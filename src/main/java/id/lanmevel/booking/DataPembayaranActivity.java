/*
 * Shows the signed-in user's payment records as a list and opens a detail screen for a tapped row.
 * onCreate reads the session's auth values, creates an empty list and calls loadPembayaran, which
 * posts to the payment endpoint. The Volley listener parses each record into a HistoryItem,
 * appends it to the shared pembayaranList and attaches the adapter that wraps that same list.
 * Volley delivers the response on the main thread after onCreate returns, so the adapter exists by
 * the time the listener uses it. Tapping a row starts CheckPembayaranActivity for a result, and an
 * OK result under request code 10 rebuilds the list and loads it again.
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
import model.HistoryItem;
import model.ItemClickListener;
import helper.SessionManager;
import helper.ApiConfig;
import adapter.PembayaranAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps through ItemClickListener, because onCreate and onActivityResult register this
 * activity on each adapter they create.
 */
public class DataPembayaranActivity extends AppCompatActivity implements ItemClickListener {
    /**
     * Backing list shared with the adapter; rows are appended to it in place, and it is swapped
     * for a new list only when a returned result triggers a reload.
     */
    List<HistoryItem> pembayaranList;
    /**
     * Holds the most recently parsed row, so after a load it is the last item, or an empty
     * HistoryItem when the array had no elements.
     */
    HistoryItem selectedPembayaran;

    PembayaranAdapter adapter;

    /**
     * Scratch fields overwritten for every JSON row in loadPembayaran; after a load they hold the
     * last row's values.
     */
    String noUji;
    String noPol;
    String noVa;
    String lokAdmUji;
    String tglBooked;
    String retribusi;
    String denda;
    String adm;
    String totalBayar;
    String statusBayar;
    String dateCreate;
    String pesanPembayaran;
    String noSsrd;

    RecyclerView pembayaranRecycler;
    RelativeLayout loadingFrame;
    Toolbar toolbar;

    SessionManager session;
    /**
     * Session values from getUserDetails; the "header" and "token" entries are joined into the
     * Authorization header of each request.
     */
    HashMap<String, String> headers;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Queues one request and fills pembayaranList asynchronously; the call returns before any row
     * is added, so the list must exist before calling, while the adapter may be created right
     * after.
     */
    public void loadPembayaran(){
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.pembayaranBase + "getpembayaran", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {// response
                Log.d("TAG", "Pembayaran Bayar GET");

                try {
                    // A bare empty array, compared without case, means there are no records, so
                    // the recycler is hidden and no adapter is attached.
                    if (response.equalsIgnoreCase("[]")){
                        //Jika tidak ada data pembayaran
                        loadingFrame.setVisibility(View.INVISIBLE);
                        pembayaranRecycler.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // Any other body must be a JSON object with a boolean "valid"; a
                        // non-object body or a missing key throws JSONException, which the catch
                        // below handles.
                        JSONObject serverResp = new JSONObject(response);
                        Boolean valid = serverResp.getBoolean("valid");
                        if (valid) {
                            Boolean error = serverResp.getBoolean("error");
                            if (!error) {//jika berhasil mendapatkan data pembayaran

                                // Every element must be an object holding all keys read below; one
                                // missing key throws and ends the loop, keeping earlier rows in
                                // the list but skipping the adapter setup.
                                JSONArray json_array = serverResp.getJSONArray("data_pembayaran");
                                int items = json_array.length();
                                selectedPembayaran = new HistoryItem();

                                for (int i=0;i<items;i++){
                                    JSONObject history_item = (JSONObject) json_array.get(i);
                                    noUji = history_item.getString("nouji");
                                    noPol = history_item.getString("nopol");
                                    noVa = history_item.getString("nova");
                                    noSsrd = history_item.getString("no_ssrd1");
                                    lokAdmUji = history_item.getString("lok_admuji");
                                    tglBooked = history_item.getString("tglbooked");
                                    retribusi = history_item.getString("retribusi");
                                    denda = history_item.getString("denda");
                                    adm = history_item.getString("adm");
                                    totalBayar = history_item.getString("total_bayar");
                                    statusBayar = history_item.getString("status_bayar");
                                    dateCreate = history_item.getString("datecreate");
                                    pesanPembayaran = history_item.getString("pesan_pembayaran");

                                    // Arguments follow the HistoryItem constructor order, with
                                    // noSsrd third and tglBooked after statusBayar.
                                    selectedPembayaran = new HistoryItem(noUji, noPol, noSsrd, lokAdmUji, retribusi, denda, adm, totalBayar, statusBayar, tglBooked,dateCreate,  pesanPembayaran);
                                    pembayaranList.add(selectedPembayaran);

                                }

                                // Only the loading frame is hidden here, since the adapter is
                                // attached after both the success and the server-error branch.
                                loadingFrame.setVisibility(View.INVISIBLE);
                            }
                            else {
                                // The server reported an error, so its "pesan" text goes into an
                                // indefinite Snackbar; the OK action has an empty handler, so
                                // tapping it only dismisses the bar.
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
                                loadingFrame.setVisibility(View.INVISIBLE);
                            }

                            // Reached whenever valid is true, so after a server error the recycler
                            // still gets the adapter, showing an empty list.
                            pembayaranRecycler.setAdapter(adapter);
                            pembayaranRecycler.setLayoutManager(new LinearLayoutManager( DataPembayaranActivity.this));
                        }
                        else {
                            //Jika token tidak valid

                            Toast.makeText(DataPembayaranActivity.this, serverResp.getString("message"), Toast.LENGTH_SHORT).show();
                            // Clears the stored session before opening login; CLEAR_TOP with
                            // NEW_TASK plus finish drop this screen, so Back does not return to
                            // it.
                            session.logoutUser();
                            Intent i = new Intent(DataPembayaranActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();

                        }


                    }



                } catch (JSONException e) {
                    // A parse failure only hides the loading frame; the user sees no message.
                    e.printStackTrace();
                    loadingFrame.setVisibility(View.INVISIBLE);

                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs for transport failures and for non-2xx replies, which Volley reports here
                // rather than in onResponse.
                loadingFrame.setVisibility(View.INVISIBLE);

                Log.e("TAG", "StoreLIst Error: " + error.getMessage());

                String errorMsg = "Unknown error";

                NetworkResponse networkResponse = error.networkResponse;
                // Without a response, only an exact TimeoutError or NoConnectionError class gets
                // its own text; any other error keeps "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMsg = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMsg = "Failed to connect server";
                    }
                }
                else {
                    // The body must be JSON with both "status" and "message"; if either is
                    // missing, the JSONException leaves errorMsg at "Unknown error" even for a
                    // known status code.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only 404, 401, 400 and 500 change the text. For example, a 401 with
                        // message "Token expired" becomes "Token expired Please try again", while
                        // a 403 keeps "Unknown error".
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
                // Built each time the request is sent, from the session map; with header "X" and
                // token "Y" the value is "X Y".
                params.put("Authorization", headers.get("header")+ " "+headers.get("token"));

                return params;
            }




        };
        // Uses a 10000 ms timeout, one retry and a multiplier of 1, so the retry timeout grows to
        // 10000 + 10000 × 1 = 20000 ms, about 30 s in all before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,1,1f));

        AppController.getInstance().addToRequestQueue(request,"req_login");
    }

    @Override
    public void onItemClick(View view, int position) {
        // Copies the tapped row's fields into extras; position must be a valid index into the
        // current pembayaranList.
        Intent i = new Intent(this, CheckPembayaranActivity.class);
        i.putExtra("nopol", pembayaranList.get(position).getNoPol());
        i.putExtra("ret", pembayaranList.get(position).getRetributionFee());
        i.putExtra("adm", pembayaranList.get(position).getAdm());
        i.putExtra("denda", pembayaranList.get(position).getDenda());
        i.putExtra("total", pembayaranList.get(position).getTotalPayment());
        i.putExtra("nova", pembayaranList.get(position).getNoVa());
        i.putExtra("no_ssrd1", pembayaranList.get(position).getNoVa());
        i.putExtra("datecreate", pembayaranList.get(position).getDateCreate());
        i.putExtra("pesan_pembayaran", pembayaranList.get(position).getPesanPembayaran());

        // Request code 10 is the value onActivityResult checks before reloading.
        startActivityForResult(i, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Log.d("RESULT","GOT RESULT");

            if(requestCode == 10){
                Log.d("RESULT","GOT CODE");

                // A new list and a new adapter replace the old ones. loadPembayaran's listener
                // runs later on the main thread, so it attaches this new adapter rather than the
                // previous one.
                pembayaranList = new ArrayList<>();
                loadPembayaran();
                adapter = new PembayaranAdapter(this, pembayaranList);
                adapter.setOnItemClickListener(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_pembayaran);

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //init
        getSupportActionBar().setTitle("Data Pembayaran");


        session = new SessionManager(this);

        // Must be set before loadPembayaran, because its getHeaders reads this map when Volley
        // sends the request.
        headers = session.getUserDetails();

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        pembayaranRecycler = findViewById(R.id.recycler_pembayaran);
        loadingFrame = findViewById(R.id.frame_loading);

        // The list has to exist before loadPembayaran, because the response listener appends to
        // it.
        pembayaranList = new ArrayList<>();
        //load payment list upon creation
        loadPembayaran();


        // Creating the adapter after queuing the request is enough, because the response cannot be
        // delivered until onCreate has returned.
        adapter = new PembayaranAdapter(this, pembayaranList);
        //set on item click listener to adapter
        adapter.setOnItemClickListener(this);

    }
}
