/*
 * Shows a set of measurement fields from one JSON object as read-only text. newInstance stores the
 * JSON text and a title in the fragment's arguments, and onCreate reads them back into fields.
 * onCreateView then inflates the layout, looks up thirteen TextViews and fills each one from a key
 * of the parsed object. The data travels in the arguments Bundle rather than through constructor
 * parameters, because Android recreates fragments with the public no-argument constructor and
 * restores their arguments.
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

public class DimensionsFragment extends Fragment {

    private  String json;
    private String  title;

    TextView heightText,widthText,lengthText,bakHeightText,bakWidthText,bakLengthText,weightText
            ,grossWeightText,allowedLoadText,mstText,axleCountText,dabText,kjtText;

    public DimensionsFragment() {
    }

    /**
     * json is the JSON text, and title is kept.
     */
    public static DimensionsFragment newInstance(String json, String title) {
        DimensionsFragment fragment = new DimensionsFragment();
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
            // Both fields stay null when the fragment was built with the bare constructor and no
            // arguments were set.
            json = getArguments().getString("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view  = inflater.inflate(R.layout.fragment_dimensi_uji, container, false);
        heightText=view.findViewById(R.id.tinggi);
        widthText=view.findViewById(R.id.lebar);
        lengthText=view.findViewById(R.id.panjang);
        bakHeightText=view.findViewById(R.id.tinggi_bak);
        bakWidthText=view.findViewById(R.id.lebar_bak);
        bakLengthText=view.findViewById(R.id.panjang_bak);
        weightText=view.findViewById(R.id.berat);
        grossWeightText=view.findViewById(R.id.jbb);
        allowedLoadText=view.findViewById(R.id.jbi);
        mstText=view.findViewById(R.id.mst);
        axleCountText=view.findViewById(R.id.dao);
        dabText=view.findViewById(R.id.dab);
        kjtText=view.findViewById(R.id.kjt);

        JSONObject obj= null;
        // The fields are filled in order inside one try block. A key missing from the object makes
        // getString throw JSONException, so that field and every field after it keep the layout's
        // text, while the ones before it are already set. The exception is only printed.
        try {
            obj = new JSONObject(json);

            heightText.setText(obj.getString("t")+"");
            widthText.setText(obj.getString("l")+"");
            lengthText.setText(obj.getString("p")+"");
            bakHeightText.setText(obj.getString("tbak")+"");
            bakWidthText.setText(obj.getString("lbak")+"");
            bakLengthText.setText(obj.getString("pbak")+"");
            weightText.setText(obj.getString("bk")+"");
            grossWeightText.setText(obj.getString("jbb")+"");
            allowedLoadText.setText(obj.getString("jbi")+"");
            mstText.setText(obj.getString("mst")+"");
            // Two keys are joined into one line: with jumlah_dao "2" and dao "3", the text reads
            // "2 Org, 3".
            axleCountText.setText(obj.getString("jumlah_dao")+" Org, "+obj.getString("dao"));
            dabText.setText(obj.getString("dab")+"");
            kjtText.setText(obj.getString("kjt")+"");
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
