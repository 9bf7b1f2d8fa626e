/*
 * Shows location contact details, namely name, address, phone and email, as RecyclerView rows.
 * Each row's holder fills its views from a LocationItem. A row click forwards the adapter's list,
 * the clicked view and the position to an optional LocationClickListener.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.lanmevel.booking.R;

import java.util.List;

import model.LocationClickListener;
import model.LocationItem;

public class LocationInfoAdapter extends RecyclerView.Adapter<LocationInfoAdapter.LocationInfoViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<LocationItem> items;

    /**
     * Read by the holders at click time. While it is null, clicks are ignored.
     */
    LocationClickListener listener;

    public LocationInfoAdapter(Context context, List<LocationItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes to the caller's list show up after the caller
        // triggers a rebind.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LocationInfoViewHolder holder, int position) {
        LocationItem location = items.get(position);
        holder.bind(location);
    }

    @Override
    public LocationInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because the RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.custom_lokasi_info, parent, false);
        return new LocationInfoViewHolder(view);
    }

    public class LocationInfoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public TextView nameView;
        public TextView addressView;
        public TextView phoneView;
        public TextView emailView;

        public LocationInfoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            nameView = itemView.findViewById(R.id.txt_namalokasi);
            addressView = itemView.findViewById(R.id.txt_alamatlokasi);
            phoneView = itemView.findViewById(R.id.txt_telplokasi);
            emailView = itemView.findViewById(R.id.txt_emaillokasi);
        }

        /**
         * Sets all four fields on every bind, so a recycled row shows nothing from its previous
         * location.
         */
        public void bind(LocationItem location) {
            nameView.setText(location.getName());
            addressView.setText(location.getAddress());
            phoneView.setText(location.getPhone());
            emailView.setText(location.getEmail());
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // Passes the whole list together with the position read at click time. That
                // position may be RecyclerView.NO_POSITION if the row is no longer bound.
                listener.onLocationClick(items, v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(LocationClickListener clickListener) {
        // Replaces any earlier listener. Existing holders see the new one on their next click.
        this.listener = clickListener;
    }
}
