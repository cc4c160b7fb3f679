/*
 * Binds a list of Item objects to rows that each show an image, a price and a buy button, and
 * passes taps back to a RecyclerViewClickListener. Each tap reports the tapped view, the holder's
 * current adapter position and a type code: 1 for the buy button, 0 for the image. The buy button
 * is hidden when the item's in-cart flag equals "1". updateList swaps the list and redraws, while
 * setList only swaps the reference.
 */
package com.alrania.Controllers.MyStyle.ItemsDetailed;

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

public class ItemsDetailedAdapter extends RecyclerView.Adapter<ItemsDetailedAdapter.ItemDetailedAdapter> {
    /**
     * Held by reference, not copied, and may be null; getItemCount then reports zero rows.
     */
    private List<Item> list;
    /**
     * May be null; both click handlers check it before calling.
     */
    private RecyclerViewClickListener listener;

    public ItemsDetailedAdapter(List<Item> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemsDetailedAdapter.ItemDetailedAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new ItemsDetailedAdapter.ItemDetailedAdapter(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_look_item_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsDetailedAdapter.ItemDetailedAdapter holder, int position) {
        holder.configureCell(list.get(position));
    }

    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    public void updateList(List<Item> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so rows already on screen stay as they are until a later notify
     * or rebind.
     */
    public void setList(List<Item> list) {
        this.list = list;
    }

    /**
     * Click listeners are set once here at creation, so recycling a holder does not stack extra
     * listeners.
     */
    class ItemDetailedAdapter extends RecyclerView.ViewHolder {
        private ImageView outlookImage;
        private TextView price;
        private Button buyLook;

        ItemDetailedAdapter(View v) {
            super(v);
            outlookImage = v.findViewById(R.id.outlookImage);
            price = v.findViewById(R.id.price);
            buyLook = v.findViewById(R.id.buyLook);

            buyLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the position at tap time, which can differ from
                        // the one bound if the list changed since.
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

        /**
         * Glide caches the decoded resource on disk and shows the placeholder while loading. The
         * price is currency then amount with no separator, so "$" and "25" give "$25".
         */
        void configureCell(Item item) {
            GlideApp.with(itemView.getContext())
                    .load(item.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.placeholder)
                    .into(outlookImage);
            price.setText(String.format("%s%s", item.getCurrency(), item.getPrice()));
            // Both branches set visibility because a recycled holder keeps the previous item's
            // state.
            if (item.getIs_item_in_cart().equals("1")){
                buyLook.setVisibility(View.GONE);
            }else {
                buyLook.setVisibility(View.VISIBLE);
            }
        }

    }
}
