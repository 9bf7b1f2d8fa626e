/*
 * Displays test readings and signer details held in a JSON object. The JSON text and a title
 * travel through the fragment's arguments from newInstance to onCreate. onCreateView inflates the
 * layout, binds ten TextViews, parses the text and copies one key into each view. A parsing
 * problem is only printed, and the view is returned with whatever fields were set before it.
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

public class TestResultFragment extends Fragment {

    private  String json;
    private String  title;

    TextView asapText,coText,kemText,hcText,leftLampText,rightLampText,lightIntensityText,signerNameText,signerNipText,signerRegText;

    public TestResultFragment() {
    }

    /**
     * The data goes into the arguments Bundle so the values are restored when the framework
     * recreates the fragment.
     */
    public static TestResultFragment newInstance(String json, String title) {
        TestResultFragment fragment = new TestResultFragment();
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
            json = getArguments().getString("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view  = inflater.inflate(R.layout.fragment_hasiluji, container, false);
        asapText=view.findViewById(R.id.asap);
        coText=view.findViewById(R.id.co);
        kemText=view.findViewById(R.id.kem);
        hcText=view.findViewById(R.id.hc);
        lightIntensityText=view.findViewById(R.id.kuat_cahaya);
        rightLampText=view.findViewById(R.id.lmpkanan);
        leftLampText=view.findViewById(R.id.lmpkiri);
        signerRegText=view.findViewById(R.id.reg_pengesah);
        signerNameText=view.findViewById(R.id.nama_pengesah);
        signerNipText=view.findViewById(R.id.nip_pengesah);

        JSONObject obj= null;
        try {
            // If the string is malformed, this constructor throws JSONException before any view is
            // set, so all ten views keep their layout text. A missing key instead stops the
            // filling partway, after the views set above it.
            obj = new JSONObject(json);

            asapText.setText(obj.getString("asap"));
            coText.setText(obj.getString("co"));
            kemText.setText(obj.getString("gayarem"));
            hcText.setText(obj.getString("hc"));
            lightIntensityText.setText(obj.getString("kuatcahaya"));
            leftLampText.setText(obj.getString("lmpkiri"));
            rightLampText.setText(obj.getString("lmpkanan"));
            // The signer fields are set here in a different order from their lookups above. Only
            // the order of these setText calls decides which of them survive a missing key.
            signerNipText.setText(obj.getString("nip_ptd"));
            signerNameText.setText(obj.getString("nama_ptd"));
            signerRegText.setText(obj.getString("nrk_ptd"));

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
