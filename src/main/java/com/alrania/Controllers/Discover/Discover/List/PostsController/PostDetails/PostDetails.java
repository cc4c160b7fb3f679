/*
 * Shows one post in full (image, author, like and comment counters, a description with clickable
 * hashtags, product tags and the latest comments) and lets the user like, follow, comment with
 * @mentions, share, report or delete. The post arrives as an intent extra and is drawn at once by
 * setData. loadPostFromNetwork then replaces it with a fresh copy, and the handlers read and
 * change that one post field. Tags and comments are merged into the list field behind the comment
 * adapter, whose clicks come back through onViewClicked and onSpanClicked with positions into that
 * list. Like and comment changes are shown before the server answers and undone on failure, and
 * the final counts go back to the caller as the activity result.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.alrania.Controllers.Discover.Discover.List.ListClass;
import com.alrania.Controllers.Discover.Discover.List.PostsController.Comments.CommentsFragment;
import com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts.LikesFragment;
import com.alrania.Controllers.Profile.PostController.HashtagFragment;
import com.alrania.Controllers.Profile.PostController.PostZoomView;
import com.alrania.Controllers.Profile.PostController.ShareIntentActivity;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.CheckDeviceSupportBitmap;
import com.alrania.AlraniaModel.AlraniaComment;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.AlraniaNetwork.NetworkModel;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.RealPathUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the detail screen. It also serves as the click listener handed to
 * CommentAndTagsAdapter and CateogryAdapter. Its updateTitle, from PostDetailsTitle, sets the
 * header text. Profile, likes, hashtag and category screens are fragments placed in main_content
 * with a back stack, which onBackPressed unwinds before the activity itself finishes.
 */
public class PostDetails extends Base implements RecyclerViewClickListener,PostDetailsTitle {

    private static final String TAG = "PostDetailsController";

    /**
     * Shared by every run of heart(): decelerate for the grow-in steps, accelerate for the heart's
     * shrink-out.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    private ImageView backButton;
    private TextView title;

    /**
     * Overlay views for the like burst; heart() shows them and reset() hides them again when the
     * animation ends.
     */
    private View circleBackground;
    private ImageView heartImageView;
    /**
     * Rows shown by commentAndTagsAdapter: the post's AlraniaTag entries first, then
     * AlraniaComment entries. Positions reported back by the adapter index into this list, so it
     * has to be rebuilt together with the adapter's copy whenever tags or comments change.
     */
    private ArrayList<Object> list;
    private ImageView userImage;
    private ImageView postimage;
    private TextView username;
    private TextView userLocation;
    private TextView dateTextView;
    private Button followButton;
    private ImageView btnLike;
    private ImageView btnShare;
    private ImageView btnComment;
    /**
     * TextSwitchers let a count change animate from the old text to the new one; setCurrentText
     * changes the text without that animation.
     */
    private TextSwitcher tsLikesCounter;
    private TextSwitcher tsCommentsCounter;
    private ImageView starImage;
    private TextView tvphotoOfTheDay;
    private TextView commentsCount;
    private ImageView comment;
    private TextView postDescription;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private ArrayAdapter<String> adapter;
    /**
     * Comment input box; its text watcher and custom tokenizer drive the @-mention suggestions,
     * and its text is what the submit handler posts.
     */
    private MultiAutoCompleteTextView commentSuggestions;
    /**
     * The post on screen. It starts as the intent extra and is replaced by a new object when
     * loadPostFromNetwork succeeds, so code must read the field each time instead of holding on to
     * an earlier reference.
     */
    private AlraniaPost post;
    /**
     * Created on the first rebuild of the rows and reused afterwards; later rebuilds pass the new
     * list through setList.
     */
    private CommentAndTagsAdapter commentAndTagsAdapter;
    private boolean stillCommenting;
    private ImageButton reportButton;
    CateogryAdapter cateogryAdapter;
    private RecyclerView cateogryRecyclerView;
    /**
     * Optional "tag" extra; the value "thumbnail" makes setData reload the main image even when
     * the view already shows one.
     */
    private String tag;
    /**
     * Caller's position for this post, -1 when the extra is absent; it is echoed back unchanged in
     * the result so the caller can update the matching row.
     */
    private int pos=-1;

