package app.inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import id.lanmevel.booking.R;

/**
 * Shows a fee breakdown passed in as a string array.
 */
public class PaymentFragment extends Fragment {

    private String [] args;
    private String title;

    TextView retribusiText,dendaText,admBankText,totalText;

    public PaymentFragment() {
    }

    /**
     * values must hold at least four amounts, in order: retribusi, denda, bank fee, total. title
     * is kept as the title.
     */
    public static PaymentFragment newInstance(String[] values, String title) {
        PaymentFragment fragment = new PaymentFragment();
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
            args = getArguments().getStringArray("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view  = inflater.inflate(R.layout.fragment_bayar_ident, container, false);
        retribusiText=view.findViewById(R.id.txt_retribusi);
        dendaText=view.findViewById(R.id.txt_biaya_denda);
        totalText=view.findViewById(R.id.txt_total_biaya);
        admBankText=view.findViewById(R.id.txt_adm_bank);


        // Each amount gets a "Rp. " prefix, so "15000" shows as "Rp. 15000".
        retribusiText.setText("Rp. "+args[0]);
        dendaText.setText("Rp. "+args[1]);
        admBankText.setText("Rp. "+args[2]);
        totalText.setText("Rp. "+args[3]);
        // Hide the bank fee's row when the bank fee is zero.
        if(args[2].equalsIgnoreCase("0")){
            // This is a plain text match, so "0" hides the row but "0.00" or " 0" leave it
            // shown.
            ((View) admBankText.getParent()).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
