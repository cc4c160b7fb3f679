/*
 * Feeds a RecyclerView of search results that shows either posts or users in one shared row
 * layout. Each setter replaces one list, nulls the other and calls notifyDataSetChanged, so the
 * mode follows the latest setter call. onBindViewHolder uses the posts layout when a posts list is
 * present and otherwise the users layout. It URL-decodes the text fields and falls back to the raw
 * text when decoding fails. Row clicks go to the supplied listener with the adapter position and a
 * mode flag.
 */
package com.alrania.Controllers.Discover.Discover.SearchFragments;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.GlideApp;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.ViewHolder> {

    private ArrayList<AlraniaUser> mUsersList;
    private ArrayList<AlraniaPost> mPostsList;
    private RecyclerViewClickListener listener;
    /**
     * Prefix joined to each post's file name to form the post image URL; only setmPostsList sets
     * it.
     */
    private String imgpath;
    /**
     * Prefix joined to a post author's image name; it is likewise set only by setmPostsList.
     */
    private String user_image_base_path;

    /**
     * Either list may be null; binding and counting branch on which one is set.
     */
    public SearchItemAdapter(ArrayList<AlraniaUser> mUsersList, ArrayList<AlraniaPost> mPostsList, RecyclerViewClickListener listener) {
        this.listener = listener;
        this.mUsersList = mUsersList;
        this.mPostsList = mPostsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_row_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // When a posts list is present, posts take precedence here.
        if (mPostsList != null) {
            holder.UserImage.setVisibility(View.VISIBLE);
            // Both images get rounded corners with radius 8 and margin 0; each URL is the stored
            // prefix plus the post's own image name.
            GlideApp.with(holder.UserImage.getContext()).load(user_image_base_path + mPostsList.get(position).getUserImage()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(holder.UserImage);
            GlideApp.with(holder.ivSearchImage.getContext()).load(imgpath + mPostsList.get(position).getPostFileName()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(holder.ivSearchImage);
            // The title prefers the first category's name; only when the post has no categories
            // does it fall back to the decoded post title.
            if (mPostsList.get(position).getCategories().size() > 0) {
                holder.tvSearchTitle.setText(((Cateogries) mPostsList.get(position).getCategories().get(0)).getName());
            } else {
                try {
                    // URL-decoding turns escapes such as "%20" and the character "+" into spaces;
                    // a malformed escape throws, and the catch then shows the raw title.
                    holder.tvSearchTitle.setText(URLDecoder.decode(mPostsList.get(position).getPostTitle(), "UTF-8"));
                } catch (Exception e) {
                    holder.tvSearchTitle.setText(mPostsList.get(position).getPostTitle());
                    e.printStackTrace();
                }

            }
            holder.tvSearchLocation.setText(mPostsList.get(position).getLocation());
            // A name that is null, empty, or the text "null" in any case is skipped and the name
            // view is hidden.
            if (mPostsList.get(position).getUserName() != null && !mPostsList.get(position).getUserName().equalsIgnoreCase("") && !mPostsList.get(position).getUserName().equalsIgnoreCase("null")) {
                holder.tvUsername.setVisibility(View.VISIBLE);
                try {
                    Log.e("TSS","1a");
                    holder.tvUsername.setText(URLDecoder.decode(mPostsList.get(position).getUserName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e("TSS","1b");
                    holder.tvUsername.setText(mPostsList.get(position).getUserName());
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE rather than GONE keeps the name's space in the row layout.
                holder.tvUsername.setVisibility(View.INVISIBLE);
            }

        } else if (mUsersList != null) {
            // User rows have no separate author avatar, so that view is removed from the layout;
            // the user image is loaded as a full URL with no prefix and no corner transform.
            holder.UserImage.setVisibility(View.GONE);
            GlideApp.with(holder.ivSearchImage.getContext()).load(mUsersList.get(position).getUserImage())
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder).into(holder.ivSearchImage);
            // The full name is used only when a first name is present, and a non-null business
            // name is used otherwise; for example, first name "a%20b" and last name "c" give the
            // title "a b c".
            if (mUsersList.get(position).getFirstName() != null && !mUsersList.get(position).getFirstName().isEmpty()) {
                try {
                    holder.tvSearchTitle.setText(URLDecoder.decode(mUsersList.get(position).getFirstName(), "UTF-8") + " " + URLDecoder.decode(mUsersList.get(position).getLastName(), "UTF-8"));
                } catch (Exception e) {
                    holder.tvSearchTitle.setText(mUsersList.get(position).getFirstName() + " " + mUsersList.get(position).getLastName());
                    e.printStackTrace();
                }
            } else if (mUsersList.get(position).getBusinessName() != null) {
                try {
                    holder.tvSearchTitle.setText(URLDecoder.decode(mUsersList.get(position).getBusinessName(), "UTF-8"));
                } catch (Exception e) {
                    holder.tvSearchTitle.setText(mUsersList.get(position).getBusinessName());
                    e.printStackTrace();
                }
            }

            // The description is shown in the location view. Null or empty clears it. A decode
            // failure shows the raw text.
            if (mUsersList.get(position).getDescription() != null && !mUsersList.get(position).getDescription().equals("")) {
                try {
                    holder.tvSearchLocation.setText(URLDecoder.decode(mUsersList.get(position).getDescription(), "UTF-8"));
                } catch (Exception e) {
                    holder.tvSearchLocation.setText(mUsersList.get(position).getDescription());
                    e.printStackTrace();
                }
            } else {
                holder.tvSearchLocation.setText("");
            }
            // Applies the same null, empty and "null" checks as the posts branch.
            if (mUsersList.get(position).getUserName() != null && !mUsersList.get(position).getUserName().equalsIgnoreCase("") && !mUsersList.get(position).getUserName().equalsIgnoreCase("null") && mUsersList.get(position).getUserName() != null) {
                Log.e("TSS","2");
                // recycled rows may have hidden the name before
                holder.tvUsername.setVisibility(View.VISIBLE);
                try {
                    holder.tvUsername.setText(URLDecoder.decode(mUsersList.get(position).getUserName(), "UTF-8"));
                } catch (Exception e) {
                    holder.tvUsername.setText(mUsersList.get(position).getUserName());
                    e.printStackTrace();
                }
            } else {
                holder.tvUsername.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Checks users first and returns 0 when neither list is set, which leaves the list empty.
        if (getmUsersList() != null) {
            return getmUsersList().size();
        } else if (getmPostsList() != null) {
            return getmPostsList().size();
        }
        return 0;
    }

    /**
     * Looks up the row's views once per inflated row so that binding avoids repeated lookups;
     * tvUsername is bound to the view with id textView1.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSearchTitle, tvSearchLocation, tvUsername;
        private ImageView ivSearchImage, UserImage;
        private RelativeLayout rl;

        public ViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);
            UserImage = itemView.findViewById(R.id.UserImage);
            tvSearchTitle = itemView.findViewById(R.id.tvSearchTitle);
            tvSearchLocation = itemView.findViewById(R.id.tvSearchLocation);
            tvUsername = itemView.findViewById(R.id.textView1);
            ivSearchImage = itemView.findViewById(R.id.ivSearchImage);
            rl = itemView.findViewById(R.id.rl);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Flag "0" means users mode and "1" means posts mode; it is read at click
                        // time, so it follows the adapter's current list. getAdapterPosition can
                        // return RecyclerView.NO_POSITION (-1) while the row's position is
                        // pending.
                        listener.onViewClicked(v, getAdapterPosition(), (mUsersList != null) ? "0" : "1");
                    }
                }
            });
        }
    }

    public ArrayList<AlraniaUser> getmUsersList() {
        return mUsersList;
    }

    /**
     * Switches to users mode: the posts list is cleared first so binding does not keep taking the
     * posts branch, then every row is rebound.
     */
    public void setmUsersList(ArrayList<AlraniaUser> mUsersList) {
        this.mPostsList = null;
        this.mUsersList = mUsersList;
        notifyDataSetChanged();
    }

    public ArrayList<AlraniaPost> getmPostsList() {
        return mPostsList;
    }

    /**
     * Switches to posts mode and stores both URL prefixes before the rebind, since
     * onBindViewHolder reads them for each row.
     */
    public void setmPostsList(ArrayList<AlraniaPost> mPostsList, String imagePath, String userImageBasePath) {
        this.mUsersList = null;
        this.mPostsList = mPostsList;
        this.imgpath = imagePath;
        this.user_image_base_path = userImageBasePath;
        notifyDataSetChanged();
    }
}