    /**
     * Fetches the full comment list, stores it on the post, sets the comment count to the list
     * size, animates the counter from the old count to the new one and rebuilds the rows. Example:
     * a stored count of 4 and 6 comments returned switch the counter from 4 to 6. Only a response
     * value of 1 is applied; other values and JSON errors leave everything as it was, and network
     * errors go to handleError.
     */
    private void getComments() {

        // Integer.parseInt runs before any try, so a post id that is not numeric throws
        // NumberFormatException out of this method before a request is made.
        HttpPost request = AlraniaPostRequestFactory.getCommentsForPostRequest(getUser().getUserId(), getUser().getAuthKey(), Integer.parseInt(post.getId()), getDeviceToken());
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // getInt also accepts a numeric string, so both 1 and "1" in the response pass
                    // this check.
                    int responseInt = response.getInt("response");
                    if (responseInt == 1) {

                        List<AlraniaComment> commentList = new ArrayList<>();
                        Type listType = new TypeToken<List<AlraniaComment>>() {
                        }.getType();

                        commentList = new Gson().fromJson(response.getString("data"), listType);
                        post.setCommentsData(commentList);
                        // The old count is read before it is overwritten, because
                        // updateCommentsCounter needs both the old and the new value to animate
                        // between them.
                        int currentCommentsCount = post.getComments();
                        post.setComments(commentList.size());

                        updateCommentsCounter(currentCommentsCount, post.getComments());
                        setComments();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, "");

            }
        };

        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, this);
        manager.executePostAndCheckInternet();
    }

    /**
     * Rebuilds the rows from the post's tags and comments and hands them to the adapter. With
     * three or more comments only the last three are shown, and commentsCount turns into a link
     * reading "More Comments" plus the total, which opens the full list. Example: 5 comments give
     * the tags followed by comments 3, 4 and 5, and the link shows 5. With fewer, every comment is
     * shown and the link is hidden.
     */
    private void setComments() {

        list = new ArrayList<>();
        // Tags always come first and comments after them. onViewClicked relies on this order: it
        // indexes post.getTagsNew() with the same position for "wantit" rows and casts list
        // entries to AlraniaComment for comment rows.
        list.addAll(post.getTagsNew());
        if (post.getCommentsData() != null && post.getCommentsData().size() >= 3) {
            // subList takes the half-open range [size - 3, size), which is the last three entries;
            // with exactly three comments it takes all of them and the link still appears.
            list.addAll(post.getCommentsData().subList(post.getCommentsData().size() - 3, post.getCommentsData().size()));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString moreCommentssString = new SpannableString("More Comments ");
            // The label and the count get separate colour spans, grey and purple, so the total
            // stands out inside the link text.
            moreCommentssString.setSpan(new ForegroundColorSpan(Color.parseColor("#797979")), 0, moreCommentssString.length(), 0);
            builder.append(moreCommentssString);
            SpannableString commentsCountSpannable = new SpannableString(String.valueOf(post.getCommentsData().size()));
            commentsCountSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5e22e8")), 0, commentsCountSpannable.length(), 0);
            builder.append(commentsCountSpannable);
            SpannableString lessString = new SpannableString(" >");
            moreCommentssString.setSpan(new ForegroundColorSpan(Color.parseColor("#797979")), 0, moreCommentssString.length(), 0);
            builder.append(lessString);
            commentsCount.setText(builder, TextView.BufferType.SPANNABLE);
            commentsCount.setVisibility(View.VISIBLE);

        } else {
            list.addAll(post.getCommentsData());
            commentsCount.setVisibility(View.GONE);
        }

        // On the first call the adapter is created and attached; after that the same adapter
        // receives each new list.
        if (commentAndTagsAdapter == null) {
            commentAndTagsAdapter = new CommentAndTagsAdapter(list, this);
            recyclerView.setAdapter(commentAndTagsAdapter);
        } else {
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(commentAndTagsAdapter);
            commentAndTagsAdapter.setList(list);
        }

    }

    /**
     * Request code 9 belongs to the comments screen opened from the commentsCount link. When it
     * returns RESULT_OK, its "commentsList" extra replaces the post's comments and the rows are
     * rebuilt; other request codes and cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 9) {
            post.setCommentsData((List<AlraniaComment>) data.getSerializableExtra("commentsList"));
            setComments();
        }
    }

    /**
     * Order matters here: the views are bound first, setData draws the intent's copy of the post
     * at once, the network refresh follows and later overwrites it, and the listeners are attached
     * last. findViewById needs post already set, because it builds the category adapter from
     * post.getCategories().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_details_layout_);


        // The post must arrive as a Serializable "post" extra; "pos" and "tag" are optional and
        // keep their defaults when missing.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("post") != null) {
            post = (AlraniaPost) getIntent().getExtras().getSerializable("post");
            try {
                pos = getIntent().getIntExtra("pos", -1);
             } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tag = getIntent().getStringExtra("tag");
             } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            Intent i = new Intent();
            i.putExtra("likeCount", post.getLikes());
            i.putExtra("pos", -1);
            i.putExtra("likesResult", -1);
            i.putExtra("commentsResult", -1);
            setResult(RESULT_CANCELED,i);
            finish();

        }

        findViewById();

        setData(false);

        loadPostFromNetwork();

        setListeners();
    }

    /**
     * Binds every view once. The comment list sits inside the outer scroll view with its own
     * nested scrolling off, and the categories form a horizontal strip.
     */
    private void findViewById() {
        title = (TextView) findViewById(R.id.title);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

        commentsCount = (TextView) findViewById(R.id.commentsCount);
        recyclerView = (RecyclerView) findViewById(R.id.commentsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the RecyclerView leaves scrolling to the enclosing
        // NestedScrollView, so scrollToBottom on that view is what brings the last row into reach.
        recyclerView.setNestedScrollingEnabled(false);
        reportButton = (ImageButton) findViewById(R.id.report);
        backButton = (ImageView) findViewById(R.id.back);
        userImage = (ImageView) findViewById(R.id.userimage);
        starImage = (ImageView) findViewById(R.id.star);
        commentSuggestions = (MultiAutoCompleteTextView) findViewById(R.id.commentAutoComplete);
        heartImageView = (ImageView) findViewById(R.id.heart);
        circleBackground = findViewById(R.id.circleBg);

        btnLike = (ImageView) findViewById(R.id.like);
        btnComment = (ImageView) findViewById(R.id.comment);
        btnShare = (ImageView) findViewById(R.id.share);

        tsLikesCounter = (TextSwitcher) findViewById(R.id.tsLikesCounter);
        tsCommentsCounter = (TextSwitcher) findViewById(R.id.tsCommentsCounter);
        comment = (ImageView) findViewById(R.id.makecomment);

        postimage = (ImageView) findViewById(R.id.imagePost);
        followButton = (Button) findViewById(R.id.follow);
        cateogryRecyclerView = (RecyclerView) findViewById(R.id.cateogryRecyclerView);
        cateogryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Built from the intent's copy of the post; loadPostFromNetwork later swaps in the
        // refreshed categories through updateList, or hides the strip.
        cateogryAdapter = new CateogryAdapter(post.getCategories(), this);
        cateogryRecyclerView.setAdapter(cateogryAdapter);
        tvphotoOfTheDay = (TextView) findViewById(R.id.tv_photo_of_th_day);
        postDescription = (TextView) findViewById(R.id.post_description);

        dateTextView = (TextView) findViewById(R.id.date);
        userLocation = (TextView) findViewById(R.id.userlocation);

        username = (TextView) findViewById(R.id.username);
    }

    /**
     * Copies the post into the views. isRefresh is false on the first call from onCreate and true
     * after the network reload; only the photo-of-the-day banner depends on it, so the banner
     * keeps its first state. Images load only into empty views, except that a "thumbnail" tag
     * forces the main image to reload. Everything sits in one try, so an exception at any step
     * skips all later ones. An example is IllegalArgumentException from URLDecoder on a malformed
     * percent sequence in a name.
     */
    private void setData(boolean isRefresh) {
        try {

            if (!isRefresh) {
                // The banner shows only when pic_of_the_day is exactly the string "-1"; null or
                // any other value hides it.
                if (post.getPic_of_the_day() != null && post.getPic_of_the_day().equals("-1")) {
                    tvphotoOfTheDay.setVisibility(View.VISIBLE);
                } else {
                    tvphotoOfTheDay.setVisibility(View.GONE);
                }
            }

            // The post owner sees the report button, which leads to the delete option; for other
            // users it is hidden once the post is marked reported "1", and otherwise left as the
            // layout set it.
            if (getUser().getUserId().equals(post.getUserId())) {
                reportButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(post.getReported())) {

                reportButton.setVisibility(View.GONE);
            }

            // userLikes 1 means the current user likes the post and shows the filled heart; any
            // other value shows the outline.
            if (post.getUserLikes() == 1) {
                btnLike.setImageResource(R.drawable.ic_heart_purple);
            } else {
                btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
            }

            if (post.getCreated() != null) {
                dateTextView.setText(post.getCreated());
            }


            // Three cases: on the user's own post the button is hidden; for an author already
            // followed (status 1) it is styled as following and also hidden; any other status,
            // null included, shows a Follow button with white text.
            if ((getUser().getUserId() != null && getUser().getUserId().equals(post.getUserId()))) {
                followButton.setVisibility(View.GONE);
            } else if (post.getFollowerStatus() != null && post.getFollowerStatus() == 1) {
                followButton.setText(R.string.following);
                followButton.setBackgroundResource(R.drawable.alrania_button_new_);
                followButton.setTextColor(Color.parseColor("#FFFFFF"));
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setBackgroundResource(R.drawable.alrania_button_background);
                followButton.setTextColor(Color.parseColor("#ffffff"));
                followButton.setText(R.string.follow);
            }

            // The URL is the base path plus the file name, or just the file name when no base path
            // is set. The image is cached on disk as source data but skips the memory cache, and
            // dontTransform keeps Glide from applying transformations to it.
            if ((postimage.getDrawable() == null  || (tag != null && tag.equals("thumbnail"))) && post.getPostFileName() != null) {

                String url = "";

                if (post.getImage_base_path() != null) {
                    url = post.getImage_base_path() + post.getPostFileName();
                } else {
                    url = "" + post.getPostFileName();
                }
                GlideApp.with(PostDetails.this)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(true)
                        .dontTransform()
                        .into(postimage);
            }

            // The avatar follows the same base-path rule, is drawn with rounded corners of radius
            // 8 and margin 0, and falls back to the profile placeholder on error. It loads only
            // into an empty view, so a refresh does not fetch it again.
            if (post.getUserImage() != null && !post.getUserImage().isEmpty() && userImage.getDrawable() == null) {

                String userImagePath = "";

                if (post.getUserImageBasePath() != null) {
                    userImagePath = post.getUserImageBasePath() + post.getUserImage();
                } else {
                    userImagePath = "" + post.getUserImage();
                }


                GlideApp.with(PostDetails.this)
                        .load(userImagePath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .error(R.drawable.ic_alrania_user_profile_placeholder).into(userImage);
            }
            // Display name precedence: user name, then business name, then first name plus last
            // name, then the first name alone; each is URL-decoded, and with none set the view is
            // cleared. Example: no user name, no business name, first "Ann" and last "Lee" show
            // "Ann Lee".
            if (post.getUserName() != null && !post.getUserName().isEmpty()) {
                username.setText(URLDecoder.decode(post.getUserName(), "UTF-8"));
            } else if (post.getBusinessName() != null && !post.getBusinessName().isEmpty()) {
                username.setText(URLDecoder.decode(post.getBusinessName(), "UTF-8"));
            } else if (post.getFirstName() != null && !post.getFirstName().isEmpty()) {
                if (post.getLastName() != null && !post.getLastName().isEmpty()) {
                    username.setText(URLDecoder.decode(post.getFirstName() + " " + post.getLastName(), "UTF-8"));
                } else {
                    username.setText(URLDecoder.decode(post.getFirstName(), "UTF-8"));
                }
            } else {
                username.setText("");
            }
            if (username.getText() == null || username.getText().toString().isEmpty()) {
                if (post.getUserName() != null && !post.getUserName().isEmpty()) {
                    username.setText(URLDecoder.decode(post.getUserName(), "UTF-8"));
                } else if (post.getBusinessName() != null && !post.getBusinessName().isEmpty()) {
                    username.setText(URLDecoder.decode(post.getBusinessName(), "UTF-8"));
                } else if (post.getFirstName() != null && !post.getFirstName().isEmpty()) {
                    if (post.getLastName() != null && !post.getLastName().isEmpty()) {
                        username.setText(URLDecoder.decode(post.getFirstName() + " " + post.getLastName(), "UTF-8"));
                    } else {
                        username.setText(URLDecoder.decode(post.getFirstName(), "UTF-8"));
                    }
                }
            }

            // getQuantityString picks the plural form for the count and formats the count into it;
            // setCurrentText shows it at once without the switch animation, which suits first
            // display and refresh alike.
            try {
                // Set the initial text without an animation
                int likes = post.getLikes();
                tsLikesCounter.setCurrentText(tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, likes,likes));
                int comments = post.getComments();
                tsCommentsCounter.setCurrentText(tsCommentsCounter.getResources().getQuantityString(R.plurals.comments_count, comments,comments));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (post.getLocation() != null && !post.getLocation().isEmpty()) {
                userLocation.setText(post.getLocation());
            }

            // setTags URL-decodes the description and turns each #word into a clickable span that
            // opens the hashtag screen.
            if (postDescription != null) {
                setTags(postDescription, post.getPostDesc());
            }

            // INVISIBLE keeps the star's space in the layout, so the header does not shift between
            // starred and plain posts.
            if (post.getIsStar() == 1) {
                starImage.setVisibility(View.VISIBLE);
            } else {
                starImage.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share dialog for the given bitmap. The share text is the first category's name, or
     * nothing, followed by the tag description; it goes onto the clipboard before the dialog
     * shows. Each network button records a share with getShareSocialRequest and then starts
     * ShareIntentActivity with a bundle of post, user and text data. The record's response and
     * errors are only logged, so they never block the share.
     */
    private void showShare(final Bitmap bitmapView) {
        try {
            // Categories are held untyped, hence the cast to Cateogries; an empty category list
            // gives an empty title.
            final String title = post.getCategories().size() > 0 ? ((Cateogries) post.getCategories().get(0)).getName() : "";
            final String shareText = title + " " + getContentDescription(post.getTagsNew()).trim();
            if (shareText.length() > 0) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData plainText = ClipData.newPlainText("Copied text", shareText);
                clipboardManager.setPrimaryClip(plainText);
            }
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.setContentView(R.layout.sharing_post_dialog);
            final Button txtTwitter = (Button) dialog.findViewById(R.id.txttwitter);
            final Button txtFb = (Button) dialog.findViewById(R.id.txtfacebook);
            final Button txtInstagram = (Button) dialog.findViewById(R.id.txtinstagram);
            // lang_login is a string resource, so which share buttons show depends on the active
            // locale's resources; with "ch" only the Twitter button remains.
            if (getString(R.string.lang_login).equals("ch")) {
                txtFb.setVisibility(View.GONE);
                txtInstagram.setVisibility(View.GONE);
            }

            dialog.findViewById(R.id.txttwitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    try {


                        HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());
                        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Response", "" + response.toString());

                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", "" + error.getMessage());


                            }
                        };
                        AlraniaServiceManager manager = null;
                        try {
                            manager = new AlraniaServiceManager(request, listener, errorListener, PostDetails.this);
                            manager.executePost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String addTwitter = getContentDescription(post.getTagsNew());

                        // The web link is BASE_URL plus "/ideabooks/detail/" plus the post id,
                        // with a leading space; for post id 42 it ends in "/ideabooks/detail/42".
                        String addWeb = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();

                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_TEXT", addTwitter);
                        bundle.putString("postID", post.getId());
                        bundle.putString("userId", getUser().getUserId());
                        bundle.putString("authKey", getUser().getAuthKey());
                        bundle.putString("deviceToken", getDeviceToken());
                        bundle.putString("deviceType", "android");
                        bundle.putString("title", title);

                        bundle.putString("socialNetwork", "Twitter");
                        bundle.putString("ShareUrl", addWeb);
                        try {
                            // The bitmap gets the watermark and is written to a JPEG file, and
                            // that file's path, as resolved by RealPathUtil, goes into
                            // EXTRA_STREAM. If any step throws, the bundle simply has no image and
                            // the share still starts.
                            Uri imageUri = getImageUri(addAlraniaWatermarkOnImage(bitmapView));
                            bundle.putString("EXTRA_STREAM", RealPathUtil.getPath(getApplicationContext(), Uri.fromFile(new File(imageUri + ""))));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            dialog.dismiss();

                            // The dialog is dismissed before the share screen starts; a failure to
                            // start it is shown to the user as a long toast carrying the exception
                            // message.
                            Intent sharePost = new Intent(PostDetails.this, ShareIntentActivity.class);
                            sharePost.putExtras(bundle);
                            v.getContext().startActivity(sharePost);
                            hideKeyboard();
                        } catch (Exception e) {
                            Toast.makeText(PostDetails.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                          }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same flow as Twitter, but this bundle has no EXTRA_STREAM image, adds the post's
            // location as "city", and takes userId from the post's owner instead of the current
            // user.
            dialog.findViewById(R.id.txtfacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    try {
                        HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Facebook", getDeviceToken());
                        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Response", "" + response.toString());


                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", "" + error.getMessage());


                            }
                        };
                        AlraniaServiceManager manager = null;
                        try {
                            manager = new AlraniaServiceManager(request, listener, errorListener, PostDetails.this);
                            manager.executePost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String addFb = getContentDescription(post.getTagsNew());
                        String addWeb = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();

                        Bundle bundle = new Bundle();

                        bundle.putString("EXTRA_TEXT", addFb);
                        bundle.putString("postID", post.getId());
                        bundle.putString("userId", post.getUserId());
                        bundle.putString("authKey", getUser().getAuthKey());
                        bundle.putString("deviceToken", getDeviceToken());
                        bundle.putString("deviceType", "android");
                        bundle.putString("title", title);
                        bundle.putString("city", post.getLocation());
                        bundle.putString("socialNetwork", "Facebook");
                        bundle.putString("ShareUrl", addWeb);

                        try {
                            dialog.dismiss();

                        Intent sharePost = new Intent(PostDetails.this, ShareIntentActivity.class);
                        sharePost.putExtras(bundle);
                        v.getContext().startActivity(sharePost);
                        } catch (Exception e) {
                            Toast.makeText(PostDetails.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.findViewById(R.id.txtinstagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Instagram first opens a second dialog that previews the share text and the
                    // bitmap at 0.88 alpha. Only its OK button records the share and starts
                    // ShareIntentActivity with the watermarked image and socialNetwork
                    // "Instagram". The first dialog is dismissed as the preview opens.
                    final Dialog dialog2 = new Dialog(PostDetails.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dialog2.setContentView(R.layout.alrania_share_text);
                    TextView share = (TextView) dialog2.findViewById(R.id.txt_share);
                    TextView titleView = (TextView) dialog2.findViewById(R.id.title);
                    TextView title1 = (TextView) dialog2.findViewById(R.id.title1);
                    TextView title2 = (TextView) dialog2.findViewById(R.id.title2);
                    TextView title3 = (TextView) dialog2.findViewById(R.id.title3);
                    TextView tagtext = (TextView) dialog2.findViewById(R.id.edtcaption);
                    final Button Ok = (Button) dialog2.findViewById(R.id.btnok);
                    ImageView share1 = (ImageView) dialog2.findViewById(R.id.imshare);
                    share.setText(shareText.toString().trim());
                    titleView.setAlpha(0.88f);
                    title1.setAlpha(0.88f);
                    title2.setAlpha(0.88f);
                    share.setAlpha(0.88f);
                    title3.setAlpha(0.88f);
                    tagtext.setAlpha(0.88f);
                    Ok.setAlpha(0.88f);
                    // The preview shows the bitmap without the watermark; the watermark is added
                    // only to the file that is actually shared.
                    share1.setImageBitmap(bitmapView);
                    dialog2.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());
                                final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d("Response", "" + response.toString());

                                    }
                                };

                                Response.ErrorListener errorListener = new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("Error", "" + error.getMessage());

                                    }
                                };
                                AlraniaServiceManager manager = null;
                                try {
                                    manager = new AlraniaServiceManager(request, listener, errorListener, PostDetails.this);
                                    manager.executePost();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog2.dismiss();
                                String addInsta = getContentDescription(post.getTagsNew());
                                String addWeb = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();

                                Bundle bundle = new Bundle();

                                bundle.putString("EXTRA_TEXT", addInsta);
                                bundle.putString("postID", post.getId());
                                bundle.putString("userId", getUser().getUserId());
                                bundle.putString("authKey", getUser().getAuthKey());
                                bundle.putString("deviceToken", getDeviceToken());
                                bundle.putString("deviceType", "android");
                                bundle.putString("title", title);

                                bundle.putString("socialNetwork", "Instagram");
                                bundle.putString("ShareUrl", addWeb);
                                try {
                                    Uri imageUri = getImageUri(addAlraniaWatermarkOnImage(bitmapView));
                                    bundle.putString("EXTRA_STREAM", RealPathUtil.getPath(getApplicationContext(), Uri.fromFile(new File(imageUri + ""))));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Intent sharePost = new Intent(PostDetails.this, ShareIntentActivity.class);
                                    sharePost.putExtras(bundle);
                                    v.getContext().startActivity(sharePost);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(PostDetails.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.dismiss();
                    dialog2.show();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getContentDescription(List<AlraniaTag> tagsNew) {
        String tagtwittr = " @myfashom";
        if (tagsNew != null) {
            for (int i = 0; i < tagsNew.size(); i++) {
                AlraniaTag tagobj = tagsNew.get(i);
                // getProductType is preferred; when it is null or empty, getProduct_type fills the
                // text instead, so a tag with either field set still gets a product type.
                if (tagobj.getProductType() != null && !tagobj.getProductType().isEmpty())
                    tagtwittr += " " + tagobj.getProductType() + " @" + tagobj.getBrand();
                else
                    tagtwittr += " " + tagobj.getProduct_type() + " @" + tagobj.getBrand();

                if (i + 1 < tagsNew.size()) {
                    tagtwittr += ", ";
                }
            }
        }
        return tagtwittr;
    }

    /**
     * Returns a mutable copy of the bitmap with the watermark drawable stretched to the bitmap's
     * width and 76 px high, drawn across its bottom 76 rows; the input bitmap itself is not drawn
     * on. Example: a 1080×1350 bitmap gets a 1080×76 strip drawn at y = 1274. On any Exception or
     * OutOfMemoryError it returns null if the failure came before the copy, or the plain copy if
     * only the drawing failed.
     */
    private Bitmap addAlraniaWatermarkOnImage(Bitmap bitmap) {
        Bitmap result = null;
        try {
            Bitmap bitmapWatermarkOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alrania_watermark);

            Bitmap copyBitmapWatermark = Bitmap.createScaledBitmap(bitmapWatermarkOriginal, bitmap.getWidth(), 76, true);

            // copy is asked for a mutable bitmap because a Canvas can only draw into a mutable
            // one; the pixel config comes from CheckDeviceSupportBitmap.
            result = bitmap.copy(CheckDeviceSupportBitmap.GetBitmapConfig(), true);


            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(copyBitmapWatermark, 0, result.getHeight() - 76, paint);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends follow or unfollow, chosen from the current status, where 1 means already following.
     * On response 1 the status is set to match the action and the button is redrawn. On a JSON
     * error or a network error the status is set back to the state before the tap, an error is
     * reported, and the button is redrawn. Any other response value leaves the status and the
     * button unchanged.
     */
    private void followRequest() {

        final String action;
        if (post.getFollowerStatus() != null && post.getFollowerStatus() == 1) {
            action = "unfollow";
         } else {
            action = "follow";
        }

        HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), post.getUserId(), action);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String resp = response.getString("response");
                    if (resp.equals("1")) {

                        if (action.equals("follow")){
                            post.setFollowerStatus(1);

                        }else {
                            post.setFollowerStatus(0);
                        }
                            // Two exact server messages override the status set just above:
                            // "already followed" forces following, and "not followed, cannot
                            // unfollow" forces not following.
                            if (response.getString("msg").equals("This user is already followed")) {
                                post.setFollowerStatus(1);
                            } else if (response.getString("msg").equals("This user is not followed, cannot unfollow")) {
                                post.setFollowerStatus(0);
                            }

                        updateToFollowingButton();
                    }

                } catch (JSONException e) {
                    if (action.equals("follow")){
                        post.setFollowerStatus(0);

                    }else {
                        post.setFollowerStatus(1);
                        }
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    updateToFollowingButton();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action.equals("follow")){
                    post.setFollowerStatus(0);

                }else {
                    post.setFollowerStatus(1);
                }
                handleError(error, getString(R.string.following_user_error));
                updateToFollowingButton();
            }
        };

        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, this);
        manager.executePostAndCheckInternet();
    }

    /**
     * Sends the like ("1") or unlike ("0") that the click handler has already applied locally. On
     * response 1 the button is re-enabled, userLikes takes the status, and the like count becomes
     * the server's total_likes, replacing the local count. Any other response, a parse error or a
     * network error calls revokeLike to undo the local change.
     */
    private void likeButton(final String status) {

        String url = status.equals("1") ? "like" : "unlike";
        HttpPost request = AlraniaPostRequestFactory.getLikePostRequest(getUser().getUserId(), post.getId(), getUser().getAuthKey(), getDeviceToken(), url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String status2 = response.getString("response");

                    if (status2.equals("1")) {
                        btnLike.setEnabled(true);
                        post.setUserLikes(Integer.valueOf(status));
                        if (post.getUserLikes() == 1) {
                            post.setLikes(response.getInt("total_likes"));
                        }else {
                            post.setLikes(response.getInt("total_likes"));
                        }
                    } else {
                        btnLike.setEnabled(true);
                        revokeLike(status);
                     }
                } catch (Exception e) {
                    revokeLike(status);
                 }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                revokeLike(status);
                handleError(error, "");
            }
        };
        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, this);
        manager.executePostAndCheckInternet();
    }

    /**
     * Undoes an optimistic like or unlike. Status "0" means an unlike was sent, so the like is
     * restored and the count goes up by one; any other status removes the like and lowers the
     * count. Example: 10 likes, a tap on like shows 11, the request fails, and revokeLike("1")
     * animates 11 back to 10 with the outline heart. The button is re-enabled in both cases, since
     * the click handler disabled it.
     */
    private void revokeLike(String status) {
        if (status.equals("0")) {
            post.setUserLikes(1);
            updateLikesCounter(post.getLikes(), post.getLikes() + 1);

            post.setLikes(post.getLikes() + 1);
            btnLike.setImageResource(R.drawable.ic_heart_purple);
        } else {
            post.setUserLikes(0);
            updateLikesCounter(post.getLikes(), post.getLikes() - 1);

            post.setLikes(post.getLikes() - 1);
            btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
        }
         btnLike.setEnabled(true);
    }

    /**
     * Scrolls the outer NestedScrollView to its bottom, used after a comment is added locally.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Attaches every handler once, after the views are bound. The handlers read the post field
     * when they fire, not when they are attached, so they see the refreshed post after
     * loadPostFromNetwork replaces it.
     */
    private void setListeners() {
        commentsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CommentsFragment is started as an activity for a result, with request code 9,
                // the comments, the post id and the owner id; onActivityResult takes the edited
                // list back.
                Intent intent = new Intent(PostDetails.this, CommentsFragment.class);
                intent.putExtra("commentsList", (Serializable) post.getCommentsData());
                intent.putExtra("postID", post.getId());
                intent.putExtra("userID", post.getUserId());
                startActivityForResult(intent, 9);

            }
        });
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown, so the comment button acts as a keyboard toggle.
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);


            }
        });

        // The suggestion adapter starts empty and is refilled by each @-lookup response from the
        // text watcher below.
        ArrayList<String> suggestionList = new ArrayList<>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, suggestionList);
        commentSuggestions.setAdapter(adapter);

        commentSuggestions.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every edit, if the text contains '@', the word typed after the last '@'
                // before the cursor is sent to the user search, and matching names fill the
                // drop-down; with no '@' at all the drop-down is closed. Example: "hi @ann" with
                // the cursor at the end searches for "ann". Each keystroke sends a new request,
                // and the responses are applied in whatever order they arrive.
                String tobeSearched = "";
                String comment = s.toString();

                if (comment.lastIndexOf("@") != -1) {

                    // Cutting the text at the cursor means an '@' after the cursor is ignored; the
                    // search text runs from the character after the last '@' up to the cursor.
                    String comment2 = comment.substring(0, commentSuggestions.getSelectionStart());
                    //Start from the next index where '@' is appended
                    int start2 = comment2.lastIndexOf("@");
                    if (start2 != -1) {
                        tobeSearched = comment2.substring(start2 + 1, comment2.length());
                        HttpPost searchRequest = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), tobeSearched);
                        String finalTobeSearched = tobeSearched;
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("YYY response", " " + response.length() + " " + response);
                                try {

                                    if (response.get("response").equals("1")) {
                                        ArrayList<String> usersOfPhrase = new ArrayList<>();
                                        adapter.clear();
                                        JSONArray dataKey = response.getJSONArray("data");
                                        for (int i = 0; i < dataKey.length(); i++) {
                                            String userName = dataKey.getJSONObject(i).optString("user_name");
                                            // Only names equal to the typed text, ignoring case,
                                            // are kept, so names that merely start with it are
                                            // dropped; kept names are URL-decoded for display.
                                            if (userName.toLowerCase().equals(finalTobeSearched.toLowerCase())) {
                                                try {
                                                    usersOfPhrase.add(URLDecoder.decode(userName, "UTF-8"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                             }
                                         }

                                        adapter.addAll(usersOfPhrase);
                                        adapter.notifyDataSetChanged();
                                        // The filter uses the typed text, and a threshold of 1
                                        // lets the drop-down appear as soon as one character
                                        // follows the '@'.
                                        adapter.getFilter().filter(finalTobeSearched, null);
                                        commentSuggestions.setThreshold(1);
                                        commentSuggestions.showDropDown();
                                     }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                 }
                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("YYY error", "" + error.getMessage());
                             }
                        };
                        AlraniaServiceManager manager = new AlraniaServiceManager(searchRequest, listener, errorListener, PostDetails.this);
                        manager.executePostAndCheckInternet();
                    }
                } else {
                    commentSuggestions.dismissDropDown();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A token runs from just after an '@' to the next space, so picking a suggestion replaces
        // only the name after the '@' and leaves the rest of the comment alone.
        commentSuggestions.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
                                            @Override
                                            public CharSequence terminateToken(CharSequence text) {
                                                int i = text.length();

                                                while (i > 0 && text.charAt(i - 1) == ' ') {
                                                    i--;
                                                }

                                                if (i > 0 && text.charAt(i - 1) == ' ') {
                                                    return text;
                                                } else {
                                                    if (text instanceof Spanned) {
                                                        SpannableString sp = new SpannableString(text + " ");
                                                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                                                        return sp;
                                                    } else {
                                                        return text + " ";
                                                    }
                                                }
                                            }

                                            @Override
                                            public int findTokenStart(CharSequence text, int cursor) {
                                                int i = cursor;

                                                while (i > 0 && text.charAt(i - 1) != '@') {
                                                    i--;
                                                }
                                                //Check if token really started with '@', else we don't have a valid token
                                                if (i < 1 || text.charAt(i - 1) != '@') {
                                                    return cursor;
                                                }
                                                return i;
                                            }

                                            @Override
                                            public int findTokenEnd(CharSequence tex, int c) {
                                                int i = c;
                                                int len = tex.length();

                                                while (i < len) {
                                                    if (tex.charAt(i) == ' ') {
                                                        return i;
                                                    } else {
                                                        i++;
                                                    }
                                                }

                                                return len;
                                            }
                                        }

        );

        // Applies the like or unlike locally first. The button stays disabled until likeButton's
        // handlers re-enable it, the like flag and the count change by one, the heart animation
        // plays only when liking, and the counter ends on the new count. Example: 10 likes and not
        // yet liked gives value "1", count 11 and a like request. With 10 likes and already liked,
        // the value is "0", the count 9, and an unlike request is sent.
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLike.setEnabled(false);
                //if post is in user likes list =1 if not =0
                int likeCount = post.getLikes();
                String value;
                if (post.getUserLikes() == 0) {


                    value = "1";
                    post.setUserLikes(1);


                    int newLikeCount = likeCount + 1;
                    // The switcher's animated setText runs here, and setCurrentText below then
                    // writes the new count into the view now showing, so the new count is what
                    // stays on screen.
                    updateLikesCounter(newLikeCount, post.getLikes());
                    post.setLikes(newLikeCount);

                    //Do Heart animation on this view
                    heart();

                    btnLike.setImageResource(R.drawable.ic_heart_purple);
                    tsLikesCounter.setCurrentText(tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, newLikeCount,newLikeCount));


                } else {
                    value = "0";
                    post.setUserLikes(0);


                    int newLikeCount = likeCount - 1;

                    updateLikesCounter(newLikeCount, post.getLikes());
                    post.setLikes(newLikeCount);
                    btnLike.setImageResource(R.drawable.ic_heart_outline_grey);
                    tsLikesCounter.setCurrentText(tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, newLikeCount,newLikeCount));

                }
                post.setUserLikes(Integer.valueOf(value));
                likeButton(value);
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followRequest();
            }
        });

        // Tapping the count opens LikesFragment for the numeric post id, added over main_content
        // with a back-stack entry so this screen stays beneath; the header reads "Likes"
        // meanwhile. Integer.valueOf throws if the post id is not numeric.
        tsLikesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("postid", Integer.valueOf(post.getId()));
                LikesFragment fragment = new LikesFragment();
                fragment.setArguments(bundle);
                title.setText("Likes");
                hideKeyboard();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, fragment, fragment.TAG).addToBackStack(null).commit();

            }
        });


        // Opens a dialog with report and delete buttons. Non-owners never see delete, and see
        // report only while the post is not marked reported; owners see no report button. Report
        // disables the screen's report button until its request answers, and on success toasts the
        // server's message. On success, delete toasts and finishes the activity, and each of its
        // failure paths toasts failed_to_delete.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PostDetails.this, R.style.MyDialog);
                // Get the layout inflater
                LayoutInflater linflater = LayoutInflater.from(PostDetails.this);
                View dialogview = linflater.inflate(R.layout.report_dialog_layout, null);

                // This local reportButton is the dialog's button and shadows the field; the
                // screen's own button is reached as PostDetails.this.reportButton.
                Button reportButton = (Button) dialogview.findViewById(R.id.report_button);
                Button deletepost_btn = (Button) dialogview.findViewById(R.id.delete_button);

                if (!getUser().getUserId().equals(post.getUserId())) {
                    if ("1".equals(post.getReported())) {

                        reportButton.setVisibility(View.GONE);
                    } else {
                        reportButton.setVisibility(View.VISIBLE);
                    }
                    deletepost_btn.setVisibility(View.GONE);
                    reportButton.setBackgroundResource(R.drawable.alrania_field_background);
                } else {
                    reportButton.setVisibility(View.GONE);
                }

                alertDialog.setInverseBackgroundForced(false);
                alertDialog.setView(dialogview);
                final AlertDialog dialog = alertDialog.create();

                reportButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // Each dialog action first sends an analytics click
                                                        // event whose label names the action, then does its
                                                        // work.
                                                        getTracker().send(new HitBuilders.EventBuilder()
                                                                .setCategory("Clicks")
                                                                .setAction("Click")
                                                                .setLabel("Report in post detail view")
                                                                .build());
                                                        // The screen's report button stays disabled until
                                                        // the report request answers, success or error, so
                                                        // another tap cannot send a second report meanwhile.
                                                        PostDetails.this.reportButton.setEnabled(false);
                                                        HttpPost request = AlraniaPostRequestFactory.getReportPostRequest(getUser().getUserId(), getUser().getAuthKey(), post.getId(), getDeviceToken());
                                                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject response) {

                                                                try {
                                                                    PostDetails.this.reportButton.setEnabled(true);
                                                                    String status = response.getString("response");
                                                                    if (status.equals("1")) {
                                                                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                PostDetails.this.reportButton.setEnabled(true);
                                                            }
                                                        };
                                                        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, PostDetails.this);
                                                        manager.executePostAndCheckInternet();

                                                    }
                                                }


                );
                deletepost_btn.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          getTracker().send(new HitBuilders.EventBuilder()
                                                                  .setCategory("Clicks")
                                                                  .setAction("Click")
                                                                  .setLabel("Delete post in post detail view")
                                                                  .build());
                                                          dialog.dismiss();

                                                          HttpPost request = AlraniaPostRequestFactory.getDeletePostRequest(getUser().getUserId(), getUser().getAuthKey(), post.getId(), getDeviceToken());

                                                          Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                                              @Override
                                                              public void onResponse(JSONObject response) {
                                                                  try {
                                                                      String status = response.getString("response");
                                                                      if (status.equals("1")) {
                                                                          Toast.makeText(getApplicationContext(), R.string.post_deleted, Toast.LENGTH_SHORT).show();

                                                                          // A deleted post has nothing left to show, so the
                                                                          // activity closes with the fade-in and slide-out
                                                                          // animation pair.
                                                                          finish();
                                                                          overridePendingTransition(R.anim.fade_in, R.anim.out_left_to_right);
                                                                      } else {
                                                                          Toast.makeText(getApplicationContext(), R.string.failed_to_delete, Toast.LENGTH_SHORT).show();

                                                                      }
                                                                  } catch (JSONException e) {
                                                                      e.printStackTrace();
                                                                      Toast.makeText(getApplicationContext(), R.string.failed_to_delete, Toast.LENGTH_SHORT).show();

                                                                  }
                                                              }
                                                          };
                                                          Response.ErrorListener errorListener = new Response.ErrorListener() {
                                                              @Override
                                                              public void onErrorResponse(VolleyError error) {
                                                                  Toast.makeText(getApplicationContext(), R.string.failed_to_delete, Toast.LENGTH_SHORT).show();

                                                              }
                                                          };
                                                          AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, PostDetails.this);
                                                          manager.executePostAndCheckInternet();

                                                      }
                                                  }

                );

                dialog.show();

            }
        });


        // Loads the post image as a Bitmap through Glide and opens the share dialog once it
        // arrives; the BitmapImageViewTarget also puts the bitmap into postimage. If starting the
        // load throws, the fallback copies the bitmap already shown when postimage holds a
        // BitmapDrawable and shares that.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String urlload = "";

                    // Same URL rule as setData: the base path plus the file name, or the file name
                    // alone when no base path is set.
                    if (post.getImage_base_path() != null) {
                        urlload = post.getImage_base_path() + post.getPostFileName();
                    } else {
                        urlload = "" + post.getPostFileName();
                    }
                    GlideApp.with(PostDetails.this).asBitmap().load(urlload).into(new BitmapImageViewTarget(postimage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // showShare runs before the bitmap is set on the view, and both use
                            // the same Bitmap object.
                            showShare(resource);
                            super.setResource(resource);

                        }
                    });



                } catch (Exception e) {
                    if (postimage != null && postimage.getDrawable() !=null) {
                        Bitmap bitmap = ((BitmapDrawable) postimage.getDrawable()).getBitmap();
                        Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
                        showShare(copyBitmap);
                    } else {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) ((LayerDrawable)postimage.getDrawable()).getDrawable(0)).getBitmap();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }


                    }

                    e.printStackTrace();
                }

            }
        });

        // The avatar, name, location and date all open the author's profile through profileClick.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick();
            }
        });
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick();
            }
        });
        userLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick();
            }

        });

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick();
            }
        });

        // Opens PostZoomView with the whole post as an extra, sliding in from the right while this
        // screen fades out.
        postimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent zoom = new Intent(PostDetails.this, PostZoomView.class);
                zoom.putExtra("post", post);
                hideKeyboard();
                startActivity(zoom);
                overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
             }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap installs the submit handler below and submits through it; every
                // later tap submits directly.
                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Clicks")
                                .setAction("Click")
                                .setLabel("Submit comment post detail view")
                                .build());
                        // Input that is empty or only whitespace gets the same "please enter
                        // comment" toast and sends nothing.
                        if (commentSuggestions.getText().toString().length() == 0) {
                            Toast.makeText(PostDetails.this, getString(R.string.please_enter_comment), Toast.LENGTH_SHORT).show();

                        } else if (commentSuggestions.getText().toString().length() > 0 && commentSuggestions.getText().toString().trim().length() == 0) {
                            Toast.makeText(PostDetails.this, getString(R.string.please_enter_comment), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                               // Show the user's comment locally before the server answers
                                int commentCount = post.getComments();
                                commentCount++;
                                post.setComments(commentCount);

                                // Animates from the old count, the new one minus one, to the new
                                // one. Example: 4 comments become 5, and the counter switches from
                                // 4 to 5.
                                updateCommentsCounter(post.getComments()-1, post.getComments());


                                if (list == null) {
                                    list = new ArrayList<>();
                                }

                                // The local comment is built from the current user's fields, the
                                // URL-encoded text and the literal "now". setComments then shows
                                // it as the last row, or within the last three when the list is
                                // longer.
                                post.getCommentsData().add(new AlraniaComment(getUser().getUserImage(), getUser().getUserId(), URLEncoder.encode(commentSuggestions.getText().toString(), "UTF-8"), getUser().getLastName(), getUser().getUserName(), getUser().getFirstName(), "now", getUser().getBusinessName(), 0, "", ""));


                                setComments();
                                // Verify to hide the keyboard
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus is null when no view has focus, and
                                // hideSoftInputFromWindow needs a window token, hence the check.
                                if (getCurrentFocus() != null)
                                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                scrollToBottom();
                                stillCommenting = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                             }

                                // Verify to hide the keyboard
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (getCurrentFocus() != null)
                                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            // The text is saved before the box is cleared, because the mention
                            // lookups and postComment run later and still need it.
                            final String tempString = commentSuggestions.getText().toString();
                            commentSuggestions.setText("");

                                // On success the whole comment list is fetched again, which
                                // replaces the local entry with the server's copy and sets the
                                // count to the real total.
                                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        getComments();
                                     }
                                };

                            // On failure the last row is removed and the count goes down by one,
                            // undoing the local add. The row removed is the list's last entry,
                            // which is the local comment only while nothing has rebuilt the list
                            // in between.
                            Response.ErrorListener errorListener = new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stillCommenting = false;
                                    list.remove(list.size() - 1);
                                    commentAndTagsAdapter.setList(list);
                                    int commentCount = post.getComments();
                                    commentCount--;
                                    updateCommentsCounter(post.getComments(), commentCount);
                                    post.setComments(commentCount);

                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                    if (getCurrentFocus() != null) {
                                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                }
                            };

                            // With an '@' in the text, each @word is looked up first, and users
                            // whose names match exactly are sent along with the comment; without
                            // one, the comment goes out at once with no tagged users.
                            if (tempString.contains("@")) {

                                ArrayList<AlraniaUser> tags = new ArrayList<>();

                                // The extra " @" makes the last split element start with "@".
                                // For "hi @ann" the split gives ["hi", "@ann", "@"]; lookups go
                                // out for "ann" and for "", and, as they answer in any order,
                                // the comment is sent when the last of them answers.
                                String ss2 = tempString + " @";
                                String[] split2 = ss2.split(" ");
                                // A one-element array serves as the counter because the anonymous
                                // listeners can change an array element but not a captured local.
                                // It starts at the number of @words, and each reply handled by the
                                // branches below counts it down by one.
                                final int[] unanswered = {0};
                                for (String word : split2) if (word.startsWith("@")) unanswered[0]++;


                                for (int i = 0; i < split2.length; i++) {
                                    if (split2[i].startsWith("@")) {

                                        // replace removes every '@' in the word, not just the
                                        // first one, so "@@ann" also searches for "ann".
                                        HttpPost searchRequest = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), split2[i].trim().replace("@", ""));

                                        String[] splitCopy = split2;
                                        // i keeps changing in the loop, so its current value is
                                        // copied into y for the listener to read when its answer
                                        // arrives.
                                        int y = i;
                                        // All listeners share this one list, so the last answer to
                                        // come in sees every user collected by the others.
                                        ArrayList<AlraniaUser> usersList = tags;
                                        Response.Listener<JSONObject> listener2 = new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                Log.e("YYY response", " " + response.length() + " " + response);
                                                try {

                                                    if (response.get("response").equals("1")) {

                                                        JSONArray dataKey = response.getJSONArray("data");

                                                        AlraniaUser user = new AlraniaUser();

                                                        for (int j = 0; j < dataKey.length(); j++) {

                                                            user = new AlraniaUser();
                                                            user.setUserId(dataKey.getJSONObject(j).getString("id"));
                                                            user.setUserName(dataKey.getJSONObject(j).getString("user_name"));

                                                            // A user is kept only if the name equals the word
                                                            // without '@', ignoring case; "@Ann" keeps "ann" but
                                                            // not "anna".
                                                            if (user.getUserName().toLowerCase().equals(splitCopy[y].toLowerCase().replace("@", ""))) {
                                                                usersList.add(user);
                                                            }
                                                         }

                                                        // The last lookup to answer sends the comment,
                                                        // carrying the users collected by all of them.
                                                        if (--unanswered[0] == 0) {
                                                            postComment(tempString, usersList, listener, errorListener);
                                                         }

                                                    } else {
                                                        if (--unanswered[0] == 0) {

                                                            postComment(tempString, usersList, listener, errorListener);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                 }
                                            }
                                        };

                                        Response.ErrorListener errorListener2 = new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.e("YYY error", "" + error.getMessage());
                                                if (--unanswered[0] == 0) {
                                                    postComment(tempString, usersList, listener, errorListener);
                                                }
                                             }
                                        };
                                        AlraniaServiceManager manager = new AlraniaServiceManager(searchRequest, listener2, errorListener2, PostDetails.this);
                                        manager.executePostAndCheckInternet();
                                    }
                                }

                            } else {
                                stillCommenting = false;
                                postComment(tempString, new ArrayList<AlraniaUser>(), listener, errorListener);
                            }
                        }
                    }
                });
                comment.performClick();

            }
        });
    }

    /**
     * Opens the post author's profile in main_content on the back stack, or does nothing when the
     * post has no user id. The user passed on carries the id, name, image, follower status, and
     * the type "Business" when a business name is set. The header shows the URL-decoded user name.
     */
    private void profileClick() {
        if (post.getUserId() == null) {
            return;
        }
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Clicks")
                .setAction("Click")
                .setLabel("Go to user detail from post list")
                .build());
        AlraniaUser user = new AlraniaUser();
        user.setUserId(post.getUserId());
        user.setUserName(post.getUserName());
        if (post.getBusinessName() != null && !post.getBusinessName().isEmpty()) {
            user.setUserType("Business");
        }

        user.setUserImage(post.getUserImage() != null && !post.getUserImage().isEmpty() ? post.getUserImage() : post.getUserImage());

        user.setFollowerStatus(String.valueOf(post.getFollowerStatus()));
        ProfileFragment profile = ProfileFragment.getInstance(user);
        profile.setTAG("PostDetial");
        try {
            title.setText(URLDecoder.decode(user.getUserName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // replace swaps out whatever fragment holds main_content, and the back-stack entry lets
        // back return to it.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.main_content, profile, profile.TAG).addToBackStack(null).commit();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the full post of type "detail". On response 1 it replaces the post field with the
     * parsed data, redraws with setData(true), rebuilds the tag and comment rows, and refreshes or
     * hides the categories. It stops early when there is no user, no user id or no request URL. It
     * goes straight onto the application's Volley queue as a JsonObjectRequest, and its error
     * listener does nothing, so a failed refresh leaves the intent's copy on screen.
     */
    private void loadPostFromNetwork() {

        if (getUser() == null) {
            return;
        }
        String userId = "";
        if (getUser().getUserId() != null) {
            userId = getUser().getUserId();
        } else {
            if (getUser().getUserId() == null) {
                return;
            }
            userId = getUser().getUserId();
        }

        NetworkModel networkModel = AlraniaPostRequestFactory.getPostWithIdAndTypeRequest2(userId, getUser().getAuthKey(), post.getId(), getDeviceToken(), "detail");
        if (networkModel.getUrl() == null) {
            return;
        }

        final JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, networkModel.getUrl(), networkModel.getJsonObject(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    String status = response.getString("response");

                                    if (status.equals("1")) {
                                        Log.v("responsee", "" + response);
                                        post.setUserImageBasePath(null);
                                        Gson gson = new Gson();
                                        // Gson leaves a field null, or zero for primitives, when
                                        // the server's data omits it, and the new object takes the
                                        // place of the intent's copy entirely.
                                        post = gson.fromJson(response.getString("data"), AlraniaPost.class);
                                        setData(true);
                                        list = new ArrayList<>();

                                        if (post.getTagsNew() != null)
                                            list.addAll(post.getTagsNew());
                                        // Here the link shows only for more than three comments. A
                                        // null comment list is replaced with an empty one, so
                                        // later code such as the comment submit can add to it.
                                        if (post.getCommentsData() != null && post.getCommentsData().size() > 3) {
                                            list.addAll(post.getCommentsData().subList(post.getCommentsData().size() - 3, post.getCommentsData().size()));
                                            SpannableStringBuilder builder = new SpannableStringBuilder();
                                            SpannableString moreCommentssString = new SpannableString("More Comments ");
                                            moreCommentssString.setSpan(new ForegroundColorSpan(Color.parseColor("#797979")), 0, moreCommentssString.length(), 0);
                                            builder.append(moreCommentssString);
                                            SpannableString commentsCountSpannable = new SpannableString(String.valueOf(post.getCommentsData().size()));
                                            commentsCountSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5e22e8")), 0, commentsCountSpannable.length(), 0);
                                            builder.append(commentsCountSpannable);
                                            SpannableString lessString = new SpannableString(" >");
                                            moreCommentssString.setSpan(new ForegroundColorSpan(Color.parseColor("#797979")), 0, moreCommentssString.length(), 0);
                                            builder.append(lessString);
                                            commentsCount.setText(builder, TextView.BufferType.SPANNABLE);
                                            commentsCount.setVisibility(View.VISIBLE);

                                        } else {
                                            if (post.getCommentsData() == null)
                                                post.setCommentsData(new ArrayList<AlraniaComment>());
                                            list.addAll(post.getCommentsData());
                                            commentsCount.setVisibility(View.GONE);
                                        }

                                        if (commentAndTagsAdapter == null) {
                                            commentAndTagsAdapter = new CommentAndTagsAdapter(list, PostDetails.this);
                                            recyclerView.setAdapter(commentAndTagsAdapter);
                                        } else {
                                            if (recyclerView.getAdapter() != null)
                                                recyclerView.setAdapter(commentAndTagsAdapter);
                                            commentAndTagsAdapter.setList(list);
                                        }

                                        // An empty or missing category list hides the strip
                                        // instead of leaving an empty row.
                                        if (post.getCategories() != null && post.getCategories().size() > 0) {
                                            cateogryAdapter.updateList(post.getCategories());
                                        } else {
                                            cateogryRecyclerView.setVisibility(View.GONE);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AlraniaApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * With no fragment on the back stack, the activity returns RESULT_OK with the like count, the
     * like flag, the comment count and pos, then finishes; otherwise it pops the top fragment.
     * IllegalStateException from that pop, which FragmentManager throws once state has been saved,
     * is printed and swallowed.
     */
    @Override
    public void onBackPressed() {


        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent i = new Intent();
            i.putExtra("likeCount", post.getLikes());
            i.putExtra("likesResult", post.getUserLikes());
            i.putExtra("commentsResult", post.getComments());
            i.putExtra("pos", pos);
            setResult(RESULT_OK,i);

            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.out_left_to_right);
         } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * URL-decodes the text, then marks each hashtag, from a '#' to the next space or the end, with
     * a ClickableSpan that opens HashtagFragment for it. Example: in "red #shoes now" the span
     * covers 4 to 10, "#shoes"; in "go #run" endPos becomes the length, so the tag runs to the
     * end. A later '#' before a space restarts the tag, so "#a#b c" yields only "#b". Null text
     * leaves the view unchanged, and a failed decode keeps the raw text.
     */
    private void setTags(TextView tv, String tags) {
        try {
            tags = URLDecoder.decode(tags, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (tags != null && !tags.isEmpty()) {
                int startPos = -1;
                int endPos = -1;

                SpannableString spannableString = new SpannableString(tags);

                for (int i = 0; i < tags.length(); i++) {


                    //If this is '#' store it
                    if (tags.charAt(i) == '#')
                        startPos = i;

                    else {

                        //check if this is a space or end of the string
                        if (tags.charAt(i) == ' ' || i == tags.length() - 1) {
                            //Only when a hashtag has started
                         if (startPos != -1) {
                                endPos = i;
                                if (i == tags.length() - 1) {
                                    endPos = i + 1;
                                 }
                                final String tag = tags.substring(startPos, endPos);

                             ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View textView) {
                                        HashtagFragment hf = HashtagFragment.getInstance(tag, true);
                                        title.setText(tag);
                                        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_content, hf).commit();
                                        hideKeyboard();
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // Hashtag spans are drawn in the app's background colour
                                        // resource, with the underline removed.
                                        ds.setColor(getResources().getColor(R.color.alrania_background));
                                        ds.setUnderlineText(false);


                                    }
                                };
                             spannableString.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                             startPos = -1;

                            }

                        }

                    }
                }

                // LinkMovementMethod is what routes taps on the text to the ClickableSpans;
                // without it the spans would only be coloured.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(spannableString);
                tv.setText(ssb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard both for the window's future state and for the current input, using the
     * content view's window token; failures are only printed.
     */
    private void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.findViewById(android.R.id.content)
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same result extras as onBackPressed (pos, like count, like flag and comment count)
     * while the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        Intent i = new Intent();
        i.putExtra("pos", pos);
        i.putExtra("likeCount", post.getLikes());
        i.putExtra("likesResult", post.getUserLikes());
        i.putExtra("commentsResult", post.getComments());
        setResult(RESULT_OK,i);
        finish();
        super.onDestroy();
    }

    /**
     * Sends the comment text URL-encoded, together with the tagged users, reporting to the given
     * listeners. Both comment paths end here, the mention path only after all of its lookups have
     * answered.
     */
    private void postComment(String text, ArrayList<AlraniaUser> users, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        HttpPost request = null;
        try {
            request = AlraniaPostRequestFactory.getCommentPostRequest(getUser().getUserId(), post.getId(), URLEncoder.encode(text, "UTF-8"), getUser().getAuthKey(), getDeviceToken(), users);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new AlraniaServiceManager(request, success, error, this).executePostAndCheckInternet();
    }

    /**
     * Redraws the follow button from the status: following (1) hides it, and anything else shows
     * Follow in purple text. This unfollowed style differs from the one setData draws, which uses
     * white text on another background.
     */
    private void updateToFollowingButton() {
        if (post.getFollowerStatus() != null && post.getFollowerStatus() == 1) {
            followButton.setText(R.string.following);
            followButton.setBackgroundResource(R.drawable.alrania_button_new_);
            followButton.setTextColor(Color.parseColor("#FFFFFF"));
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setBackgroundResource(R.drawable.alrania_button_new_);
            followButton.setTextColor(Color.parseColor("#5e22e8"));
            followButton.setText(R.string.follow);

        }
    }

    /**
     * Plays the like burst over the image. The circle grows from 10% to full size in 200 ms while
     * fading out from 150 ms to 350 ms. The heart grows in 300 ms, then shrinks to nothing over
     * another 300 ms, so the set ends at 600 ms and reset hides both views. Scale and alpha are
     * set at the start, so each new tap replays from the beginning.
     */
    private void heart() {
        circleBackground.setVisibility(View.VISIBLE);
        heartImageView.setVisibility(View.VISIBLE);
        circleBackground.setScaleY(0.1f);
        circleBackground.setScaleX(0.1f);
        circleBackground.setAlpha(1f);
        heartImageView.setScaleY(0.1f);
        heartImageView.setScaleX(0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator circleScaleY = ObjectAnimator.ofFloat(circleBackground, "scaleY", 0.1f, 1f);
        circleScaleY.setDuration(200);
        circleScaleY.setInterpolator(DECCELERATE_INTERPOLATOR);
        final ObjectAnimator circleScaleX = ObjectAnimator.ofFloat(circleBackground, "scaleX", 0.1f, 1f);
        circleScaleX.setDuration(200);
        circleScaleX.setInterpolator(DECCELERATE_INTERPOLATOR);


        final ObjectAnimator circleFadeOut = ObjectAnimator.ofFloat(circleBackground, "alpha", 1f, 0f);
        circleFadeOut.setDuration(200);
        circleFadeOut.setStartDelay(150);
        circleFadeOut.setInterpolator(DECCELERATE_INTERPOLATOR);
        final ObjectAnimator heartScaleYIn = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0.1f, 1f);
        heartScaleYIn.setDuration(300);
        heartScaleYIn.setInterpolator(DECCELERATE_INTERPOLATOR);
        final ObjectAnimator heartScaleXIn = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0.1f, 1f);
        heartScaleXIn.setDuration(300);
        heartScaleXIn.setInterpolator(DECCELERATE_INTERPOLATOR);
        final ObjectAnimator heartScaleYOut = ObjectAnimator.ofFloat(heartImageView, "scaleY", 1f, 0f);
        heartScaleYOut.setDuration(300);
        heartScaleYOut.setInterpolator(ACCELERATE_INTERPOLATOR);
        final ObjectAnimator heartScaleXOut = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1f, 0f);
        heartScaleXOut.setDuration(300);
        heartScaleXOut.setInterpolator(ACCELERATE_INTERPOLATOR);
        animatorSet.playTogether(circleScaleY, circleScaleX, circleFadeOut, heartScaleYIn, heartScaleXIn);
        // after(heartScaleYIn) starts the shrink when the heart's grow-in ends at 300 ms, not
        // after the whole first group.
        animatorSet.play(heartScaleYOut).with(heartScaleXOut).after(heartScaleYIn);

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
     * Dispatches clicks from rows by view id. position indexes list for comment rows,
     * post.getTagsNew() for "wantit" buttons and post.getCategories() for category chips.
     */
    @Override
    public void onViewClicked(View v, final int position) {
        if (v.getId() == R.id.extraReport) {
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.inflate(R.menu.comment_menu);

            // Delete is offered to the post owner and to the comment's author. Everyone else gets
            // report. Position must point at a comment row, since the entry is cast to
            // AlraniaComment.
            if (getUser().getUserId().equals(post.getUserId()) || getUser().getUserId().equals(((AlraniaComment) list.get(position)).getUserId())) {
                popupMenu.getMenu().findItem(R.id.report).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.delete).setVisible(false);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item2) {
                    switch (item2.getItemId()) {
                        case R.id.reply:
                            // Reply puts "@name " into the comment box, so the mention tokenizer
                            // and the submit lookup both treat it as a tag.
                            commentSuggestions.setText("@" + ((AlraniaComment) list.get(position)).getUserName() + " ");

                            break;
                        case R.id.report:

                            // Report sends the same post-level report request as the top report
                            // button, carrying the post id only, and passes no error listener.
                            HttpPost request = AlraniaPostRequestFactory.getReportPostRequest(getUser().getUserId(), getUser().getAuthKey(), post.getId(), getDeviceToken());
                            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        reportButton.setEnabled(true);
                                        String status = response.getString("response");
                                        if (status.equals("1")) {
                                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, null, PostDetails.this);
                            manager.executePostAndCheckInternet();

                            break;
                        case R.id.delete:

                            // Deleting uses the comment's own id; on success the server's message
                            // is toasted, and getComments reloads the rows and the count.
                            HttpPost request2 = AlraniaPostRequestFactory.getDeleteCommentRequest(getUser().getUserId(), getUser().getAuthKey(), ((AlraniaComment) list.get(position)).getId(), getDeviceToken());
                            Response.Listener<JSONObject> listener2 = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        reportButton.setEnabled(true);
                                        String status = response.getString("response");
                                        if (status.equals("1")) {
                                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                            getComments();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println(error.toString());
                                }
                            };
                            AlraniaServiceManager manager2 = new AlraniaServiceManager(request2, listener2, errorListener, PostDetails.this);
                            manager2.executePostAndCheckInternet();

                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        } else if (v.getId() == R.id.wantit) {
            // The tag's website opens in the browser package pinned on the intent first; if that
            // package is missing, the catch retries without a package so the system picks a
            // handler. Using position on post.getTagsNew() matches list only because tags come
            // first in it.
            final Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getTagsNew().get(position).getWebsite()));
            n.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            n.setPackage("com.android.chrome");
            try {
                startActivity(n);
            } catch (ActivityNotFoundException ex) {

// Chrome browser presumably not installed so allow user to choose instead
                n.setPackage(null);
                startActivity(n);
            }
        } else if (v.getId() == R.id.username || v.getId() == R.id.userimage) {
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Clicks")
                    .setAction("Click")
                    .setLabel("Go to user detail from comments")
                    .build());
            AlraniaUser user = new AlraniaUser();
            user.setUserId(((AlraniaComment) list.get(position)).getUserId());
            user.setUserName(((AlraniaComment) list.get(position)).getUserName());
            user.setUserImage(((AlraniaComment) list.get(position)).getUserImage());
            try {
                title.setText(URLDecoder.decode(user.getUserName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                title.setText(user.getUserName());
            }
            ProfileFragment pf = ProfileFragment.getInstance(user);
            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of it being lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pf, pf.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(pf.getTAG()).commitAllowingStateLoss();
            hideKeyboard();
         } else if (v.getId() == R.id.category) {

            // Opens a ListClass of posts for the tapped category, passing type
            // "postsPerCategoryId" and the category id, and shows the category name as the header.
            ListClass lc;
            Bundle b;

            lc = new ListClass();
            b = new Bundle();
            title.setText(((Cateogries) post.getCategories().get(position)).getName());
            b.putString("type", "postsPerCategoryId");
            b.putString("categoryId", ((Cateogries) post.getCategories().get(position)).getId());

            lc.setArguments(b);

            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, lc, lc.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(lc.getTAG()).commitAllowingStateLoss();
            hideKeyboard();
        }
    }

    @Override
    public void onSpanClicked(int position, String tag, boolean isUser) {

        if (isUser) {
            //Go to user profile

            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Clicks")
                    .setAction("Click")
                    .setLabel("Go to user detail from comments")
                    .build());

            AlraniaUser curuser = new AlraniaUser();
            final String[] userId = {""};
            final String[] user_image = {""};

            //To get correct userId according to username
            HttpPost request = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), tag.replace("@", "").trim());

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("YYY response", " " + response.length() + " " + response);
                    try {

                        JSONArray dataKey = response.getJSONArray("data");
                        Log.e("YYY data", " " + dataKey.length() + " " + dataKey);

                        for (int j = 0; j < dataKey.length(); j++) {
                            JSONObject data = dataKey.getJSONObject(j);
                            String user_name = data.optString("user_name");
                            // The response name is compared with the URL-encoded tag, ignoring
                            // case, so "ann lee" is matched against "ann+lee".
                            if (user_name.equalsIgnoreCase(URLEncoder.encode(tag.replace("@", "").trim(), "UTF-8"))) {
                                userId[0] = data.optString("id");
                                user_image[0] = data.optString("user_image");

                            }

                            Log.e("JROW " + j, user_name.toLowerCase() + "  " + userId[0].toLowerCase() + "  " + user_image[0].toLowerCase() + "  " + tag.replace("@", "").trim());

                        }
                     } catch (Exception e) {
                        Log.e("Exception ", e.getMessage() + "");
                    }
                    // These run after the loop even when parsing threw part-way, so the profile
                    // opens with whatever id and image had been found by then.
                    curuser.setUserId(userId[0]);
                    curuser.setUserName(tag.replace("@", "").trim());
                    curuser.setUserImage(user_image[0]);
                    curuser.setShowFollowBtn("1");

                    try {
                        title.setText(URLDecoder.decode(curuser.getUserName(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        title.setText(curuser.getUserName());
                    }
                    ProfileFragment pf = ProfileFragment.getInstance(curuser);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pf, pf.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(pf.getTAG()).commit();
                    hideKeyboard();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("YYY error", "" + error.getMessage());
                }
            };
            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, this);
            manager.executePostAndCheckInternet();

        } else {
            //Pass the hashtag value to a new fragment to fetch for this hashtag
            HashtagFragment hf = HashtagFragment.getInstance(tag, true);
            title.setText(tag);
            getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_content, hf).commit();
            hideKeyboard();
        }
    }

    /**
     * Create a File for saving an image or video
     */
    public  File getOutputMediaFile() {

        // Files go into a fixed folder at the external storage root, created on first use; null is
        // returned when it cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/Alrania");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("PostItemView", getString(R.string.failed_create) + "Alrania directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        // The name is "IMG_" plus the time as yyyyMMdd_HHmmss in the default locale plus ".jpeg",
        // so it changes once per second.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpeg");
        Log.e("fileuri in media", "" + mediaFile.getAbsolutePath());

        return mediaFile;

    }

    public Uri getImageUri(Bitmap inImage) {
        try {

            File file2 = getOutputMediaFile();

            FileOutputStream fOutputStream = null;
            try {
                fOutputStream = new FileOutputStream(file2);
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

                fOutputStream.flush();
                fOutputStream.close();


            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fOutputStream != null) fOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return Uri.parse(file2.getPath());
        } catch (Exception e) {
            return Uri.parse("");
        }

    }

    @Override
    public void updateTitle(String title) {

        // The header TextView is what fragments and the click handlers above change to name the
        // screen now on top.
        this.title.setText(title);

    }

    /**
     * Shows the text for the current count at once, then lets the TextSwitcher animate to the text
     * for the new count. Example: (10, 11) shows the text for 10 and switches to the text for 11.
     * Resource errors are caught and printed here.
     */
    private void updateLikesCounter(int currentLikesCount, int newLikesCount) {

        try {
            String value = tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, currentLikesCount, currentLikesCount);
            tsLikesCounter.setCurrentText(value);

            String value2 = tsLikesCounter.getResources().getQuantityString(R.plurals.likes_count, newLikesCount, newLikesCount);
            tsLikesCounter.setText(value2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-step switch for the comment counter; unlike the likes version it has no try, so a
     * resource error reaches the caller.
     */
    private void updateCommentsCounter(int currentCommentsCount, int newCommentsCount) {
            String value = tsCommentsCounter.getResources().getQuantityString(R.plurals.comments_count, currentCommentsCount, currentCommentsCount);
            tsCommentsCounter.setCurrentText(value);

        String value2 = tsCommentsCounter.getResources().getQuantityString(R.plurals.comments_count, newCommentsCount, newCommentsCount);
        tsCommentsCounter.setText(value2);
        }


}
