/*
 * Shows drawer menu entries as RecyclerView rows, each with a title and an icon taken from a
 * DrawerItem. Each row's holder forwards its clicks, with the adapter position, to an optional
 * ItemClickListener set through setOnItemClickListener.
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

import model.DrawerItem;
import model.ItemClickListener;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    ItemClickListener listener;
    List<DrawerItem> items;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        DrawerItem drawer = items.get(position);

        // Reads the item's fields directly. iconRes must be a drawable resource id.
        holder.titleView.setText(drawer.title);
        holder.badgeView.setImageResource(drawer.iconRes);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_drawer, parent, false);
        DrawerViewHolder holder = new DrawerViewHolder(view);

        return holder;
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView badgeView;

        public DrawerViewHolder(View itemView) {
            super(itemView);

            // Registered once per holder. The holder itself handles the click and looks up the
            // position when the click happens.
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.txt_drawer);
            badgeView = itemView.findViewById(R.id.badge_drawer);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, a click does nothing. The position can be
            // RecyclerView.NO_POSITION for a row that is no longer bound.
            if(listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // allow the clicking of items
    public void setOnItemClickListener(ItemClickListener clickListener) {
        // Replaces any earlier listener. Holders read the field at click time, so existing rows
        // pick up the change.
        this.listener = clickListener;
    }
}
