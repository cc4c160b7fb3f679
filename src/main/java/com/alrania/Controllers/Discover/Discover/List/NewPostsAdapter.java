/*
 * Binds a list of AlraniaPost items into a RecyclerView feed of post cards, with an optional
 * horizontal row of suggested users at position 1. onCreateViewHolder picks PostHolder or
 * SuggestedRecyclerHolder from getItemViewType. onBindViewHolder fills each card from its post:
 * Glide loads built from configured path prefixes, the brand list, a hashtag-linked description
 * that may be shortened with a "...more" link, the like and comment counters, and the follow
 * button. Taps in either holder go to the shared RecyclerViewClickListener with the adapter
 * position. For likes and follows the holder first updates the post and the views in place when
 * isUser is set. The suggested-users child adapter is created by its holder and kept in a field so
 * setSuggestedUsers can refresh it later.
 */
package com.alrania.Controllers.Discover.Discover.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.Controllers.Discover.Discover.List.PostsController.SuggestedUsersToFollowAdapter;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.GlideApp;
import com.alrania.GlideRequest;
import com.alrania.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every holder's heart animation: decelerate for the grow and fade phases,
     * accelerate for the shrink.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private RecyclerViewClickListener listener;
    private ArrayList<AlraniaPost> listItems;
    /**
     * Id of the viewing user; a post whose userId equals it gets its follow button made invisible.
     */
    private String mUserId;
    /**
     * When true, like and follow taps update the post and the views at once before the listener is
     * told; when false, only the listener is called.
     */
    private boolean isUser;
    /**
     * URL prefixes: imgPath for full post images, userImagePath for avatars, lowImagePath for post
     * thumbnails. Each is joined directly to a file name, so any separator must already end the
     * prefix.
     */
    private String imgPath;
    private String userImagePath;
    private String lowImagePath;
    private Context context;
    /**
     * Child adapter of the suggested-users row. It is assigned only in SuggestedRecyclerHolder's
     * constructor, so it is null until that row's holder is created, and afterwards it points at
     * the adapter of the newest such holder.
     */
    private SuggestedUsersToFollowAdapter suggestedusersAdapter;

    /**
     * Returns the list last bound into the suggested-users row, or null if that row has not yet
     * been bound with a non-empty list.
     */
    public ArrayList<AlraniaUser> getSuggestedUsers() {
        return suggestedUsers;
    }

    /**
     * Stores the users on the post at index 1, so the list needs at least two items. The child
     * adapter is refreshed only for a non-null list, and that call needs suggestedusersAdapter to
     * exist already. A null list still reaches the post, so the next bind hides the row.
     */
    public void setSuggestedUsers(ArrayList<AlraniaUser> suggestedUsers) {
        listItems.get(1).setSuggestedUsers(suggestedUsers);
        if (suggestedUsers != null)
            suggestedusersAdapter.setList(suggestedUsers);
    }

    /**
     * Assigned in onBindViewHolder, not in setSuggestedUsers.
     */
    private ArrayList<AlraniaUser> suggestedUsers;

    public NewPostsAdapter(Context context, ArrayList<AlraniaPost> postList, String userId, RecyclerViewClickListener listener, boolean isUser, String imgPath, String userImagePath, String lowImagePath) {
        this.mUserId = userId;
        // The list is kept by reference, not copied; the like handler writes userLikes and likes
        // into these same post objects.
        listItems = postList;
        this.listener = listener;
        this.isUser = isUser;
        this.imgPath = imgPath;
        this.userImagePath = userImagePath;
        this.context = context;
        this.lowImagePath = lowImagePath;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * @param position getItemViewType is used to show the item at position 1 with a different ViewHolder
     *                 when it is flagged as the suggested users row
     * @return type
     */
    @Override
    public int getItemViewType(int position) {

        // Only index 1 can be the suggested row, and only when that post is flagged. For example,
        // a flagged post at index 1 gives type 1, while a flagged post at index 3 still renders as
        // a normal card.
        if (position == 1 && listItems.get(1).isFlag()) {
            return 1;
        }
        return 0;
    }

    /**
     * @param parent   ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == 1) {
            //for suggested user list
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggested_users_to_follow_horizontal_recyclerview, parent, false);
            // Building this holder also creates a new child adapter and stores it in
            // suggestedusersAdapter.
            return new SuggestedRecyclerHolder(view);
        } else {
            //for posts
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.posts_item, parent, false);
            return new PostHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The post is read for both view types; for type 1 it only carries the suggested users.
        AlraniaPost cl = listItems.get(position);

        if (holder.getItemViewType() == 1) {
            //for suggested user list
            SuggestedRecyclerHolder suggestedRecyclerHolder = (SuggestedRecyclerHolder) (holder);
            //hide the row when there are no suggested users
            if (cl.getSuggestedUsers() == null || cl.getSuggestedUsers().size() == 0) {
                // GONE rather than INVISIBLE, so an empty row takes no space in the feed.
                suggestedRecyclerHolder.linearLayout.setVisibility(View.GONE);

            } else {
                suggestedRecyclerHolder.linearLayout.setVisibility(View.VISIBLE);
                // Pushes the users and the click listener into the child adapter, and remembers
                // the list for getSuggestedUsers.
                suggestedusersAdapter.setData(cl.getSuggestedUsers(), listener);
                suggestedUsers = cl.getSuggestedUsers();
            }
        } else {
            //for posts
            PostHolder hol = (PostHolder) holder;
            // Any exception while binding is printed, and the fields after the failing step are
            // not set for this card.
            try {

                // The low-resolution copy is requested as a Glide thumbnail and shown until the
                // full image from imgPath arrives; both use the same file name.
                GlideRequest<Drawable> thumbnailRequest = GlideApp
                        .with(context)
                        .load(lowImagePath + listItems.get(position).getPostFileName());

                // The memory cache is skipped and only the decoded resource is cached on disk; the
                // error drawable is shown if the full load fails.
                GlideApp.with(context).load(imgPath + cl.getPostFileName())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .thumbnail(thumbnailRequest)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .error(R.drawable.ic_alrania_error)
                        .into(hol.postImageView);


                // brand names of the tags on the bottom layout of the item
                if (null != cl.getTagsNew() && cl.getTagsNew().size() > 0) {
                    hol.brand_layout.setVisibility(View.VISIBLE);
                    CharSequence brands = "";
                    // Joins brand names with commas and ends with a period. For example, tags with
                    // brands A, B, C give "A, B, C." and a single tag gives "A.".
                    for (int j = 0; j < cl.getTagsNew().size(); j++) {
                        brands = TextUtils.concat(brands, ((AlraniaTag) cl.getTagsNew().get(j)).getBrand(), cl.getTagsNew().size() - 1 == j ? "." : ", ");
                    }
                    hol.brand_names.setText(brands);
                } else {
                    hol.brand_layout.setVisibility(View.GONE);
                }
                // A non-empty description goes through setTags, which makes hashtags clickable and
                // may shorten the text.
                if (cl.getPostDesc() != null && !cl.getPostDesc().isEmpty()) {
                    setTags(hol.post_description, cl.getPostDesc(), position);
                    hol.post_description.setVisibility(View.VISIBLE);
                } else {
                    hol.post_description.setVisibility(View.GONE);
                }

                // getUserLikes is boxed, so the null check comes first; only exactly 1 counts as
                // liked.
                if (cl.getUserLikes() != null && cl.getUserLikes() == 1) {
                    hol.btnLike.setImageResource(R.drawable.ic_heart_purple);
                } else {
                    hol.btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                }


                // A followed author's button is restyled and then hidden. Any other status,
                // including null, shows the Follow styling.
                if (cl.getFollowerStatus() != null && cl.getFollowerStatus() == 1) {
                    hol.follow.setText(R.string.following);
                    hol.follow.setBackgroundResource(R.drawable.alrania_button_new_);
                    hol.follow.setTextColor(Color.parseColor("#FFFFFF"));
                    hol.follow.setVisibility(View.GONE);
                } else {
                    hol.follow.setVisibility(View.VISIBLE);
                    hol.follow.setBackgroundResource(R.drawable.alrania_button_new_);
                    hol.follow.setTextColor(Color.parseColor("#5e22e8"));
                    hol.follow.setText(R.string.follow);
                }

                // Own posts override the branch above with INVISIBLE, which hides the button but
                // keeps its space in the layout.
                if (cl.getUserId() != null && (cl.getUserId().equals(mUserId))) {
                    hol.follow.setVisibility(View.INVISIBLE);
                }

                String imagePathFinal = "";
                try {
                    try {
                        // A pic_of_the_day of "-1" means getUserImage already holds a full
                        // address, and the badge is shown. Otherwise the avatar file name is
                        // prefixed with userImagePath. If this throws, the badge is hidden and
                        // imagePathFinal stays empty.
                        if (cl.getPic_of_the_day() != null && cl.getPic_of_the_day().equals("-1")) {
                            imagePathFinal = cl.getUserImage();
                            hol.tv_photo_of_th_day.setVisibility(View.VISIBLE);
                        } else {
                            imagePathFinal = userImagePath + cl.getUserImage();
                            hol.tv_photo_of_th_day.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        hol.tv_photo_of_th_day.setVisibility(View.GONE);
                    }
                    System.out.println(imagePathFinal);
                    // The avatar gets rounded corners (radius 8, margin 0); load errors fall back
                    // to the profile placeholder.
                    GlideApp
                            .with(context)
                            .load(imagePathFinal)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(R.drawable.ic_alrania_user_profile_placeholder)
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                            .into(hol.userImage);


                    // The display name is chosen in this order: user name, business name, first
                    // plus last name, first name alone, else empty. Each is URL-decoded as UTF-8,
                    // so '+' becomes a space and %xx sequences are decoded.
                    if (cl.getUserName() != null && !cl.getUserName().isEmpty()) {
                        hol.username.setText(URLDecoder.decode(cl.getUserName(), "UTF-8"));
                    } else if (cl.getBusinessName() != null && !cl.getBusinessName().isEmpty()) {
                        hol.username.setText(URLDecoder.decode(cl.getBusinessName(), "UTF-8"));
                    } else if (cl.getFirstName() != null && !cl.getFirstName().isEmpty()) {
                        if (cl.getLastName() != null && !cl.getLastName().isEmpty()) {
                            hol.username.setText(URLDecoder.decode(cl.getFirstName() + " " + cl.getLastName(), "UTF-8"));
                        } else {
                            hol.username.setText(URLDecoder.decode(cl.getFirstName(), "UTF-8"));
                        }
                    } else {
                        hol.username.setText("");
                    }
                    // Plural resources make the wording match the number. setCurrentText changes
                    // the text without running the switcher's animation.
                    hol.tsLikesCounter.setCurrentText(hol.tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, cl.getLikes(), cl.getLikes()));
                    hol.tsCommentsCounter.setCurrentText(hol.tsLikesCounter.getResources().getQuantityString(R.plurals.comments_count, cl.getComments(), cl.getComments()));
                    // Location is trimmed; null or empty clears the field so a recycled view does
                    // not keep an earlier location.
                    if (cl.getLocation() != null && !cl.getLocation().isEmpty())
                        hol.userLocation.setText(cl.getLocation().trim());
                    else
                        hol.userLocation.setText("");
                    hol.date.setText(cl.getCreated());

                    // Only isStar equal to 1 shows the star.
                    if (cl.getIsStar() != null && cl.getIsStar() == 1) {
                        hol.star.setVisibility(View.VISIBLE);
                    } else {
                        hol.star.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decodes the description and turns each #word into a purple, non-underlined clickable span
     * that reports the tag text and row index i to the listener. When the text has 31 or more
     * characters, it keeps the first 31 and appends a grey clickable "...more". If decoding fails,
     * the raw string is used.
     */
    private void setTags(final TextView pTextView, String s, final int i) {

        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (null != s && !s.isEmpty()) {
                SpannableString ss = new SpannableString(s);

                // start holds the index of the last '#' seen, or -1 when no tag is open. A second
                // '#' before a space restarts the tag there, and a '#' as the very last character
                // opens no span.
                int start = -1;
                for (int j = 0; j < s.length(); j++) {
                    if (s.charAt(j) == '#') {
                        start = j;
                    } else if (((s.charAt(j) == ' ') || (j == s.length() - 1)) && start != -1) {

                        // At the last character, j is moved one past it so the substring and span
                        // include that character. For example, "see #blue" yields "#blue" from 4
                        // to 9. The bump also ends the loop.
                        if (j == s.length() - 1) {
                            j++;
                        }

                        // A final copy, so the click handler can report the tag text including its
                        // '#'.
                        final String str = s.substring(start, j);

                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onViewClicked(pTextView, i, str);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#5e22e8"));
                                ds.setUnderlineText(false);
                            }
                        }, start, (j), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Closes the tag so the following words stay unlinked until another '#'.
                        start = -1;
                    }

                }
                // LinkMovementMethod is needed for the ClickableSpans to receive taps.
                pTextView.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(ss);
                // Texts of 31 characters or more are cut to the first 31 and get the suffix. For
                // example, 40 characters keep indexes 0 to 30, and exactly 31 keeps all 31 but
                // still gets "...more".
                if (spannableStringBuilder.length() >= 31) {
                    spannableStringBuilder.delete(31, spannableStringBuilder.length());
                    SpannableString spannableString = new SpannableString("...more");
                    // Only characters 3 to 7, the word "more", are clickable; a tap sends the
                    // "moreGOTO" marker instead of a tag.
                    spannableString.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            listener.onViewClicked(pTextView, i, "moreGOTO");

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.GRAY);
                        }
                    }, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(spannableString);

                }
                pTextView.setText(spannableStringBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list and all three image prefixes together, then redraws every row. The
     * suggestedUsers field and the child adapter are left as they are.
     */
    public void setmList(ArrayList<AlraniaPost> pSearchPost, String s, String s1, String lowImageUrl) {
        this.listItems = pSearchPost;
        this.imgPath = s;
        this.userImagePath = s1;
        this.lowImagePath = lowImageUrl;
        notifyDataSetChanged();

    }

    /**
     * Holds one post card's views and wires all its tap handlers once, at creation. Handlers read
     * the row through getAdapterPosition at tap time, so they follow the item even after the list
     * shifts.
     */
    private class PostHolder extends RecyclerView.ViewHolder {
        private ImageView postImageView, btnLike, btnComment, userImage, star, btnShare;
        private TextView post_description, tv_photo_of_th_day, date, brand_names, username, userLocation, commentsText, likesText;
        private RelativeLayout brand_layout;
        private Button follow;

        /**
         * TextSwitchers let a changed count move from the old text to the new one.
         */
        private TextSwitcher tsLikesCounter, tsCommentsCounter;
        //heart animation
        private View circleBackground;
        /**
         * Overlay shown only during the like animation; reset hides it together with the circle.
         */
        private ImageView heartImageView;

        private PostHolder(View view) {

            super(view);

            post_description = view.findViewById(R.id.post_description);
            tv_photo_of_th_day = view.findViewById(R.id.tv_photo_of_th_day);
            likesText = view.findViewById(R.id.likesText);
            commentsText = view.findViewById(R.id.commentsText);


            heartImageView = view.findViewById(R.id.heart);
            circleBackground = view.findViewById(R.id.circleBg);
            date = view.findViewById(R.id.date);
            btnLike = view.findViewById(R.id.btnLike);
            btnComment = view.findViewById(R.id.btnComments);
            btnShare = view.findViewById(R.id.btnMore);
            brand_layout = view.findViewById(R.id.brand_layout);
            userImage = view.findViewById(R.id.userimage);
            star = view.findViewById(R.id.star);
            username = view.findViewById(R.id.username);
            userLocation = view.findViewById(R.id.userlocation);
            follow = view.findViewById(R.id.follow);
            postImageView = view.findViewById(R.id.imagePost);
            brand_names = view.findViewById(R.id.brand_names);


            tsLikesCounter = (TextSwitcher) view.findViewById(R.id.tsLikesCounter);
            tsCommentsCounter = (TextSwitcher) view.findViewById(R.id.tsCommentsCounter);

            tsLikesCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());
                }
            });

            // Share passes the displayed bitmap, so it fires only once a BitmapDrawable is in the
            // image view; with any other drawable the tap does nothing.
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && postImageView.getDrawable() instanceof BitmapDrawable)
                        listener.onViewClicked(v, getAdapterPosition(), ((BitmapDrawable) postImageView.getDrawable()).getBitmap());
                }
            });

            btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());
                }
            });


            tsCommentsCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());
                }
            });


            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());

                }
            });


            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());

                }
            });


            userLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClicked(v, getAdapterPosition());

                }
            });

            // With isUser set, the button changes before the listener runs. Following a
            // not-yet-followed author switches to the Following style and hides the button;
            // unfollowing restores the Follow style. The post's followerStatus is not changed
            // here, so the next bind restyles from the model.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUser) {
                        String follow1 = (listItems.get(getAdapterPosition()).getFollowerStatus() != null && (listItems.get(getAdapterPosition()).getFollowerStatus() == 1)) ? "unfollow" : "follow";
                        if (follow1.equals("follow")) {
                            follow.setBackgroundResource(R.drawable.alrania_button_following);
                            follow.setTextColor(Color.parseColor("#FFFFFF"));
                            follow.setText(R.string.following);
                            follow.setVisibility(View.GONE);
                        } else {
                            follow.setBackgroundResource(R.drawable.alrania_button_new_);
                            follow.setText(R.string.follow);
                        }
                    }
                    listener.onViewClicked(v, getAdapterPosition());
                }
            });


            postImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewClicked(v, getAdapterPosition());
                }
            });

            // When isUser is set, toggles the like at once. The button stops being clickable until
            // enableButton is called, the post's userLikes and likes are flipped in the shared
            // list, and the icon and counter change. The listener then receives "1", "0", or ""
            // when nothing was toggled.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String likeStatus = "";


                    if (isUser) {
                        // Blocks repeat taps while the change is pending; enableButton makes the
                        // button clickable again.
                        btnLike.setClickable(false);

                        int likesCount = listItems.get(getAdapterPosition()).getLikes();


                        if (listener != null) {

                            // Null and 0 both count as not liked. For example, likes 4 with
                            // userLikes 0 becomes userLikes 1 and likes 5, and the heart animation
                            // plays.
                            if (listItems.get(getAdapterPosition()).getUserLikes() == null || listItems.get(getAdapterPosition()).getUserLikes() == 0) {
                                //user likes are 0 here and we are setting it to 1
                                likeStatus = "1";
                                listItems.get(getAdapterPosition()).setUserLikes(1);
                                likesCount = likesCount + 1;
                                listItems.get(getAdapterPosition()).setLikes(likesCount);

                                //for heart animation
                                heart();

                                btnLike.setImageResource(R.drawable.ic_heart_purple);
                            } else {
                                likeStatus = "0";
                                listItems.get(getAdapterPosition()).setUserLikes(0);
                                likesCount = likesCount - 1;
                                listItems.get(getAdapterPosition()).setLikes(likesCount);
                                btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                                // An unlike writes the new count directly, without animation; for
                                // example, 5 likes becomes "4 likes".
                                tsLikesCounter.setCurrentText(tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, likesCount, likesCount));
                            }
                        }

                        // A like, and the empty status left when the listener is null, go through
                        // the animated counter instead.
                        if (!likeStatus.equals("0"))
                            updateLikesCounter(likesCount);
                    }
                    listener.onViewClicked(v, getAdapterPosition(), likeStatus);
                }
            });
        }


        /**
         * Pops the circle and heart over the image. The circle grows from 0.1 to 1 in 200 ms and
         * fades out from 150 ms to 350 ms. The heart grows in 300 ms, then shrinks to 0 over the
         * next 300 ms, so the whole run lasts 600 ms.
         */
        private void heart() {
            circleBackground.setVisibility(View.VISIBLE);
            heartImageView.setVisibility(View.VISIBLE);

            // Start values are set before starting so a reused holder does not begin from the last
            // run's final scale or alpha.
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
            // The shrink is chained after the heart's scale-up instead of running with the other
            // animators.
            animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

            // When the set ends, both views go back to GONE.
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
         * Shows count minus one without animation, then switches to the count so the TextSwitcher
         * moves from the old text to the new. For example, 5 shows "4 likes" first and then "5
         * likes". It expects the count to be already incremented.
         */
        private void updateLikesCounter(int likesCount) {
            String likesText = tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, likesCount - 1, likesCount - 1);

            tsLikesCounter.setCurrentText(likesText);

            likesText = tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, likesCount, likesCount);
            tsLikesCounter.setText(likesText);
        }

    }

    /**
     * Row at position 1 with a horizontal list of suggested users and a see-all link that reports
     * its position to the listener.
     */
    private class SuggestedRecyclerHolder extends RecyclerView.ViewHolder {


        private LinearLayout linearLayout;
        private TextView viewAll;
        private RecyclerView recyclerView;

        public SuggestedRecyclerHolder(View itemView) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.parentId);

            viewAll = (TextView) itemView.findViewById(R.id.seeAll);


            recyclerView = (RecyclerView) itemView.findViewById(R.id.postRecycle);
            // Each new holder replaces the adapter-level suggestedusersAdapter, which
            // onBindViewHolder and setSuggestedUsers then use.
            suggestedusersAdapter = new SuggestedUsersToFollowAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Tells the RecyclerView that changes to its items do not alter its own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(suggestedusersAdapter);

            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClicked(view, getAdapterPosition());

                    }
                }
            });
        }
    }

    /**
     * Makes a view clickable again, such as the like button that its tap handler disables.
     */
    public void enableButton(View view) {
        view.setClickable(true);
    }

}
