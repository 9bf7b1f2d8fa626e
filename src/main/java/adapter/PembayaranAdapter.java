/*
 * Binds a list of HistoryItem payments to rows inflated from custom_pembayaran and reports row
 * taps to one ItemClickListener. The adapter keeps the caller's list itself, so the owner changes
 * that list and then notifies the adapter. Each view holder looks up its six TextViews once, and
 * onBindViewHolder fills them from the item at the bound position. The listener is set after
 * construction and read at tap time, so it can be set or replaced at any moment.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.lanmevel.booking.R;

import java.util.List;

import model.HistoryItem;
import model.ItemClickListener;

/**
 * Lists the payments of DataPembayaranActivity. Clicks pass the position.
 */
public class PembayaranAdapter extends RecyclerView.Adapter<PembayaranAdapter.PembayaranViewHolder> {
    private LayoutInflater inflater;
    /**
     * The caller's own list, not a copy; getItemCount and onBindViewHolder read it at call time,
     * so rows follow whatever it holds after a notify call.
     */
    private List<HistoryItem> items;

    /**
     * Null until setOnItemClickListener is called; while it is null, taps on rows do nothing.
     */
    ItemClickListener listener;

    public PembayaranAdapter(Context context, List<HistoryItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PembayaranViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        holder.noPol.setText(item.getNoPol());
        holder.noUji.setText(item.getInspectionNumber());
        holder.lokasi.setText(item.getLocation());
        holder.tglBooked.setText(item.getBookedDate());
        // The amount is shown as stored behind a fixed prefix, so "150000" becomes "Rp. 150000";
        // no number formatting or grouping is applied.
        holder.total.setText("Rp. " + item.getTotalPayment());
        holder.statusBayar.setText(item.getPaymentStatus());
    }

    @Override
    public PembayaranViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new PembayaranViewHolder(inflater.inflate(R.layout.custom_pembayaran, parent, false));
    }

    class PembayaranViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView noPol, noUji, lokasi, tglBooked, total, statusBayar;

        public PembayaranViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, so a tap anywhere on it reaches onClick below.
            itemView.setOnClickListener(this);
            noPol = itemView.findViewById(R.id.txt_bayar_nopol);
            noUji = itemView.findViewById(R.id.txt_bayar_nouji);
            lokasi = itemView.findViewById(R.id.txt_bayar_lokasi);
            tglBooked = itemView.findViewById(R.id.txt_bayar_tglbooked);
            total = itemView.findViewById(R.id.txt_bayar_total);
            statusBayar = itemView.findViewById(R.id.txt_bayar_status);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has no
                // current position, and that value is passed on unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.listener = clickListener;
    }
}
