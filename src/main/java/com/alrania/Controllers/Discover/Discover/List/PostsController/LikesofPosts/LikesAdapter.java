/*
 * Binds a list of UsersModel rows into a RecyclerView, each row showing a URL-decoded username and
 * a profile image. The list may be null and can be replaced later through updateList. A tap on
 * either the avatar or the name goes to the shared click listener with the row's adapter position,
 * and the host decides what the tap does.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.RecyclerViewClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.PostLikesHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows, so the adapter can be attached
     * before any data has loaded.
     */
    private ArrayList<UsersModel> list;
    private RecyclerViewClickListener listener;


    public LikesAdapter(ArrayList<UsersModel> list, RecyclerViewClickListener listener) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public PostLikesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_likes_item, parent, false);

        return new PostLikesHolder(view,
                listener);
    }

    @Override
    public void onBindViewHolder(PostLikesHolder holder, int position) {
        // usernames are URL-encoded; fall back to the raw value if decoding fails
        try {
            holder.username.setText(URLDecoder.decode(list.get(position).getUsername(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            holder.username.setText((list.get(position).getUsername()));
            e.printStackTrace();
        }

        // Loads the avatar through the app's generated Glide entry point. Only the decoded,
        // transformed image is kept in the disk cache, and the profile placeholder shows until the
        // image arrives.
        GlideApp.with((Context) holder.userImage.getContext())
                .load(list.get(position).getUserImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .fitCenter()
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(holder.userImage);
    }


    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * this method replaces the adapter's list with a new one and refreshes the view.
     *
     * @param list new list.
     */
    public void updateList(ArrayList<UsersModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public class PostLikesHolder extends RecyclerView.ViewHolder {

        private ImageView userImage;
        private TextView username;

        public PostLikesHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);

            userImage = (ImageView) itemView.findViewById(R.id.user_profile);
            username = (TextView) itemView.findViewById(R.id.user_id);

            // The avatar and the name report the same position, so the listener gets one row index
            // from either tap. getAdapterPosition is read at click time, so it reflects the row's
            // current place after list updates.
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }

                }
            });

            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onViewClicked(v , getAdapterPosition());
                    }
                }
            });

        }
    }

}
