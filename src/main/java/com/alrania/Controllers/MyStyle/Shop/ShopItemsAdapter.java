/*
 * Feeds a RecyclerView with shop items, inflating shop_item rows and binding each Item's image,
 * price and in-cart state. Clicks on a row's image or buy button go to the listener given at
 * construction, along with the row's adapter position and a code that tells which view was hit.
 * updateList swaps the whole backing list and redraws every row.
 */
package com.alrania.Controllers.MyStyle.Shop;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.List;

public class ShopItemsAdapter extends RecyclerView.Adapter<ShopItemsAdapter.ShopItemViewHolder> {


    private RecyclerViewClickListener listener;
    private List<Item> list;

    ShopItemsAdapter(List<Item> itemList, RecyclerViewClickListener l) {
        list = itemList;
        listener = l;
    }

    @NonNull
    @Override
    public ShopItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShopItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShopItemViewHolder holder, int position) {
        holder.configureCell(list.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    public void updateList(List<Item> newList) {
        list = newList;
        notifyDataSetChanged();
    }

    class ShopItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView outlookImage;
        private TextView price;
        private Button buyLook;

        ShopItemViewHolder(View convertView) {
            super(convertView);
            outlookImage = (ImageView) convertView.findViewById(R.id.outlookImage);
            price = (TextView) convertView.findViewById(R.id.price);
            buyLook = (Button) convertView.findViewById(R.id.buyLook);
            // The buy button reports code 1 and the image reports code 0, so the listener can tell
            // the two apart without checking view ids.
            buyLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition(), 1);
                    }
                }
            });
            outlookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition(), 0);
                    }
                }
            });

        }

        void configureCell(Item item) {
            // RESOURCE caching keeps the decoded image on disk, and the placeholder shows until
            // loading finishes.
            GlideApp.with(itemView.getContext()).load(item.getImage()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.placeholder).into(outlookImage);
            // Currency and price are joined with no separator, so currency "X" with price "10"
            // displays as "X10".
            price.setText(item.getCurrency() + item.getPrice());
            // The buy button is hidden when the in-cart flag is "1" and shown for any other value;
            // both branches are needed because a recycled row keeps the visibility it had before.
            if (item.getIs_item_in_cart().equals("1"))
                buyLook.setVisibility(View.GONE);
            else
                buyLook.setVisibility(View.VISIBLE);
        }


    }
}
