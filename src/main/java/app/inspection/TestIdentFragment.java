/*
 * Displays identification fields for one record taken from a JSON object. newInstance puts the
 * JSON text and a title into the arguments Bundle, and onCreate copies them into fields.
 * onCreateView inflates the layout, binds ten TextViews and sets each one from its matching key in
 * the parsed object. Passing the data through arguments lets it survive the framework recreating
 * the fragment with the empty constructor.
 */
package app.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import id.lanmevel.booking.R;

public class TestIdentFragment extends Fragment {

    private  String json;
    private String  title;

    TextView nameText,testNumberText,plateText,addressText,bookNumberText,typeText,chassisText,engineText
            ,validUntilText,testStatusText;


    public TestIdentFragment() {
    }

    /**
     * json is the JSON text, and title is kept.
     */
    public static TestIdentFragment newInstance(String json, String title) {
        TestIdentFragment fragment = new TestIdentFragment();
        Bundle args = new Bundle();
        args.putString("param1", json);
        args.putString("param2", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both fields stay null when no arguments were set.
            json = getArguments().getString("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view  = inflater.inflate(R.layout.fragment_ident_uji, container, false);
        nameText=view.findViewById(R.id.nama);
        testNumberText=view.findViewById(R.id.nouji);
        plateText=view.findViewById(R.id.nopol);
        addressText=view.findViewById(R.id.alamat);
        bookNumberText=view.findViewById(R.id.no_buku);
        typeText=view.findViewById(R.id.jenis);
        chassisText=view.findViewById(R.id.chasis);
        engineText=view.findViewById(R.id.mesin);
        validUntilText=view.findViewById(R.id.masa_uji);
        testStatusText=view.findViewById(R.id.sts_uji);

        JSONObject obj= null;
        // Keys are read one at a time in this try block. getString throws JSONException for a
        // missing key, which stops the filling at that point and leaves the remaining views with
        // their layout text. The order of these lines therefore decides which fields still get a
        // value.
        try {
            obj = new JSONObject(json);

            nameText.setText(obj.getString("nama")+"");
            addressText.setText(obj.getString("alamat")+"");
            testNumberText.setText(obj.getString("nouji")+"");
            plateText.setText(obj.getString("nopol")+"");
            bookNumberText.setText(obj.getString("nobuku")+"");
            typeText.setText(obj.getString("subjen")+"");
            chassisText.setText(obj.getString("chasis")+"");
            engineText.setText(obj.getString("mesin")+"");
            validUntilText.setText(obj.getString("tgl_berlaku_uji")+"");
            // getString turns non-string JSON values, such as numbers, into their text form, so a
            // numeric statusuji still displays.
            testStatusText.setText(obj.getString("statusuji"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
