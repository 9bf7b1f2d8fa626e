/*
 * Shows a vehicle's identification details from a positional string array, plus two optional
 * sections switched on by flag entries in the same array. newInstance stores the array and a title
 * in the arguments Bundle, onCreate reads them back, and onCreateView binds the views and copies
 * the entries by index. Entries 14 and 16 are flags that decide whether the registration rows and
 * the renewal card are shown. Entry 15 holds JSON text that is parsed only when its flag is set.
 */
package app.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import id.lanmevel.booking.R;

public class VehicleIdentFragment extends Fragment {

    TextView testNumberText,ownerText,addressText,vehicleTypeText,plateText,novaText,chassisText,testLocationText,engineText
            ,testStatusText,validUntilText,bookNumberText,grossWeightText,stnkValidText,taxStatusText,renewalText;
    TableRow stnkRow,taxRow;
    RelativeLayout renewalCard;

    private String [] args;
    private String title;

    public VehicleIdentFragment() {
    }

    /**
     * values must have at least 18 entries. Index 9 is not read here.
     */
    public static VehicleIdentFragment newInstance(String[] values, String title) {
        VehicleIdentFragment fragment = new VehicleIdentFragment();
        Bundle args = new Bundle();
        args.putStringArray("param1", values);
        args.putString("param2", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each index below is tied to one view, so a caller must build the array in exactly
            // that order.
            args = getArguments().getStringArray("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view  = inflater.inflate(R.layout.fragment_main_ident, container, false);
        ownerText=view.findViewById(R.id.txt_pemilik);
        addressText=view.findViewById(R.id.txt_alamat);
        testNumberText=view.findViewById(R.id.txt_nouji);
        plateText=view.findViewById(R.id.txt_nopol);
        novaText=view.findViewById(R.id.txt_nova);
        bookNumberText=view.findViewById(R.id.txt_buku);
        vehicleTypeText=view.findViewById(R.id.txt_jenis_kend);
        chassisText=view.findViewById(R.id.txt_nochasis);
        engineText=view.findViewById(R.id.txt_nomesin);
        validUntilText=view.findViewById(R.id.txt_masa_berlaku_uji);
        testLocationText=view.findViewById(R.id.txt_lokasi_uji);
        testStatusText=view.findViewById(R.id.txt_status_uji);
        grossWeightText=view.findViewById(R.id.txt_jbb);
        stnkRow=view.findViewById(R.id.row_stnk);
        taxRow=view.findViewById(R.id.row_stspajak);
        stnkValidText=view.findViewById(R.id.txt_masa_stnk);
        taxStatusText=view.findViewById(R.id.txt_sts_pajak);
        renewalCard=view.findViewById(R.id.card_peremajaan);
        renewalText=view.findViewById(R.id.txt_peremajaan);

        testNumberText.setText(args[0]);
        plateText.setText(args[1]);
        novaText.setText(args[2]);
        ownerText.setText(args[3]);
        addressText.setText(args[4]);
        vehicleTypeText.setText(args[5]);
        chassisText.setText(args[6]);
        engineText.setText(args[7]);
        testLocationText.setText(args[8]);
        // Index 9 is skipped, so indexes 10 to 13 feed the validity, status, book number and gross
        // weight views.
        validUntilText.setText(args[10]);
        testStatusText.setText(args[11]);
        bookNumberText.setText(args[12]);
        grossWeightText.setText(args[13]);

        // Only the text "1", in any case, counts as on. Any other value, such as "0" or "yes",
        // takes the else branch and hides both rows.
        if(args[14].equalsIgnoreCase("1")){
            stnkRow.setVisibility(View.VISIBLE);
            taxRow.setVisibility(View.VISIBLE);
            JSONObject obj= null;
            try {
                // The JSON in index 15 is parsed only here. If it is malformed or lacks a key, the
                // rows stay visible but the text views keep the layout's text, and the error is
                // only printed.
                obj = new JSONObject(args[15]);
                stnkValidText.setText(obj.getString("stnk_samsat"));
                taxStatusText.setText(obj.getString("status_samsat"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            stnkRow.setVisibility(View.GONE);
            taxRow.setVisibility(View.GONE);
            stnkValidText.setText("-");
            taxStatusText.setText("-");
        }

        if(args[16].equalsIgnoreCase("1")){
            renewalCard.setVisibility(View.VISIBLE);
            renewalText.setVisibility(View.VISIBLE);
            // Index 17 is shown only when index 16 is "1". The else branch still writes it to the
            // hidden view, so the array must reach index 17 in both cases.
            renewalText.setText(args[17]);
        }else{
            renewalCard.setVisibility(View.GONE);
            renewalText.setVisibility(View.GONE);
            renewalText.setText(args[17]);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
