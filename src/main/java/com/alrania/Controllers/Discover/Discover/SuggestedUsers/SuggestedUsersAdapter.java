/*
 * Builds one card per suggested user: a country line, up to four post thumbnails, a profile
 * picture, a decoded user name and a follow button whose look depends on the follower status.
 * Cards are recycled, so onBindViewHolder first cancels the Glide loads on every image view and
 * then loads only what the current user has, leaving missing slots empty. Clicks on the button,
 * the four post images, the name and the picture all go to one RecyclerViewClickListener, which
 * tells them apart by the clicked View and the row position.
 */
package com.alrania.Controllers.Discover.Discover.SuggestedUsers;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.RecyclerViewClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class SuggestedUsersAdapter extends RecyclerView.Adapter<SuggestedUsersAdapter.ViewHolder> {
    /**
     * The empty list is replaced by whatever the constructor receives, which may be null;
     * getItemCount then reports zero rows.
     */
    private List<AlraniaUser> usersList = new ArrayList<>();
    private RecyclerViewClickListener listener;

    public SuggestedUsersAdapter(List<AlraniaUser> usersList, RecyclerViewClickListener listener) {
        this.usersList = usersList;
        this.listener = listener;
    }

    /**
     * Swaps in the given list by reference and calls notifyDataSetChanged so every row rebinds.
     */
    public void updateList(List<AlraniaUser> usersList) {
        this.usersList = usersList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated without attaching it to the parent, because RecyclerView attaches
        // item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_users_item2, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //check location

        if (usersList.get(position).getCountry() != null && !usersList.get(position).getCountry().isEmpty()) {
            // Setting VISIBLE or GONE on every bind matters because a recycled card may still
            // carry the previous user's country text and visibility.
            holder.tvLocation.setText(usersList.get(position).getCountry());
            holder.tvLocation.setVisibility(View.VISIBLE);
        } else
            holder.tvLocation.setVisibility(View.GONE);

        //check posts
        GlideApp.with(holder.post1.getContext()).clear(holder.post1);
        // Together with the clear of post1 just above, these calls cancel pending loads and empty
        // each image view, so a recycled card never shows the last user's thumbnails in slots this
        // user lacks, nor lets a late load land in them.
        GlideApp.with(holder.post2.getContext()).clear(holder.post2);
        GlideApp.with(holder.post3.getContext()).clear(holder.post3);
        GlideApp.with(holder.post4.getContext()).clear(holder.post4);
        GlideApp.with(holder.userImage.getContext()).clear(holder.userImage);

        if (usersList.get(position).getPosts().size() > 0) {
            // Only the first four posts are shown. Slot n is loaded when the user has more than n
            // posts and that post's file name is not empty. Entries are cast to AlraniaPost, so
            // another element type throws ClassCastException.
            if (!((AlraniaPost) usersList.get(position).getPosts().get(0)).getPostFileName().equals(""))
                GlideApp.with(holder.post1.getContext())
                        .load(((AlraniaPost) usersList.get(position).getPosts().get(0)).getPostFileName()).apply(bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post1);
        }

        if (usersList.get(position).getPosts().size() > 1) {
            if (!((AlraniaPost) usersList.get(position).getPosts().get(1)).getPostFileName().equals(""))
                GlideApp.with(holder.post2.getContext())
                        .load(((AlraniaPost) usersList.get(position).getPosts().get(1)).getPostFileName()).apply(bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post2);
        }

        if (usersList.get(position).getPosts().size() > 2) {
            if (!((AlraniaPost) usersList.get(position).getPosts().get(2)).getPostFileName().equals(""))
                GlideApp.with(holder.post3.getContext())
                        .load(((AlraniaPost) usersList.get(position).getPosts().get(2)).getPostFileName()).apply(bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post3);
        }

        if (usersList.get(position).getPosts().size() > 3) {
            if (!((AlraniaPost) usersList.get(position).getPosts().get(3)).getPostFileName().equals(""))
                GlideApp.with(holder.post4.getContext())
                        .load(((AlraniaPost) usersList.get(position).getPosts().get(3)).getPostFileName()).apply(bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .into(holder.post4);
        }

        //check userimage
        if (!usersList.get(position).getUserImage().equals(""))
            GlideApp.with(holder.userImage.getContext())
                    .load(usersList.get(position).getUserImage()).centerCrop()
                    .fitCenter().placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                    .apply(bitmapTransform(new RoundedCornersTransformation(8, 0))).into(holder.userImage);

        //check user name
        try {
            // URLDecoder turns each '+' into a space and each %xx escape into a byte, then reads
            // those bytes as UTF-16; if the runtime reports that charset as unsupported, the raw
            // stored name is shown instead.
            holder.txtUserName.setText(URLDecoder.decode(usersList.get(position).getUserName(), "UTF-16"));
        } catch (UnsupportedEncodingException e) {
            holder.txtUserName.setText(usersList.get(position).getUserName());
        }


        // Only the exact string "0" gets the follow label and background; any other status,
        // including an empty one, gets the following style. Both branches set text, background and
        // color, so a recycled button keeps nothing from its last user.
        if (usersList.get(position).getFollowerStatus().equals("0")) {
            holder.btnFollow.setText(R.string.follow);
            holder.btnFollow.setBackgroundResource(R.drawable.alrania_button_new_);
            holder.btnFollow.setTextColor(Color.parseColor("#5e22e8"));
        } else {
            holder.btnFollow.setBackgroundResource(R.drawable.alrania_button_following);
            holder.btnFollow.setText(R.string.following);
            holder.btnFollow.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    @Override
    public int getItemCount() {
        return usersList == null ? 0 : usersList.size();
    }

    /**
     * Looks up every view once when the holder is created; the ids come from the
     * suggested_users_item2 layout, and the follow button is treated as a plain TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView post1, post2, post3, post4, userImage;
        TextView txtUserName, tvLocation, btnFollow;

        public ViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);

            post1 = (ImageView) itemView.findViewById(R.id.post1);
            post2 = (ImageView) itemView.findViewById(R.id.post2);
            post3 = (ImageView) itemView.findViewById(R.id.post3);
            post4 = (ImageView) itemView.findViewById(R.id.post4);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUsername);
            tvLocation = (TextView) itemView.findViewById(R.id.tvLocation);
            userImage = (ImageView) itemView.findViewById(R.id.UserImagee);
            btnFollow = (TextView) itemView.findViewById(R.id.followSugg);

            // Only this handler drops clicks whose position is RecyclerView.NO_POSITION, which is
            // reported when the row was removed or the data changed and has not been laid out
            // again; the handlers below pass the position along as read.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            // The four post images, the name and the picture share the same listener, so the
            // listener must use the View it receives to know which part of the card was tapped,
            // since the position alone only names the user.
            post1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            post2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            post3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            post4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            txtUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
