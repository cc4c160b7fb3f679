/*
 * Shows a list of users as avatar images only, loading each user's picture with Glide into an
 * inflated item view. Taps on an avatar go to a RecyclerViewClickListener together with the row's
 * adapter position. The list from the constructor or from setData is read directly on every bind,
 * so callers change the rows by handing over a new list through setData.
 */
package com.alrania.Controllers.Discover.Discover.SuggestedUsers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.RecyclerViewClickListener;

import java.util.List;

public class AutoFollowedUsersAdapter extends RecyclerView.Adapter<AutoFollowedUsersAdapter.ItemViewHolder> {
    private List<AlraniaUser> alraniaUsers;
    private RecyclerViewClickListener listener;

    public AutoFollowedUsersAdapter(List<AlraniaUser> alraniaUsers, RecyclerViewClickListener listener) {
        this.alraniaUsers = alraniaUsers;
        this.listener = listener;
    }

    /**
     * Replaces the reference, not a copy, and notifyDataSetChanged makes every visible row rebind
     * against the new list; a null list shows zero rows.
     */
    public void setData(List<AlraniaUser> alraniaUsers) {
        this.alraniaUsers = alraniaUsers;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.autofollowedusers_item, parent, false);
        ItemViewHolder vhs = new ItemViewHolder(layoutView, listener);
        return vhs;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // DiskCacheStrategy.RESOURCE keeps the decoded image on disk rather than the original
        // download, and the placeholder shows until the load finishes.
        GlideApp.with((Context) holder.imgUser.getContext())
                .load(alraniaUsers.get(position).getUserImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(holder.imgUser);
    }


    @Override
    public int getItemCount() {
        if (alraniaUsers == null)
            return 0;
        return alraniaUsers.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgUser;

        /**
         * The listener is fixed when the holder is built, but getAdapterPosition is read on each
         * click, so a recycled holder reports the row it currently shows.
         */
        ItemViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);
            imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
            imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition());
                }
            });
        }
    }

}
