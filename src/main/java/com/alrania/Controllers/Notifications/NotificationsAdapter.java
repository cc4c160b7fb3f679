/*
 * Binds notification records to rows of a RecyclerView. The adapter holds one list reference,
 * replaced through setList or setListWithout, and each view holder fills its row in configureCell.
 * The isFollow flag, fixed at construction, picks the row style: follow rows show a follow button,
 * other rows show the post thumbnail. Taps on the avatar, name, thumbnail or button go to one
 * shared RecyclerViewClickListener with the row's adapter position, and the receiver tells them
 * apart by the tapped view's id.
 */
package com.alrania.Controllers.Notifications;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.AlraniaModel.AlraniaNotification;
import com.alrania.GlideApp;
import com.alrania.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {
    /**
     * Held by reference: the owning fragment appends to this same list and then calls setList to
     * redraw.
     */
    private ArrayList<AlraniaNotification> arrayList;
    private RecyclerViewClickListener listener;
    /**
     * True only for the follows tab; it decides, for every row, whether the follow button or the
     * post image is shown.
     */
    private final boolean isFollow;


    NotificationsAdapter(ArrayList<AlraniaNotification> arrayList, RecyclerViewClickListener listener, boolean isFollow) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.isFollow = isFollow;
    }


    @NonNull
    @Override
    public NotificationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsViewHolder holder, int position) {
        holder.configureCell(arrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Swaps the backing list and redraws every row; setListWithout below does exactly the same, so
     * callers may use either.
     */
    public void setList(ArrayList<AlraniaNotification> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }
    public void setListWithout(ArrayList<AlraniaNotification> arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public class NotificationsViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        AppCompatTextView userName;
        TextView comment;
        ImageView imagePost;
        /**
         * These two fields are found in initializers, which Java runs after super(itemView) has
         * set itemView and before the rest of the constructor body.
         */
        Button btnFollow = itemView.findViewById(R.id.btnFollow);
        TextView date = itemView.findViewById(R.id.date);

        public NotificationsViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.userimage);
            userName = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment2);
            imagePost = itemView.findViewById(R.id.imagePost);
            // Each of the four listeners passes getAdapterPosition(), which can be
            // RecyclerView.NO_POSITION (-1) while the row is being laid out or removed.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NotificationsAdapter.this.listener != null) {
                        NotificationsAdapter.this.listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            imagePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NotificationsAdapter.this.listener != null) {
                        NotificationsAdapter.this.listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NotificationsAdapter.this.listener != null) {
                        NotificationsAdapter.this.listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NotificationsAdapter.this.listener != null) {
                        NotificationsAdapter.this.listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });


        }

        public void configureCell(AlraniaNotification alraniaNotification) {


            try {

                // Removes every occurrence of the user's name from the message and stores the
                // shorter text back into the model, so the name shown in userName is not repeated;
                // since the model itself changes, binding the same item again finds nothing left
                // to strip.
                if (alraniaNotification.getMsg().contains(alraniaNotification.getUserName())) {
                    alraniaNotification.setMsg(alraniaNotification.getMsg().replace(alraniaNotification.getUserName(), ""));
                }
                if (isFollow) {


                    // The message is URL-decoded as UTF-8, so "liked%20your%20post" becomes "liked
                    // your post"; URLDecoder also turns '+' into a space.
                    comment.setText(URLDecoder.decode(alraniaNotification.getMsg(), "UTF-8"));

                    imagePost.setVisibility(View.GONE);
                    btnFollow.setVisibility(View.VISIBLE);
                    // is_followed of 1 shows the Following state; any other value shows the Follow
                    // state.
                    if (alraniaNotification.getIs_followed() == 1) {

                        btnFollow.setText(R.string.following);
                        btnFollow.setBackgroundResource(R.drawable.alrania_button_new_);
                        btnFollow.setTextColor(Color.parseColor("#5e22e8"));
                    } else {
                        btnFollow.setBackgroundResource(R.drawable.alrania_button_background);
                        btnFollow.setTextColor(Color.parseColor("#FFFFFF"));
                        btnFollow.setText(R.string.follow);
                    }
                } else {


                    comment.setText(URLDecoder.decode(alraniaNotification.getMsg(), "UTF-8"));
                    // The branch sets both views' visibility explicitly, so a row never relies on
                    // the layout's default visibility.
                    btnFollow.setVisibility(View.GONE);
                    imagePost.setVisibility(View.VISIBLE);
                    // RoundedCornersTransformation(8, 0) rounds the corners with radius 8 and no
                    // margin; the placeholder stays until the image loads.
                    GlideApp.with(imagePost.getContext()).
                            load(alraniaNotification.getPostFileName())
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                            .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                            .into(imagePost);
                }

                GlideApp.with(userImage.getContext())
                        .load(alraniaNotification.getUserImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                        .into(userImage);
                // The created value is shown as it arrives, with no formatting.
                date.setText(alraniaNotification.getCreated());
                // The name decode has its own catch, so a malformed name (for example a lone '%',
                // which makes URLDecoder throw IllegalArgumentException) only leaves the name
                // unset while the rest of the row is already bound.
                try{
                    userName.setText(URLDecoder.decode(alraniaNotification.getUserName(), "UTF-8"));

                }catch (Exception e){
                    e.printStackTrace();

                }

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on the platform, so this catch is not expected to run.
                e.printStackTrace();
            }


        }

    }
}
