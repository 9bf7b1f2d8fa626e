/*
 * Binds booking-history rows to a RecyclerView. Each bind sets the texts, which table rows are
 * visible and the status colours from the item's retribution flag, fee and payment status. A final
 * check for the retribusi_nol payment status overrides the earlier visibility and colour choices.
 * Clicks on a row go to an optional ItemClickListener together with the row's adapter position.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.lanmevel.booking.R;

import java.util.List;

import model.HistoryItem;
import model.ItemClickListener;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.HistoryViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Package-private so the inner view holder can read it when a row is clicked. It stays null
     * until setOnItemClickListener is called.
     */
    ItemClickListener listener;
    List<HistoryItem> items;

    public BookingHistoryAdapter(Context context, List<HistoryItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        String location = item.getLocation();
        String statusPayment = item.getPaymentStatus();
        String statusInspection = item.getInspectionStatus();
        String reference = item.getReferenceNumber();

        // An empty reference number is shown as a dash. The check is case-insensitive, but only
        // the empty string matches.
        if(reference.equalsIgnoreCase("")) {
            reference = "-";
        }

        int color = R.color.colorRed;
        // Flag 1 with a fee other than 0 shows the reference and payment-date rows, hides the
        // total, and uses the accent colour. Any other combination does the reverse and uses red.
        // Both branches set every row, so a recycled holder keeps nothing from its previous item.
        if(item.getRetributionFlag().equalsIgnoreCase("1")
                && !item.getRetributionFee().equalsIgnoreCase("0")) {
            holder.referenceRow.setVisibility(View.VISIBLE);
            holder.paymentDateRow.setVisibility(View.VISIBLE);
            holder.totalPaymentRow.setVisibility(View.GONE);
            holder.paymentStatus.setTextColor(context.getResources().getColor(R.color.colorAccent));
            color = R.color.colorAccent;
        } else {
            holder.referenceRow.setVisibility(View.GONE);
            holder.paymentDateRow.setVisibility(View.GONE);
            holder.totalPaymentRow.setVisibility(View.VISIBLE);
            holder.paymentStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        // The inspection status text and the side frame take the colour chosen above, red unless
        // the first branch switched it to accent.
        holder.inspectionStatus.setTextColor(context.getResources().getColor(color));
        holder.sideFrame.setBackgroundResource(color);

        // Appending an empty string turns any value into a String for setText. A null value
        // appears as the text null.
        holder.inspectionNumber.setText(item.getInspectionNumber()+"");
        holder.location.setText(location+"");
        holder.bookedDate.setText(item.getBookedDate()+"");
        holder.paymentStatus.setText(statusPayment);
        // Made visible on every bind because a recycled holder may still have it hidden from an
        // earlier retribusi_nol item.
        holder.paymentStatus.setVisibility(View.VISIBLE);
        holder.inspectionStatus.setText(statusInspection);
        holder.referenceNumber.setText(reference+"");
        holder.paymentDate.setText(item.getPaymentDate()+"");
        holder.totalPayment.setText("Rp. "+item.getTotalPayment());

        // Runs after everything above, so for this status it wins. It hides all three payment rows
        // and the payment status, and turns the inspection status and side frame green.
        if(item.getPaymentStatus().equalsIgnoreCase("retribusi_nol")) {
            holder.totalPaymentRow.setVisibility(View.GONE);
            holder.referenceRow.setVisibility(View.GONE);
            holder.paymentDateRow.setVisibility(View.GONE);
            holder.paymentStatus.setVisibility(View.GONE);
            holder.inspectionStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
            holder.sideFrame.setBackgroundResource(R.color.colorGreen);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_bookinglist, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);

        return holder;
    }

    /**
     * Looks up its child views once when created so that each bind only sets values.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView inspectionNumber, location, bookedDate, paymentStatus, inspectionStatus,
                referenceNumber, paymentDate, totalPayment;
        TableRow paymentDateRow, referenceRow, totalPaymentRow;
        ImageView sideFrame;
        public HistoryViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            inspectionNumber = itemView.findViewById(R.id.txt_history_nouji);
            location = itemView.findViewById(R.id.txt_history_lokasi);
            bookedDate = itemView.findViewById(R.id.txt_history_tglbooked);
            paymentStatus = itemView.findViewById(R.id.txt_history_sts_bayar);
            inspectionStatus = itemView.findViewById(R.id.txt_history_statusuji);
            referenceNumber = itemView.findViewById(R.id.txt_history_noreff);
            paymentDate = itemView.findViewById(R.id.txt_history_tglbayar);
            totalPayment = itemView.findViewById(R.id.txt_history_totbayar);
            sideFrame = itemView.findViewById(R.id.frame_side);
            paymentDateRow = itemView.findViewById(R.id.row_tglbayar);
            referenceRow = itemView.findViewById(R.id.row_noreff);
            totalPaymentRow = itemView.findViewById(R.id.row_totbayar);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the row's current place in the
            // adapter. It can be RecyclerView.NO_POSITION if the row is no longer bound to an
            // item.
            if(listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.listener = clickListener;
    }
}
