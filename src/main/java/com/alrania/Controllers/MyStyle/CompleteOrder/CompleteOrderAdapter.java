/*
 * Shows shopping-cart items as rows of image, name and price with currency in a RecyclerView, and
 * passes taps on the name or image to one click listener. The holder's constructor looks up the
 * row views and attaches the tap handlers once per inflated row. onBindViewHolder then fills a
 * reused row through configureCell. updateList swaps the backing list and redraws the rows.
 */
package com.alrania.Controllers.MyStyle.CompleteOrder;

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

public class CompleteOrderAdapter extends RecyclerView.Adapter<CompleteOrderAdapter.ShoppingItemViewHolder> {

    private ArrayList<ShoppingCartModel> list;
    private RecyclerViewClickListener listener;

    /**
     * Package-private, so only classes in this package can build it; the listener given here is
     * handed to every holder this adapter creates.
     */
    CompleteOrderAdapter(ArrayList<ShoppingCartModel> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ShoppingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        return new ShoppingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_complete_order, parent, false),listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingItemViewHolder holder, int position) {
        holder.configureCell(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built or updated with null shows no rows
        // instead of failing here.
        return list==null?0:list.size();
    }
    public void updateList(ArrayList<ShoppingCartModel> list) {
        this.list = list;
        // notifyDataSetChanged rebinds every visible row, since the new list may differ at any
        // position.
        notifyDataSetChanged();
    }

    public class ShoppingItemViewHolder extends RecyclerView.ViewHolder{

        private TextView itemName ,price;
        private ImageView itemImage;


        public void configureCell(ShoppingCartModel shoppingCartModel) {
            // The image is cached on disk as the decoded resource, and the placeholder shows until
            // it loads.
            GlideApp.with(itemView.getContext())
                    .load(shoppingCartModel.getProduct_image())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.placeholder)
                    .into(itemImage);
            // Currency and price are joined with no separator, so "$" and "25.00" show as
            // "$25.00".
            price.setText(String.format("%s%s", shoppingCartModel.getProduct_currency(), shoppingCartModel.getProduct_price()));
            itemName.setText(shoppingCartModel.getProduct_name());

        }

        public ShoppingItemViewHolder(View view , final RecyclerViewClickListener listener) {
            super(view);
            itemName =  view.findViewById(R.id.itemName);
            price =  view.findViewById(R.id.price);
            itemImage = view.findViewById(R.id.itemImage);

            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Both views report the same position and the button value 0, so the
                        // receiver tells them apart by the view's id. getAdapterPosition is read
                        // at tap time and can be RecyclerView.NO_POSITION while the row is being
                        // removed.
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


        }
    }


}
