/*
 * RecyclerView adapter that shows tracked items using the cart row layout. updateList replaces the
 * list and redraws every row, and a null list counts as zero rows. Each view holder hides the
 * remove icon once, and configureCell fills in the image, name and price.
 */
package com.alrania.Controllers.MyStyle.TrackingFragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.List;

public class TrackingItemsAdapter extends RecyclerView.Adapter<TrackingItemsAdapter.ShoppingItemViewHolder> {
    private List<Item> list;

    public TrackingItemsAdapter(List<Item> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ShoppingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the cart row layout; the holder hides the remove control that this layout
        // includes.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new ShoppingItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingItemViewHolder holder, int position) {
        holder.configureCell(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, for example one parsed from an empty response, gives zero rows instead of
        // throwing.
        return list == null ? 0 : list.size();
    }


    public void updateList(List<Item> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ShoppingItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName, price;
        private ImageView remove, itemImage;

        ShoppingItemViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.itemName);
            price = itemView.findViewById(R.id.price);
            remove = itemView.findViewById(R.id.remove);
            itemImage = itemView.findViewById(R.id.itemImage);
            // Hidden once when the holder is built. configureCell never changes it, so recycled
            // rows keep it hidden.
            remove.setVisibility(View.GONE);
        }

        void configureCell(Item item) {
            GlideApp
                    .with(itemView.getContext())
                    .load(item.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.placeholder)
                    .into(itemImage);
            // Currency and price are joined with no space: currency "$" and price 25 give "$25".
            price.setText(String.format("%s%s", item.getCurrency(), item.getPrice()));
            itemName.setText(item.getName());
        }
    }
}
