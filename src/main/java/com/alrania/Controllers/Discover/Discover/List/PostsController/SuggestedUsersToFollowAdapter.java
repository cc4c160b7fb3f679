/*
 * Binds suggested users to rows that show a location, up to four post thumbnails, an avatar, a
 * decoded user name and a follow button styled by follower status. Every clickable view in a row
 * forwards its tap to the listener with the row's adapter position, and the listener tells the
 * views apart. The list and listener can be set at construction or later through setData or
 * setList; with no list the adapter reports zero items. Each ViewHolder receives the listener when
 * it is created and keeps that one.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.GlideApp;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SuggestedUsersToFollowAdapter extends RecyclerView.Adapter<SuggestedUsersToFollowAdapter.ViewHolder> {

    /**
     * May be null after the no-argument constructor; getItemCount treats that as empty.
     */
    private ArrayList<AlraniaUser> usersList;
    /**
     * Passed into each ViewHolder when it is created rather than read at tap time.
     */
    private RecyclerViewClickListener listener;

    /**
     * Leaves the list and listener null until setData or setList is called.
     */
    public SuggestedUsersToFollowAdapter() {
    }

    public SuggestedUsersToFollowAdapter(ArrayList<AlraniaUser> users, RecyclerViewClickListener listener2) {
        this.usersList = users;
        this.listener = listener2;
    }

    /**
     * Replaces both the list and the listener and rebinds every row. Only holders created
     * afterwards get the new listener, because existing ones captured the old one.
     */
    public void setData(ArrayList<AlraniaUser> users, RecyclerViewClickListener listener2) {
        this.usersList = users;
        this.listener = listener2;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces only the list and rebinds every row; the listener stays as it was.
     */
    public void setList(ArrayList<AlraniaUser> users) {
        this.usersList = users;
        this.notifyDataSetChanged();
    }

    @Override
    public SuggestedUsersToFollowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_users2, parent, false);
        // The listener is read here, once per holder.
        return new ViewHolder(mView, this.listener);
    }

    @Override
    public void onBindViewHolder(SuggestedUsersToFollowAdapter.ViewHolder holder, final int position) {
        holder.tvLocation.setText(usersList.get(position).getCountry());

        // Rows are recycled, so all four thumbnail slots are cleared first. Otherwise a slot for
        // which this user has no post would keep the earlier user's image or receive its pending
        // load.
        GlideApp.with(holder.post1.getContext()).clear(holder.post1);
        GlideApp.with(holder.post2.getContext()).clear(holder.post2);
        GlideApp.with(holder.post3.getContext()).clear(holder.post3);
        GlideApp.with(holder.post4.getContext()).clear(holder.post4);
        // Slot n shows post n-1 only when the user has more than n-1 posts and that post's file
        // name is not empty. E.g. two posts fill post1 and post2 and leave post3 and post4
        // cleared. getPosts must return a non-null list.
        if (usersList.get(position).getPosts().size() > 0) {

            if (!usersList.get(position).getPosts().get(0).getPostFileName().equals("")) {
                GlideApp.with(holder.post1.getContext())
                        .load(usersList.get(position).getPosts().get(0).getPostFileName())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post1);
            }
        }

        if (usersList.get(position).getPosts().size() > 1) {
            if (!usersList.get(position).getPosts().get(1).getPostFileName().equals("")) {
                GlideApp.with(holder.post2.getContext())
                        .load(usersList.get(position).getPosts().get(1).getPostFileName())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post2);
            }
        }

        if (usersList.get(position).getPosts().size() > 2) {
            if (!usersList.get(position).getPosts().get(2).getPostFileName().equals("")) {
                GlideApp.with(holder.post3.getContext())
                        .load(usersList.get(position).getPosts().get(2).getPostFileName())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post3);
            }
        }

        if (usersList.get(position).getPosts().size() > 3) {
            if (!usersList.get(position).getPosts().get(3).getPostFileName().equals("")) {
                GlideApp.with(holder.post4.getContext())
                        .load(usersList.get(position).getPosts().get(3).getPostFileName())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post4);
            }
        }


        // Getting user Image
        if (!usersList.get(position).getUserImage().equals("")) {

            GlideApp.with(holder.userImage.getContext())
                    .load(usersList.get(position).getUserImage()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                    .into(holder.userImage);
        } else {
            // With no image URL, any pending request is cleared and the placeholder is set
            // directly, since no Glide load runs to apply it.
            GlideApp.with(holder.userImage.getContext()).clear(holder.userImage);
            holder.userImage.setImageResource(R.drawable.ic_alrania_user_profile_placeholder);
        }

        try {
            // The name is URL-decoded as UTF-16; if that charset were reported unsupported, the
            // raw name would be shown instead.
            holder.txtUserName.setText(URLDecoder.decode(usersList.get(position).getUserName(), "UTF-16"));
        } catch (UnsupportedEncodingException e) {
            holder.txtUserName.setText(usersList.get(position).getUserName());
        }
        // Status "0" shows a visible Follow button; any other value gives the Following style and
        // hides the button. Both branches set text, background, visibility and color, so a
        // recycled row never mixes the two states.
        if (usersList.get(position).getFollowerStatus().equals("0")) {
            holder.btnFollow.setText(R.string.follow);
            holder.btnFollow.setVisibility(View.VISIBLE);
            holder.btnFollow.setBackgroundResource(R.drawable.alrania_button_new_);
            holder.btnFollow.setTextColor(Color.parseColor("#5e22e8"));
        } else {
            holder.btnFollow.setBackgroundResource(R.drawable.alrania_button_following);
            holder.btnFollow.setText(R.string.following);
            holder.btnFollow.setVisibility(View.GONE);
            holder.btnFollow.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    @Override
    public int getItemCount() {
        return usersList != null ? usersList.size() : 0;
    }

    /**
     * Looks up every row view once and wires eight click handlers that all forward to the same
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView post1, post2, post3, post4;
        ImageView userImage, txtDelete;
        TextView txtUserName, tvLocation;
        TextView btnFollow;

        /**
         * listener is the adapter's value when this holder was created, and each handler below
         * captures it.
         */
        public ViewHolder(final View itemView, final RecyclerViewClickListener listener) {
            super(itemView);


            post1 = itemView.findViewById(R.id.post1);
            post2 = itemView.findViewById(R.id.post2);
            post3 = itemView.findViewById(R.id.post3);
            post4 = itemView.findViewById(R.id.post4);
            txtUserName = itemView.findViewById(R.id.txtUsername);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            userImage = itemView.findViewById(R.id.UserImagee);
            btnFollow = itemView.findViewById(R.id.followSugg);


            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition may be RecyclerView.NO_POSITION while layout updates
                        // are pending; the listener receives it unchanged.
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });

            // Each post slot passes its own view, so the listener can tell which of the four
            // thumbnails was tapped.
            post1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            post2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            post3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            post4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });

            txtUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });

            // Forwards like the other handlers; the listener can tell this tap apart only by the
            // view passed.
            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });


        }
    }

}
