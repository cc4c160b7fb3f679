/*
 * Shows each shopping-cart row with its image, name, price and a keep/return switch, and reports
 * row taps back through a single RecyclerViewClickListener. The owner supplies the list and the
 * listener. Each view holder wires its click handlers once, when it is created, and refills its
 * views in configureCell whenever the RecyclerView binds a position. Switch changes animate the
 * keep and return labels and then pass the row's current position and a state of 1 (checked) or 0
 * to the listener; taps on the name, the image and the review button pass 0.
 */
package com.alrania.Controllers.MyStyle.CheckOutScreen;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.MyStyle.RecyclerViewClickListener;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.ArrayList;

public class CheckOutAdapter extends RecyclerView.Adapter<CheckOutAdapter.ShoppingItemViewHolder> {

    private ArrayList<ShoppingCartModel> list;
    private RecyclerViewClickListener listener;

    CheckOutAdapter(ArrayList<ShoppingCartModel> list, RecyclerViewClickListener listener ) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ShoppingItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself; every
        // holder receives the same listener.
        return new ShoppingItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crart_item_with_toggle_and_review, viewGroup,false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingItemViewHolder viewHolder, int position) {
        viewHolder.configureCell(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return (list == null) ? 0 : list.size();
    }


    /**
     * Replaces the whole list reference and redraws every row, since there is no per-item change
     * tracking here.
     */
    public void updateList(ArrayList<ShoppingCartModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ShoppingItemViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName, keepIt, returnIt, price;
        private ImageView itemImage;
        private Button reviewItem;
        private SwitchCompat switchCompat;
        private int pos;
        /**
         * True only while configureCell sets the switch, so the change listener can tell a
         * programmatic update from a user toggle.
         */
        private boolean binding;


        ShoppingItemViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            reviewItem = itemView.findViewById(R.id.reviewItem);
            switchCompat = itemView.findViewById(R.id.switch1);
            itemName = itemView.findViewById(R.id.itemName);
            keepIt = itemView.findViewById(R.id.keepItem);
            returnIt = itemView.findViewById(R.id.returnItem);
            price = itemView.findViewById(R.id.price);
            itemImage = itemView.findViewById(R.id.itemImage);

            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the reported position matches
                    // the row's current place rather than the position it was bound at.
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition(), 0);
                }
            });

            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition(), 0);
                }
            });

            reviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition(), 0);
                }
            });

            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Ignores changes made by configureCell; without this check, rebinding a
                    // recycled row would replay the animation and send the listener a state change
                    // the user never made.
                    if (binding) return;
                    // Checked means return: the return label grows in from zero scale and zero
                    // alpha over 300 ms, while the keep label becomes INVISIBLE, which keeps its
                    // layout space so the row does not shift.
                    if (isChecked) {
                        returnIt.setVisibility(View.VISIBLE);
                        returnIt.setAlpha(0.f);
                        returnIt.setScaleX(0.f);
                        returnIt.setScaleY(0.f);
                        returnIt.animate().alpha(1.f).scaleX(1.f).scaleY(1.f).setDuration(300).start();

                        keepIt.setVisibility(View.INVISIBLE);
                        keepIt.setAlpha(0.f);
                        keepIt.setScaleX(0.f);
                        keepIt.setScaleY(0.f);
                        keepIt.animate().alpha(1.f).scaleX(1.f).scaleY(1.f).setDuration(300).start();
                    } else {
                        keepIt.setVisibility(View.VISIBLE);
                        keepIt.setAlpha(0.f);
                        keepIt.setScaleX(0.f);
                        keepIt.setScaleY(0.f);
                        keepIt.animate().alpha(1.f).scaleX(1.f).scaleY(1.f).setDuration(300).start();

                        returnIt.setVisibility(View.INVISIBLE);
                        returnIt.setAlpha(0.f);
                        returnIt.setScaleX(0.f);
                        returnIt.setScaleY(0.f);
                        returnIt.animate().alpha(1.f).scaleX(1.f).scaleY(1.f).setDuration(300).start();
                    }
                    // The last argument carries the new state, 1 when checked and 0 otherwise, so
                    // the receiver can store it as the product's state.
                    if (listener != null)
                        listener.onViewClicked(compoundButton, getAdapterPosition(), isChecked ? 1 : 0);

                }
            });

        }

        void configureCell(ShoppingCartModel model) {
            // Glide loads the image asynchronously, shows the placeholder until the image arrives,
            // and caches the decoded resource on disk.
            GlideApp.with(itemView.getContext()).load(model.getProduct_image()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.placeholder).into(itemImage);
            // Currency and price are joined with no separator, e.g. "$" and "25.00" give "$25.00".
            price.setText(model.getProduct_currency() + model.getProduct_price());
            itemName.setText(model.getProduct_name());

            binding = true;
            // A state of "1" marks the item for return, matching the 1 that the switch listener
            // reports; any other value shows the item as kept.
            if (model.getProductState().equals("1")) {
                returnIt.setVisibility(View.VISIBLE);
                keepIt.setVisibility(View.INVISIBLE);
                // The binding flag keeps setChecked here from running the change listener above.
                switchCompat.setChecked(true);
                
            } else {
                returnIt.setVisibility(View.INVISIBLE);
                keepIt.setVisibility(View.VISIBLE);
                switchCompat.setChecked(false);

            }
            // Cleared after both branches, so later user toggles reach the listener again.
            binding = false;


        }

    }
}
