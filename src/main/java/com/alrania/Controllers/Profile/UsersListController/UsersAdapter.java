package com.alrania.Controllers.Profile.UsersListController;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.GlideApp;
import com.alrania.R;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Followers or following rows. Picture, name, location and the follow button report
 * onViewClicked(view, position); the fragment tells them apart by id.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserHolder> {

    private ArrayList<FollowUsers> list;
    private RecyclerViewClickListener listener;

    public UsersAdapter(ArrayList<FollowUsers> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        FollowUsers user = list.get(position);
        // Names arrive URL-encoded; the raw value is shown if decoding fails
        try {
            holder.name.setText(URLDecoder.decode(user.getUserName(), "UTF-8"));
        } catch (Exception e) {
            holder.name.setText(user.getUserName());
        }
        holder.location.setText(user.getLocation());
        if ("1".equals(user.getUserStatus())) {
            holder.follow.setBackgroundResource(R.drawable.alrania_button_new_);
            holder.follow.setText(R.string.following);
            holder.follow.setTextColor(Color.parseColor("#5e22e8"));
        } else {
            holder.follow.setBackgroundResource(R.drawable.alrania_button_background);
            holder.follow.setText(R.string.follow);
            holder.follow.setTextColor(Color.WHITE);
        }
        GlideApp.with((Context) holder.picture.getContext())
                .load(user.getUserImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void updateList(ArrayList<FollowUsers> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView picture;
        private TextView name;
        private TextView location;
        private Button follow;

        public UserHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.ivStylistUserPic);
            name = (TextView) itemView.findViewById(R.id.tvStylistTitle);
            location = (TextView) itemView.findViewById(R.id.tvStylistLocation);
            follow = (Button) itemView.findViewById(R.id.btnFollowStylistItem);
            picture.setOnClickListener(this);
            name.setOnClickListener(this);
            location.setOnClickListener(this);
            follow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onViewClicked(v, getAdapterPosition());
            }
        }
    }
}
