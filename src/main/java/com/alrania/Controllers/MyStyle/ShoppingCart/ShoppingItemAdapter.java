/*
 * Feeds the cart RecyclerView with ShoppingCartModel rows, inflating cart_item views and binding
 * each row's image, name and price. Taps on a row's name, image or remove icon go to the listener
 * with the row's adapter position and a data code of 0, so receivers tell them apart by the view's
 * id. updateList replaces the backing list and redraws every row.
 */
package com.alrania.Controllers.MyStyle.ShoppingCart;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.ArrayList;

public class ShoppingItemAdapter extends RecyclerView.Adapter<ShoppingItemAdapter.ShoppingItemViewHolder> {

    private ArrayList<ShoppingCartModel> list;
    private RecyclerViewClickListener listener;

    ShoppingItemAdapter(ArrayList<ShoppingCartModel> itemList, RecyclerViewClickListener l) {
        list = itemList;
        listener = l;
    }

    @NonNull
    @Override
    public ShoppingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder receives the listener when it is created, and its click handlers use that
        // reference.
        return new ShoppingItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingItemViewHolder holder, int position) {
        holder.configureCell(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return list == null ? 0 : list.size();
    }

    /**
     * Replaces the list reference and redraws all rows. The fragment passes back the same list it
     * has just changed, so here this call mainly triggers the redraw.
     */
    public void updateList(ArrayList<ShoppingCartModel> newList) {
        list = newList;
        notifyDataSetChanged();
    }

    class ShoppingItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemImage;
        private ImageView remove;
        private TextView itemName;
        private TextView price;
        private TextView estmiatedDelivery;


        ShoppingItemViewHolder(View convertView, final RecyclerViewClickListener listener) {
            super(convertView);
            itemName = (TextView) convertView.findViewById(R.id.itemName);
            estmiatedDelivery = (TextView) convertView.findViewById(R.id.estmiatedDelivery);
            price = (TextView) convertView.findViewById(R.id.price);
            remove = (ImageView) convertView.findViewById(R.id.remove);
            itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the row's current position, so clicks map to
                        // the right item after earlier rows are removed.
                        listener.onViewClicked(v, getAdapterPosition(), 0);
                    }
                }
            });
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition(), 0);
                    }
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition(), 0);
                    }
                }
            });
        }

        void configureCell(ShoppingCartModel product) {
            // Images are cached on disk as decoded resources, with a placeholder shown until they
            // load.
            GlideApp.with(itemView.getContext()).load(product.getProduct_image()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.placeholder).into(itemImage);
            // The "%s%s" format joins currency and price with no separator.
            price.setText(String.format("%s%s", product.getProduct_currency(), product.getProduct_price()));
            itemName.setText(product.getProduct_name());
        }


    }
}
