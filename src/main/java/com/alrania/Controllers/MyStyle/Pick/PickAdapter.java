/*
 * Holds a list reference that PickFragment replaces through updateList after its request; each
 * bind looks the stylist up by position and fills the row through configureCell. Each holder sets
 * its click listener once, when it is created, and reads the position at tap time, so a recycled
 * row reports its current place.
 */
package com.alrania.Controllers.MyStyle.Pick;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Models.StylistModel;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.List;

/**
 * Rows of the stylist list: picture and name. A tap on a row reports its position.
 */
public class PickAdapter extends RecyclerView.Adapter<PickAdapter.StylistViewHolder> {
    private List<StylistModel> list;
    private RecyclerViewClickListener listener;

    PickAdapter(List<StylistModel> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public StylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pick_stylist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StylistViewHolder holder, int position) {
        holder.configureCell(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as Gson returns for a JSON null "data", shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * The list is kept by reference, not copied; notifyDataSetChanged rebinds every visible row.
     */
    public void updateList(List<StylistModel> newList) {
        list = newList;
        notifyDataSetChanged();
    }

    class StylistViewHolder extends RecyclerView.ViewHolder {
        private ImageView userImage;
        private TextView userName;

        StylistViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return NO_POSITION (-1) while a row is being
                        // removed or before layout, so the receiver has to check it, as
                        // PickFragment does. The flag passed here is always 0.
                        listener.onViewClicked(v, getAdapterPosition(), 0);
                    }
                }
            });
        }

        void configureCell(StylistModel stylist) {
            // RESOURCE caches the decoded, resized image on disk rather than the original
            // download; the placeholder shows while it loads.
            GlideApp.with(itemView.getContext()).load(stylist.getUserImage()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(userImage);
            userName.setText(stylist.getUserName());
        }
    }
}
