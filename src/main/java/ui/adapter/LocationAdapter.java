/*
 * Shows testing locations in a RecyclerView with the name, address and a status label. A status of
 * Penuh, ignoring case, turns the label and the side frame red; every other status makes them
 * green. setItems replaces the data with a copy and rebinds every row. Clicks pass the adapter's
 * current list, the clicked view and the position to an optional LocationClickListener.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.lanmevel.booking.R;

import java.util.ArrayList;
import java.util.List;

import model.LocationClickListener;
import model.LocationItem;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<LocationItem> items;

    /**
     * Package-private and read by the inner holder at click time. It stays null until
     * setOnItemClickListener is called.
     */
    LocationClickListener listener;

    public LocationAdapter(Context context, List<LocationItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        LocationItem location = items.get(position);
        // Binding is delegated to the holder so that all per-row view logic sits in one place.
        holder.bind(location);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_lokasi, parent, false);
        return new LocationViewHolder(view);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView nameView;
        public TextView addressView;
        public TextView statusView;
        public View sideFrame;

        public LocationViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.txt_namalokasi);
            addressView = itemView.findViewById(R.id.txt_alamatlokasi);
            statusView = itemView.findViewById(R.id.txt_statuslokasi);
            sideFrame = itemView.findViewById(R.id.frame_side);
        }

        public void bind(LocationItem location) {
            // Starts green and switches to red only for a status equal to Penuh, ignoring case.
            // Either way, both the label and the side frame are set, so recycled rows never keep
            // an old colour.
            int color = R.color.colorGreen;

            nameView.setText(location.getName());
            addressView.setText(location.getAddress());

            if(location.getStatus().equalsIgnoreCase("Penuh")) {
                color = R.color.colorRed;
            }

            statusView.setBackgroundResource(color);
            statusView.setText(location.getStatus());
            sideFrame.setBackgroundResource(color);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // Passes the list the adapter holds when the click happens, which after setItems
                // is the copied list. The listener can index that list with the position, which
                // may be RecyclerView.NO_POSITION.
                listener.onLocationClick(items, v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(LocationClickListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Copies newItems into a new ArrayList, so later changes to the caller's list do not affect
     * the adapter until setItems is called again. notifyDataSetChanged then rebinds every visible
     * row.
     */
    public void setItems(List<LocationItem> newItems) {
        items = new ArrayList<>();
        items.addAll(newItems);
        this.notifyDataSetChanged();
    }

}
