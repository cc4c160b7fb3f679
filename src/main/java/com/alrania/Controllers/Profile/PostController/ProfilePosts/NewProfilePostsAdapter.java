/*
 * RecyclerView adapter that shows a list of posts either as a grid of rounded images or as full
 * rows with author, brands, description, likes and comments. Every position gets the same view
 * type, taken from the style string, so the whole list is one layout or the other;
 * onCreateViewHolder inflates that layout and onBindViewHolder fills it from the matching item.
 * Images load through Glide by joining a path prefix with the post's file name, with a
 * low-resolution request as thumbnail. Taps go to one RecyclerViewClickListener with the adapter
 * position, and the like button changes the post in the shared list before it reports.
 */
package com.alrania.Controllers.Profile.PostController.ProfilePosts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.GlideApp;
import com.alrania.GlideRequest;
import com.alrania.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewProfilePostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so the like handler's changes to its
     * items are visible to whoever holds the same list.
     */
    private List<AlraniaPost> listItems;
    private RecyclerViewClickListener listener;
    private String imgPath, userPath, lowImgPath;


    /**
     * Only turns clickability back on. The like button switches itself off on each tap and nothing
     * else here turns it on again, so the button has to be passed back through this method.
     */
    public void enableButton(View v) {
        v.setClickable(true);
    }

    /**
     * "Grid" picks the grid layout; null or any other value picks list rows. The constructor
     * overwrites this default.
     */
    private String tag = "Grid";
    private Context context;
    /**
     * Compared with each post's user id so that the viewer's own posts never show the follow
     * button.
     */
    private String mUserId;
    /**
     * Static, so every heart animation in every row shares one pair of interpolators.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Only stores references. ctx is used for the thumbnail and list-row Glide requests, while the
     * grid's full image uses the image view's own context.
     */
    public NewProfilePostsAdapter(Context ctx, ArrayList<AlraniaPost> listItems, String tag, RecyclerViewClickListener listener, String imgPath, String mUserId, String userImagePath, String lowImgPath) {
        this.listItems = listItems;
        this.listener = listener;
        this.imgPath = imgPath;
        this.userPath = userImagePath;
        this.context = ctx;
        this.tag = tag;
        this.mUserId = mUserId;
        this.lowImgPath = lowImgPath;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 inflates the grid cell and anything else the list row. Both inflate with
        // attachToRoot false because RecyclerView attaches the view itself.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_grid_item, parent, false);
            GridViewHolder svh = new GridViewHolder(v, listener);
            return svh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_item, parent, false);

            // Return a new holder instance
            ListViewHolder viewHolder = new ListViewHolder(v, listener);
            return viewHolder;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same getItemViewType value that chose the holder in onCreateViewHolder, so each
        // cast below matches the holder that was actually created.
        switch (getItemViewType(position)) {
            case 0:
                final GridViewHolder gridViewHolder = (GridViewHolder) holder;

                // Low-resolution copy of the same file name under lowImgPath. The full image below
                // shows it until the full-size load finishes.
                GlideRequest<Drawable> thumbnailRequest = GlideApp
                        .with(context)
                        .load(lowImgPath + listItems.get(position).getPostFileName())

                        ;
                // Rounded corners of radius 8 with no margin. Disk caching keeps the transformed
                // resource and the memory cache is skipped, so each bind reloads from disk or the
                // network. Failures show the error drawable.
                GlideApp.with((Context) gridViewHolder.imagePost.getContext()).load(imgPath + listItems.get(position).getPostFileName())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).thumbnail(thumbnailRequest)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .error(R.drawable.ic_alrania_error).into(gridViewHolder.imagePost);
                break;
            case 1:
                final ListViewHolder listViewHolder = (ListViewHolder) holder;
                // Any other exception is only printed, and the rest of this row's binding is
                // skipped, so the row can keep values from the item it showed before.
                try {
                    // The follower-status branch below sets visibility again either way, so the
                    // own-post check further down decides the final state.
                    if (listItems.get(position).getUserId() != null && listItems.get(position).getUserId().equals(mUserId)) {
                        listViewHolder.follow.setVisibility(View.INVISIBLE);
                    }

                    GlideRequest<Drawable> thumbnailRequestList = GlideApp
                            .with(context)
                            .load(lowImgPath + listItems.get(position).getPostFileName())

                            ;
                    GlideApp.with(context).load(imgPath + listItems.get(position).getPostFileName())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .thumbnail(thumbnailRequestList)
                            .dontAnimate()
                            .error(R.drawable.ic_alrania_error)
                            .skipMemoryCache(true)
                            .into(listViewHolder.postImageView);
                    // Joins brand names with ", " and ends with ".", e.g. brands A, B, C give "A,
                    // B, C." and a single brand gives "A.". A null or empty tag list hides the
                    // whole brand row.
                    if (listItems.get(position).getTagsNew() != null && listItems.get(position).getTagsNew().size() > 0) {
                        listViewHolder.brand_layout.setVisibility(View.VISIBLE);
                        CharSequence str = "";
                        for (int i = 0; i < listItems.get(position).getTagsNew().size(); i++) {
                            // Each element of the tag list is cast to AlraniaTag to read its
                            // brand.
                            CharSequence str1 = ((AlraniaTag) listItems.get(position).getTagsNew().get(i)).getBrand();
                            str = TextUtils.concat(str, str1, (listItems.get(position).getTagsNew().size() - 1 == i) ?
                                    "." : ", ");
                        }
                        listViewHolder.brand_names.setText(str);

                    } else {
                        listViewHolder.brand_layout.setVisibility(View.GONE);
                    }

                    // Only a non-empty description is spanned and shown. Otherwise the view is
                    // hidden, so a recycled row never shows a previous item's text.
                    if (listItems.get(position).getPostDesc() != null && !listItems.get(position).getPostDesc().isEmpty()) {
                        setTags(listViewHolder.post_description, listItems.get(position).getPostDesc(), position);
                        listViewHolder.post_description.setVisibility(View.VISIBLE);
                    } else {
                        listViewHolder.post_description.setVisibility(View.GONE);
                    }

                    // Only a userLikes value of 1 shows the filled heart; null or any other value
                    // shows the outline.
                    if (listItems.get(position).getUserLikes() != null && listItems.get(position).getUserLikes() == 1) {

                        listViewHolder.btnLike.setImageResource(R.drawable.ic_heart_purple);

                    } else {
                        listViewHolder.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    }
                    // A status of 1 sets the "following" style but hides the button. Any other
                    // status, including null, shows the "follow" button in purple text.
                    if (listItems.get(position).getFollowerStatus() != null && listItems.get(position).getFollowerStatus() == 1) {
                        listViewHolder.follow.setText(R.string.following);
                        listViewHolder.follow.setBackgroundResource(R.drawable.alrania_button_new_);
                        listViewHolder.follow.setTextColor(Color.parseColor("#FFFFFF"));
                        listViewHolder.follow.setVisibility(View.GONE);
                    } else {
                        listViewHolder.follow.setVisibility(View.VISIBLE);
                        listViewHolder.follow.setBackgroundResource(R.drawable.alrania_button_new_);
                        listViewHolder.follow.setTextColor(Color.parseColor("#5e22e8"));
                        listViewHolder.follow.setText(R.string.follow);
                    }
                    // Runs after the follower-status branch, which may have made the button
                    // VISIBLE, so the viewer's own posts always end with the button gone.
                    if (mUserId.equals(listItems.get(position).getUserId())) {
                        listViewHolder.follow.setVisibility(View.GONE);
                    }
                    // Author avatar from userPath plus the post's user image name, with the same
                    // corner rounding and caching as the grid image and a profile placeholder on
                    // error.
                    GlideApp.with(context).load(userPath + listItems.get(position).getUserImage())
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .error(R.drawable.ic_alrania_user_profile_placeholder)
                            .into(listViewHolder.userImage);


                    // The name falls back in order: user name, business name, first plus last
                    // name, first name alone, then empty. First and last name are joined with a
                    // space before decoding, e.g. "Ann" and "Lee%20Jr" become "Ann Lee Jr".
                    if (listItems.get(position).getUserName() != null && !listItems.get(position).getUserName().isEmpty()) {
                        listViewHolder.username.setText(decodeName(listItems.get(position).getUserName()));
                    } else if (listItems.get(position).getBusinessName() != null && !listItems.get(position).getBusinessName().isEmpty()) {
                        listViewHolder.username.setText(decodeName(listItems.get(position).getBusinessName()));
                    } else if (listItems.get(position).getFirstName() != null && !listItems.get(position).getFirstName().isEmpty()) {
                        if (listItems.get(position).getLastName() != null && !listItems.get(position).getLastName().isEmpty()) {
                            String firstName = decodeName(
                                    listItems.get(position).getFirstName() + " " + listItems.get(position).getLastName());
                            listViewHolder.username.setText(firstName);
                        } else {
                            String firstName = decodeName(listItems.get(position).getFirstName());
                            listViewHolder.username.setText(firstName);
                        }
                    } else {
                        listViewHolder.username.setText("");
                    }
                    // A null like count is shown as zero.
                    int likes = listItems.get(position).getLikes() == null ? 0 : listItems.get(position).getLikes().intValue();
                    // setCurrentText replaces the text without the switcher animation, so
                    // rebinding a row never animates the count. The plural form follows the
                    // number, e.g. 1 like versus 2 likes.
                    listViewHolder.tsLikesCounter.setCurrentText(listViewHolder.tsLikesCounter.getResources().getQuantityString(
                            R.plurals.likes_count, likes, likes
                    ));
                    // The comment count sets both the plural quantity and the shown number. The
                    // likes switcher's Resources are used because they are the same app resources.
                    listViewHolder.tsCommentsCounter.setCurrentText(listViewHolder.tsLikesCounter.getResources().getQuantityString(
                            R.plurals.comments_count, listItems.get(position).getComments(), listItems.get(position).getComments()
                    ));

                    // Trimmed location. An empty string clears text left over from a recycled row.
                    if (listItems.get(position).getLocation() != null && !listItems.get(position).getLocation().isEmpty()) {
                        listViewHolder.userLocation.setText(listItems.get(position).getLocation().trim());
                    } else {
                        listViewHolder.userLocation.setText("");
                    }

                    // The creation value is shown exactly as the model returns it, with no
                    // formatting.
                    listViewHolder.date.setText(listItems.get(position).getCreated());
                    // Only isStar equal to 1 shows the star; null or any other value hides it.
                    if (listItems.get(position).getIsStar() != null && listItems.get(position).getIsStar() == 1) {
                        listViewHolder.star.setVisibility(View.VISIBLE);
                    } else {
                        listViewHolder.star.setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Ignores the position, so the whole list is one type. Changing the style needs the
        // five-argument setmPostsList, which also refreshes the list.
        if (tag != null && tag.equals("Grid"))
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * Grid cell holder; only the image reacts to taps.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {


        private ImageView imagePost;


        public GridViewHolder(View view, final RecyclerViewClickListener listener) {
            super(view);
            this.imagePost = view.findViewById(R.id.postimage);

            imagePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at tap time, so a recycled holder reports the item
                        // it shows now. During a layout change this can be
                        // RecyclerView.NO_POSITION.
                        listener.onViewClicked(view, getAdapterPosition());
                    }
                }
            });


        }
    }

    /**
     * List-row holder. It looks up its views once and registers all click listeners at creation,
     * and every listener reads getAdapterPosition when the tap happens.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView post_description;
        private ImageView heartImageView;
        private View circleBackground;
        private ImageView postImageView, btnLike, star, btnComment, btnShare, userImage;
        private TextView userLocation, date;
        private TextView username, brand_names, tv_photo_of_th_day, likesText, commentsText;
        private Button follow;
        private RelativeLayout brand_layout;
        private TextSwitcher tsLikesCounter;
        private TextSwitcher tsCommentsCounter;

        private ListViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);

            this.post_description = itemView.findViewById(R.id.post_description);
            this.tv_photo_of_th_day = itemView.findViewById(R.id.tv_photo_of_th_day);
            this.likesText = itemView.findViewById(R.id.likesText);
            this.commentsText = itemView.findViewById(R.id.commentsText);
            this.heartImageView = itemView.findViewById(R.id.heart);
            this.circleBackground = itemView.findViewById(R.id.circleBg);

            this.date = itemView.findViewById(R.id.date);
            this.btnLike = itemView.findViewById(R.id.btnLike);
            this.btnComment = itemView.findViewById(R.id.btnComments);
            this.btnShare = itemView.findViewById(R.id.btnMore);
            this.brand_layout = itemView.findViewById(R.id.brand_layout);
            this.userImage = itemView.findViewById(R.id.userimage);
            this.star = itemView.findViewById(R.id.star);
            this.username = itemView.findViewById(R.id.username);
            this.userLocation = itemView.findViewById(R.id.userlocation);
            this.follow = itemView.findViewById(R.id.follow);
            this.postImageView = itemView.findViewById(R.id.imagePost);
            this.brand_names = itemView.findViewById(R.id.brand_names);
            this.tsLikesCounter = itemView.findViewById(R.id.tsLikesCounter);
            this.tsCommentsCounter = itemView.findViewById(R.id.tsCommentsCounter);
            tsLikesCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());

                    }
                }
            });


            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports only when the post image currently holds a BitmapDrawable and passes
                    // its bitmap along. While the image is loading, or when another drawable type
                    // is shown, the tap does nothing.
                    if (listener != null && postImageView.getDrawable() instanceof BitmapDrawable) {
                        listener.onViewClicked(view, getAdapterPosition(), ((BitmapDrawable) postImageView.getDrawable()).getBitmap());

                    }
                }
            });
            btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());

                    }
                }
            });
            tsCommentsCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());

                    }
                }
            });
            postImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onViewClicked(view, getAdapterPosition());
                }
            });

            // Toggles the like on the model item itself. For example, likes 4 with userLikes 0
            // becomes userLikes 1 and likes 5, plays the heart, animates the counter from 4 to 5
            // and reports "1". Tapping again gives 4 and "0".
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String likeOrUnlike = "";
                    // The button stays unclickable until enableButton is called with it.
                    btnLike.setClickable(false);
                    // A null like count starts from 0, the same rule the bind step uses.
                    int likeCount = listItems.get(getAdapterPosition()).getLikes() == null ? 0 : listItems.get(getAdapterPosition()).getLikes().intValue();
                    if (listener != null) {

                        // A null or 0 userLikes counts as not liked yet.
                        if (listItems.get(getAdapterPosition()).getUserLikes() == null || listItems.get(getAdapterPosition()).getUserLikes() == 0) {
                            likeOrUnlike = "1";
                            listItems.get(getAdapterPosition()).setUserLikes(1);
                            likeCount++;
                            listItems.get(getAdapterPosition()).setLikes(likeCount);
                            heart();

                            btnLike.setImageResource(R.drawable.ic_heart_purple);

                        } else {
                            likeOrUnlike = "0";
                            listItems.get(getAdapterPosition()).setUserLikes(0);
                            likeCount--;
                            listItems.get(getAdapterPosition()).setLikes(likeCount);
                            btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                            // Unliking sets the new count straight away without the switcher
                            // animation. The like path instead animates through updateLikesCounter
                            // below.
                            tsLikesCounter.setCurrentText(tsLikesCounter.getResources().getQuantityString(
                                    R.plurals.likes_count, likeCount, likeCount
                            ));
                        }
                    }

                    // Runs for a like and also when no listener is set. In that case likeOrUnlike
                    // stays empty, the count is unchanged, and the counter replays from count
                    // minus one to count.
                    if (!likeOrUnlike.equals("0"))
                        updateLikesCounter(likeCount);

                    if (listener != null) {
                        // Sends "1" for a like and "0" for an unlike, with the position read after
                        // the change.
                        listener.onViewClicked(v, getAdapterPosition(), likeOrUnlike);

                    }

                }
            });
        }

        /**
         * Runs the like burst. The circle grows from 0.1 to full size over 200 ms and fades out
         * from 150 ms to 350 ms. The heart grows over 300 ms and then shrinks to nothing over the
         * next 300 ms, so one run lasts about 600 ms.
         */
        private void heart() {

            circleBackground.setVisibility(View.VISIBLE);
            heartImageView.setVisibility(View.VISIBLE);

            // A finished run leaves the circle at alpha 0 and the heart at scale 0, so these lines
            // restore the start state before the views are shown.
            circleBackground.setScaleY(0.1f);
            circleBackground.setScaleX(0.1f);
            circleBackground.setAlpha(1f);
            heartImageView.setScaleY(0.1f);
            heartImageView.setScaleX(0.1f);

            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(circleBackground, "scaleY", 0.1f, 1f);
            bgScaleYAnim.setDuration(200);
            bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(circleBackground, "scaleX", 0.1f, 1f);
            bgScaleXAnim.setDuration(200);
            bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(circleBackground, "alpha", 1f, 0f);
            bgAlphaAnim.setDuration(200);
            bgAlphaAnim.setStartDelay(150);
            bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0.1f, 1f);
            imgScaleUpYAnim.setDuration(300);
            imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0.1f, 1f);
            imgScaleUpXAnim.setDuration(300);
            imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

            ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(heartImageView, "scaleY", 1f, 0f);
            imgScaleDownYAnim.setDuration(300);
            imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
            ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1f, 0f);
            imgScaleDownXAnim.setDuration(300);
            imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
            // The shrink pair starts only when the heart's vertical grow ends, at 300 ms, so the
            // heart grows fully before it shrinks.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            // The set's end callback comes after its last child animation finishes, so reset hides
            // both views only once the shrink is done.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    reset();
                }
            });

            animatorSet.start();
        }

        private void reset() {

            circleBackground.setVisibility(View.GONE);
            heartImageView.setVisibility(View.GONE);
        }

        /**
         * Puts count minus one in place without animation, then setText switches to the new count
         * with the switcher's in/out animation. For example, 5 shows "4 likes" and then animates
         * to "5 likes"; each string gets its own plural form.
         */
        private void updateLikesCounter(int likeCount) {
            String likeSt = tsLikesCounter.getResources().getQuantityString(
                    R.plurals.likes_count, likeCount - 1, likeCount - 1);
            tsLikesCounter.setCurrentText(likeSt);
            String likeSTwo = tsLikesCounter.getResources().getQuantityString(
                    R.plurals.likes_count, likeCount, likeCount);

            tsLikesCounter.setText(likeSTwo);
        }
    }


    /**
     * URL-decodes as UTF-8, so "%20" and "+" become spaces. If decoding throws, for example on a
     * malformed escape such as "%zz", the input comes back unchanged.
     */
    private static String decodeName(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * Returns the adapter's own list instance, so changes made through it affect what is shown.
     */
    public List<AlraniaPost> getmPostsList() {
        return listItems;
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller has to trigger a refresh
     * afterwards.
     */
    public void setmPostsList(List<AlraniaPost> items) {
        this.listItems = items;
    }

    /**
     * Replaces the list, style and all three path prefixes, then redraws every row. A style other
     * than "Grid" switches every row to the list layout.
     */
    public void setmPostsList(List<AlraniaPost> items, String listStyle, String imgPath, String userImagePath, String lowImg) {
        this.listItems = items;
        this.tag = listStyle;
        this.imgPath = imgPath;
        this.userPath = userImagePath;
        this.lowImgPath = lowImg;
        notifyDataSetChanged();
    }

    /**
     * Decodes the description and turns each hashtag into a purple tappable span that reports the
     * tag text, including '#', with the row position. For example, "hi #sun and #sea" gets spans
     * "#sun" (3 to 7) and "#sea" (12 to 16). If decoding fails the raw text is spanned instead.
     */
    private void setTags(TextView pTextView, String pTagString, final int position) {
        try {
            pTagString = URLDecoder.decode(pTagString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pTagString == null || pTagString.isEmpty())
                return;

            SpannableString string = new SpannableString(pTagString);

            int start = -1;
            // A tag ends only at a space or at the end of the text. Other whitespace such as a
            // newline does not end it, and a lone '#' as the last character gets no span.
            for (int i = 0; i < pTagString.length(); i++) {
                if (pTagString.charAt(i) == '#') {
                    // A second '#' before any space restarts the tag, so "#a#b " gives one span,
                    // "#b".
                    start = i;
                } else if ((pTagString.charAt(i) == ' ' || i == pTagString.length() - 1) && start != -1) {
                    if (i == pTagString.length() - 1) {
                        // Moves the end past the last character so substring includes it. The
                        // loop's own increment then ends the scan.
                        i++; // case for if hash is last word and there is no
                        // space after word
                    }

                    final String tag = pTagString.substring(start, i);
                    string.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onViewClicked(pTextView, position, tag);

                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Tags are drawn in the same purple as the follow text and without the
                            // default link underline.
                            ds.setColor(Color.parseColor("#5e22e8"));
                            ds.setUnderlineText(false);
                        }
                    }, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    start = -1;
                }
            }

            // Without LinkMovementMethod, taps would not reach the ClickableSpans.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // Copying into a builder keeps every span set above.
            stringBuilder.append(string);
            pTextView.setText(stringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
