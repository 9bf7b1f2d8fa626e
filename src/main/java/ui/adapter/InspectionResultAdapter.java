/*
 * Lists inspection results in a RecyclerView, one row per InspectionItem, showing its numbers,
 * dates, result and location. The row colour depends on the result text. Row clicks go to an
 * optional ItemClickListener along with the adapter position.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.lanmevel.booking.R;

import java.util.List;

import model.InspectionItem;
import model.ItemClickListener;

public class InspectionResultAdapter extends RecyclerView.Adapter<InspectionResultAdapter.ResultViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    ItemClickListener listener;
    List<InspectionItem> items;

    public InspectionResultAdapter(Context context, List<InspectionItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        InspectionItem item = items.get(position);
        // Appending an empty string gives setText a String whatever the getter's type. A null
        // shows as null.
        holder.inspectionNumber.setText(item.getInspectionNumber()+"");
        holder.plateNumber.setText(item.getPlateNumber()+"");
        holder.resultDate.setText(item.getResultDate()+"");
        holder.expiryDate.setText(item.getExpiryDate()+"");
        holder.result.setText(item.getResult());
        holder.location.setText(item.getLocation());

        // A result equal to TIDAK LULUS, ignoring case, shows the result text and side frame in
        // red. Every other result uses the primary colour. Both branches set both colours, so
        // recycled rows never keep a stale colour.
        if(item.getResult().equalsIgnoreCase("TIDAK LULUS")) {
            holder.result.setTextColor(context.getResources().getColor((R.color.colorRed)));
            holder.sideFrame.setBackgroundResource(R.color.colorRed);
        } else {
            holder.result.setTextColor(context.getResources().getColor((R.color.colorPrimary)));
            holder.sideFrame.setBackgroundResource(R.color.colorPrimary);
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_data_booking, parent, false);
        ResultViewHolder holder = new ResultViewHolder(view);

        return holder;
    }

    class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView inspectionNumber, plateNumber, expiryDate, resultDate, result, location;
        ImageView sideFrame;

        /**
         * Registers itself as the click handler and caches its child views once per holder.
         */
        public ResultViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            inspectionNumber = itemView.findViewById(R.id.txt_nouji);
            plateNumber = itemView.findViewById(R.id.txt_nopol);
            expiryDate = itemView.findViewById(R.id.txt_tglhabisuji);
            resultDate = itemView.findViewById(R.id.txt_tglhasiluji);
            result = itemView.findViewById(R.id.txt_hasiluji);
            location = itemView.findViewById(R.id.txt_lokasi_uji);
            sideFrame = itemView.findViewById(R.id.frame_side);
        }

        @Override
        public void onClick(View v) {
            // A click with no listener set is ignored. The position is read at click time and may
            // be RecyclerView.NO_POSITION.
            if(listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(ItemClickListener clickListener) {
        // Holders read this field on each click, so replacing it affects rows already on screen.
        this.listener = clickListener;
    }
}
