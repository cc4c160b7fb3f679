/*
 * Shows one user's profile: the header fields, the follower and following counts, the Follow, Edit
 * and Style me buttons, and a child fragment listing that user's posts. onCreate reads the user
 * and the toolbar flag from the arguments. onCreateView binds the views, paints the header from
 * that copy with a fast load, then fetches fresh details whose reply repaints everything. The
 * Follow button changes its look before its request is sent, and followBtnResponse changes it back
 * on failure. The host's title and settings icon are driven through NotificationSystem casts from
 * creation, resume, each load and destruction.
 */
package com.alrania.Controllers.Profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.RequestOptions;
import com.alrania.Controllers.Discover.Discover.List.PostsController.Comments.CommentsFragment;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.MyStyle.Models.StylistModel;
import com.alrania.Controllers.MyStyle.Style.StyleFragment;
import com.alrania.Controllers.Profile.PostController.ProfilePosts.ProfilePostsFragment;
import com.alrania.Controllers.Profile.ProfileController.ProfileStarActivity;
import com.alrania.Controllers.Profile.SettingsController.EditProfileController.EditProfile;
import com.alrania.Controllers.Profile.UsersListController.UsersFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.GlideApp;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Extra key under which the EditProfile result intent carries the edited user;
     * onActivityResult reads the replacement profile from it.
     */
    public static final String USER_EDIT_SERILIAZABLE_KEY = "com.alrania.contants.user";
    /**
     * Request code passed with the EditProfile launch; onActivityResult reloads only when this
     * code comes back with RESULT_OK.
     */
    public static final int USER_EDIT_ACTIVITY_RESULT_CODE = 500;
    /**
     * Argument key for the boolean that chooses this fragment's own action bar over the host
     * activity's title.
     */
    public static String TOOLBAR_KEY = "toolbar_key";
    public static String USER_KEY = "alrania_user_profile_key";
    private TextView followers;
    private TextView followersNumber;
    private TextView following;
    private TextView followingNumber;
    private View view;
    /**
     * True when the fragment shows its own action bar with a back button. False sends titles to
     * the host when it is a Main.
     */
    private boolean toolbarFlag;
    /**
     * One-shot gate for the stats row in loadViewWithUser. It is cleared on the first load with
     * setStylist true and set again in onPause, so the row is decided once per resume.
     */
    private boolean layoutSet = true;
    /**
     * Profile on screen. It is replaced by each successful network reply and by the edited user
     * returned from EditProfile, and the click handlers read it at click time.
     */
    private AlraniaUser user;
    private TextView fullName;
    private ImageView userImage;
    private Button userFollow;
    private Button userEdit;
    private TextView userLocation;
    private TextView userBlog;
    private Button userRequest;
    private TextView userDescription;
    private ImageView ifStylist;
    private TextView stylingCats, title;
    private TextView stylingCatsItems;
    private LinearLayout vUserStats;
    private LinearLayout starOfTheMonth;
    private TextView txtpoints;
    private RelativeLayout actionBar;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onPause and cleared in onResume.
     */
    private boolean paused;

    /**
     * Stores the user, when not null, and the toolbar flag; for example getInstance(u, true) gives
     * a fragment that draws its own bar with a back button.
     */
    public static ProfileFragment getInstance(AlraniaUser user, boolean b) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle b1 = new Bundle();
        if (user != null) b1.putSerializable(USER_KEY, user);
        b1.putBoolean(TOOLBAR_KEY, b);
        fragment.setArguments(b1);
        return fragment;
    }

    /**
     * Sets no toolbar flag, so onCreate falls back to false through getBoolean's default and
     * titles go to the host.
     */
    public static ProfileFragment getInstance(AlraniaUser user) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle b = new Bundle();
        if (user != null) b.putSerializable(USER_KEY, user);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reads the arguments set by a getInstance factory. On a Main host it shows the settings icon
     * only when the profile belongs to the signed-in user from getUser. A null user or a failed
     * cast throws inside the try and leaves the icon as it was.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (AlraniaUser) getArguments().getSerializable(USER_KEY);
        toolbarFlag = getArguments().getBoolean(TOOLBAR_KEY, false);
        try {
            if (getActivity() instanceof Main) {
                if (user.getUserId().equals(getUser().getUserId())) {
                    ((NotificationSystem) getActivity()).showSettings(true);
                } else {
                    ((NotificationSystem) getActivity()).showSettings(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findViewById must run first, because loadViewWithUser and setListeners use the view fields
     * it fills. The fast load paints only the title, image and name from the argument copy, and
     * the network request then fills in the rest.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_profile_layout, container, false);
        findViewById();
        try {
            if (user != null) {
                loadViewWithUser(user, false, true);
                getUserFromNetworkWithID(user.getUserId());
            }
            setListeners();
            if (user == null) {
                return view;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows the Following look and records status "1" on the local user, so the next click on the
     * button sends "unfollow".
     */
    private void setFollowing() {
        userFollow.setBackgroundResource(R.drawable.alrania_button_new_);
        userFollow.setText(getString(R.string.following));
        userFollow.setTextColor(Color.parseColor("#5e22e8"));
        user.setFollowerStatus("1");

    }

    /**
     * Shows the Follow look and records status "0", so the next click sends "follow".
     */
    private void setFollow() {
        userFollow.setBackgroundResource(R.drawable.alrania_button_background);
        userFollow.setText(getString(R.string.follow));
        userFollow.setTextColor(Color.WHITE);
        user.setFollowerStatus("0");
    }


    /**
     * Wires every clickable view. Each handler reads the user field when clicked, so it acts on
     * whichever copy the last reply or edit installed.
     */
    private void setListeners() {
        userRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hireStylist();
            }
        });
        userFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status or anything other than "1" counts as not following. For example
                // "0" gives "follow" and "1" gives "unfollow".
                final String action;
                if (user.getFollowerStatus() == null ||
                        (!user.getFollowerStatus().equalsIgnoreCase("1"))) {
                    action = "follow";
                } else {
                    action = "unfollow";
                }
                // The click is tracked and the look is flipped before the request, so the button
                // answers at once. A failed reply undoes the flip.
                if (action.equals("follow")) {
                    getTracker().send(new HitBuilders.EventBuilder().
                            setCategory("Clicks").setAction("Click").setLabel("Follow on user profile").build());
                    setFollowing();
                } else {
                    getTracker().send(new HitBuilders.EventBuilder().
                            setCategory("Clicks").setAction("Click").setLabel("Unfollow on user profile").build());
                    setFollow();
                }
                // Disabled while the request is in flight. The success listener enables it again,
                // and the error path does so through followBtnResponse.
                userFollow.setEnabled(false);
                if (user.getUserId() != null) {
                    HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), user.getUserId(), action);
                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                userFollow.setEnabled(true);
                                // A reply whose "response" is not "1", or that has no such key,
                                // counts as a failure and rolls the flip back.
                                if (!response.getString("response").equals("1")) {
                                    followBtnResponse(action);
                                }
                            } catch (JSONException e) {
                                followBtnResponse(action);
                                e.printStackTrace();
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            followBtnResponse(action);
                        }
                    };
                    AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getActivity());
                    manager.executePostAndCheckInternet();
                }
            }
        });
        // Opens EditProfile for a result under the edit request code. The transition override
        // after the start makes the new screen slide up from the bottom.
        userEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent newActivity = new Intent(getActivity(), EditProfile.class);
                startActivityForResult(newActivity, USER_EDIT_ACTIVITY_RESULT_CODE);
                getActivity().overridePendingTransition(R.anim.in_bottom_to_up, R.anim.fade_out);
            }
        });

        // Opens the star points screen. loadViewWithUser leaves this view clickable only on the
        // signed-in user's own profile.
        txtpoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        ProfileStarActivity.class);
                startActivity(intent);
            }
        });

        userBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing website makes the click do nothing.
                String website = user.getWebsite();
                if (website == null ||
                        website.isEmpty()) {
                    return;
                }
                if (!website.startsWith("http://") && !website.startsWith("https://")) {
                    website = "http://" + website;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                startActivity(i);
            }
        });
        // The label and the count of each list share one listener. It pushes a UsersFragment of
        // the right type over android.R.id.content and adds it to the back stack, so Back returns
        // here.
        View.OnClickListener followersClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsersFragment usersFragment = UsersFragment.getInstance(UsersFragment.TYPE.FOLLOWERS,
                        user);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(usersFragment.TAG).
                        replace(android.R.id.content, usersFragment).commit();
            }
        };
        View.OnClickListener followingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsersFragment usersFragment = UsersFragment.getInstance(UsersFragment.TYPE.FOLLOWING,
                        user);
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(usersFragment.TAG).
                        replace(android.R.id.content, usersFragment).commit();
            }
        };

        followers.setOnClickListener(followersClickListener);
        followersNumber.setOnClickListener(followersClickListener);

        following.setOnClickListener(followingClickListener);
        followingNumber.setOnClickListener(followingClickListener);
    }

    /**
     * Copies the id, name and image into a StylistModel and opens StyleFragment in main_content,
     * with a fade and a back-stack entry. onActivityResult calls this again when a returned result
     * asks for the questionnaire.
     */
    private void hireStylist() {
        StylistModel model = new StylistModel();
        model.setUserId(user.getUserId());
        model.setUserName(user.getUserName());
        model.setUserImage(user.getUserImage());
        StyleFragment fragment = StyleFragment.getInstance(model);
        fragment.setTAG("AlraniaHomePage");
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, fragment, fragment.TAG).addToBackStack("xyz").commit();
    }

    /**
     * Besides binding fields, decides where the title goes and attaches the posts list for this
     * user's id. It reads user, so onCreate must already have set it.
     */
    private void findViewById() {
        stylingCats = view.findViewById(R.id.stylingCats);
        stylingCatsItems = view.findViewById(R.id.stylingCatsItems);
        vUserStats = view.findViewById(R.id.vUserStats);
        actionBar = view.findViewById(R.id.actionBar);
        title = (TextView) view.findViewById(R.id.title);
        // With its own bar, the title is the URL-decoded user name, for example "Jane+Doe" shows
        // as "Jane Doe". If decoding throws, the raw name is shown instead.
        if (toolbarFlag) {
            actionBar.setVisibility(View.VISIBLE);
            try {
                title.setText(URLDecoder.decode(user.getUserName(), "UTF-8"));
            } catch (Exception e) {
                title.setText(user.getUserName());
            }
            backButton = (ImageView) view.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else if (getActivity() instanceof Main) {
            try{
            ((NotificationSystem) getActivity()).showTitle(URLDecoder.decode(user.getUserName(), "UTF-8"));
        } catch (Exception e) {
            ((NotificationSystem) getActivity()).showTitle(user.getUserName());
        }
        }
        // The app bar and refresh layout are kept in fields because onResume, onPause and
        // onOffsetChanged use them after creation.
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pulling down fetches the profile again. The spinner is stopped when the reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (user != null) {
                    getUserFromNetworkWithID(user.getUserId());
                }
            }
        });
        fullName = (TextView) view.findViewById(R.id.fullname);
        userLocation = (TextView) view.findViewById(R.id.location);
        userBlog = (TextView) view.findViewById(R.id.blog);
        userDescription = (TextView) view.findViewById(R.id.description);
        userFollow = (Button) view.findViewById(R.id.btnFollow);
        userEdit = (Button) view.findViewById(R.id.btnEdit);
        userRequest = (Button) view.findViewById(R.id.btnStyleMe);
        userImage = (ImageView) view.findViewById(R.id.userimage);
        ifStylist = (ImageView) view.findViewById(R.id.ifStylist);
        followers = (TextView) view.findViewById(R.id.followers);
        followersNumber = (TextView) view.findViewById(R.id.followers_numbers);
        txtpoints = (TextView) view.findViewById(R.id.starPointsCount);
        following = (TextView) view.findViewById(R.id.following);
        followingNumber = (TextView) view.findViewById(R.id.following_numbers);
        starOfTheMonth = (LinearLayout) view.findViewById(R.id.star_of_the_month);
        // The child fragment manager ties the posts list to this fragment's life. The list gets
        // the id under "userID".
        Bundle b = new Bundle();
        b.putString("userID", user.getUserId());
        ProfilePostsFragment fragment = new ProfilePostsFragment();
        fragment.setArguments(b);
        getChildFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }

    /**
     * setStylist lets this call decide the stats row, and a fastLoad call stops after the header.
     * Everything runs inside one try, so an exception part-way leaves the later views as they
     * were.
     */
    public void loadViewWithUser(AlraniaUser user, boolean setStylist, boolean fastLoad) {
        // Runs only while layoutSet is true and setStylist is asked for. A stylist ("1") hides the
        // stats row, and any other known value shows it.
        try {
            if (user.getIsStylist60() != null &&
                    layoutSet && setStylist) {
                layoutSet = false;
                if (user.getIsStylist60().equals("1")) {
                    vUserStats.setVisibility(View.GONE);
                } else {
                    vUserStats.setVisibility(View.VISIBLE);
                }
            }
            // The title goes to the host on a Main without its own bar. Otherwise it goes to this
            // fragment's title view.
            if (getActivity() instanceof Main && !toolbarFlag) {
                try {
                    ((NotificationSystem) getActivity()).showTitle(URLDecoder.decode(user.getUserName(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ((NotificationSystem) getActivity()).showTitle(user.getUserName());
                }
            } else {
                try {
                    title.setText(URLDecoder.decode(user.getUserName(), "UTF-8"));
                } catch (Exception e) {
                    title.setText(user.getUserName());
                }
            }
            // The image is loaded with rounded corners only when a URL is present. Otherwise the
            // image already shown stays.
            if (user.getUserImage() != null && !user.getUserImage().isEmpty()) {
                GlideApp.with(getContext()).load(user.getUserImage()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(8, 0)))
                        .error(R.drawable.ic_alrania_user_profile_placeholder)
                        .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                        .into(userImage);
            }
            try {
                // The name depends on user type. "User" joins the first and last names, and
                // "Business" uses the business name and also retitles the screen. Any other type
                // leaves fullName unchanged.
                if (user.getUserType() != null && user.getUserType().equalsIgnoreCase("User")) {
                    if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                        try {
                            // For example the first name "Jane" and last name "Doe" decode to
                            // "Jane Doe".
                            String name = URLDecoder.decode(user.getFirstName() + " " + user.getLastName(), "UTF-8");
                            fullName.setText(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If decoding throws, the name is rebuilt by reading the bytes back as
                            // UTF-8. Failing that, the plain joined names are shown.
                            try {
                                fullName.setText(
                                        new String(user.getFirstName().getBytes(), "UTF-8") + " " +
                                                new String(user.getLastName().getBytes(), "UTF-8"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                fullName.setText(user.getFirstName() + " " + user.getLastName());
                            }
                        }
                    }
                } else if (user.getUserType() != null && user.getUserType().equalsIgnoreCase("Business")) {
                    try {
                        String name = URLDecoder.decode(user.getBusinessName(), "UTF-8");
                        fullName.setText(name);
                        try {
                            // The host title is changed only while this fragment is visible and
                            // has no bar of its own.
                            if (getActivity() instanceof Main && isVisible() && !toolbarFlag) {
                                try {
                                    ((NotificationSystem) getActivity()).showTitle(URLDecoder.decode(user.getBusinessName(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ((NotificationSystem) getActivity()).showTitle(user.getBusinessName());
                                }
                            } else {
                                title.setText(URLDecoder.decode(user.getBusinessName(), "UTF-8"));

                            }
                        } catch (Exception e) {
                            // a failed title update is ignored
                        }
                    } catch (UnsupportedEncodingException e) {
                        fullName.setText(user.getBusinessName());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fast load ends here, so the argument copy paints only the header. The next full
            // load fills the counts, buttons and details.
            if (fastLoad) {
                return;
            }
            // The star-of-the-month badge shows only for getIsStar 1.
            if (user.getIsStar() == 1) {

                starOfTheMonth.setVisibility(View.VISIBLE);
            } else starOfTheMonth.setVisibility(View.GONE);

            // Points of "0" display as 100. If reading the points throws, the label also falls
            // back to "100"; for example "250" displays as "250".
            try {
                if (user.getPoints().equals("0")) {
                    txtpoints.setText(String.valueOf(100));
                } else txtpoints.setText(user.getPoints());
            } catch (Exception e) {
                txtpoints.setText("100");
            }

            // With a state the label reads state then country, for example "Ontario, Canada".
            // Without one it shows the country alone and is hidden when that text is empty.
            if (user.getState() != null
                    && !user.getState().isEmpty()) {
                userLocation.setVisibility(View.VISIBLE);
                userLocation.setText(user.getState() + ", " + user.getCountry());
            } else {
                userLocation.setVisibility(View.VISIBLE);
                String location = user.getCountry();
                if (user.getState() != null && !user.getState().isEmpty()) {
                    location = user.getCountry() + ", " + user.getState();
                }
                userLocation.setText(location);
                if (userLocation.getText().toString().isEmpty()) {
                    userLocation.setVisibility(View.GONE);
                }
            }
            followersNumber.setText(user.getFollowersCount());
            followingNumber.setText(user.getFollowingsCount());
            // Names are joined with ", " and the last two characters are cut. For example "Casual"
            // and "Formal" give "Casual, Formal". An empty list leaves both views as they were.
            if (user.getIsStylist60() == null || user.getIsStylist60().equals("0")) {
                stylingCats.setVisibility(View.GONE);
            } else {
                StringBuilder stylingCatsList = new StringBuilder();
                for (Cateogries stylist : user.getStylistCategories()) {
                    stylingCatsList.append(stylist.getName()).append(", ");
                }
                if (!stylingCatsList.toString().isEmpty()) {
                    stylingCats.setVisibility(View.VISIBLE);
                    stylingCatsItems.setVisibility(View.VISIBLE);
                    stylingCatsItems.setText(stylingCatsList.substring(0, stylingCatsList.length() - 2));
                }
            }

            try {
                // The description shows only for non-stylists with text. If decoding throws, the
                // catch shows the raw text and skips the website block for this pass.
                if (user.getDescription() != null && !user.getDescription().isEmpty() && !"1".equals(user.getIsStylist60())) {
                    userDescription.setVisibility(View.VISIBLE);
                    String description = URLDecoder.decode(user.getDescription(), "UTF-8");
                    userDescription.setText(description);
                } else userDescription.setVisibility(View.GONE);
                if (user.getWebsite() != null && !user.getWebsite().isEmpty()) {
                    userBlog.setVisibility(View.VISIBLE);
                    userBlog.setText(user.getWebsite());
                } else userBlog.setVisibility(View.GONE);

            } catch (Exception e) {
                userDescription.setText(user.getDescription());
                e.printStackTrace();
            }

            // The follow look is set only when the server sent a status, and the button is enabled
            // again for it.
            if (user.getFollowerStatus() != null) {
                userFollow.setEnabled(true);
                if (user.getFollowerStatus().equals("1")) {
                    setFollowing();
                } else {
                    setFollow();
                }
            }
            // A viewer who is a stylist never sees Style me. Otherwise a stylist profile shows
            // Requested when getIsHired is 1, or Style me when it is not.
            if (getUser().getIsStylist60().equals("1")) {
                userRequest.setVisibility(View.GONE);

            } else if ("1".equals(user.getIsStylist60()) && user.getIsHired() == 1) {
                userRequest.setBackgroundResource(R.drawable.alrania_button_background_following);
                userRequest.setVisibility(View.VISIBLE);
                userRequest.setTextColor(Color.parseColor("#ffffff"));
                userRequest.setText(getString(R.string.requested));
            } else if ("1".equals(user.getIsStylist60())) {
                userRequest.setBackgroundResource(R.drawable.alrania_button_new_);
                userRequest.setText("Style me");
                userRequest.setTextColor(Color.parseColor("#5e22e8"));
                userRequest.setVisibility(View.VISIBLE);

            } else {
                userRequest.setVisibility(View.GONE);
            }
            ifStylist.setVisibility(View.GONE);

            // Stops the spinner that pull-to-refresh may have started.
            refreshLayout.setRefreshing(false);

            try {
                // The signed-in user's own profile, or one with no id, shows Edit and clickable
                // points. Any other profile shows Follow.
                if (user.getUserId() == null || user.getUserId().equals(getUser().getUserId())) {
                    userFollow.setVisibility(View.GONE);
                    userEdit.setVisibility(View.VISIBLE);
                    txtpoints.setClickable(true);
                } else {
                    userFollow.setVisibility(View.VISIBLE);
                    userEdit.setVisibility(View.GONE);
                    txtpoints.setClickable(false);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three request codes. The first restyles the Style me button, the second can restart
     * the hire flow, and the edit code reloads the edited profile. Any exception, such as missing
     * extras, is caught and the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1907) {

                // With no data the button keeps its current look. An "is_hired" of "1" shows
                // Requested, and any other value shows Style me.
                if (data == null)
                    return;
                if (data.getExtras().getString("is_hired", "").equalsIgnoreCase("1")) {
                    userRequest.setBackgroundResource(R.drawable.alrania_button_background_following);
                    userRequest.setText(getString(R.string.requested));
                    userRequest.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    userRequest.setBackgroundResource(R.drawable.alrania_button_new_);
                    userRequest.setText("Style me");
                    userRequest.setTextColor(Color.parseColor("#5e22e8"));
                }
            } else if (requestCode == 2007) {

                // A true "questionniare" extra opens the StyleFragment flow again through
                // hireStylist.
                if (data != null) {
                    boolean askQuestionniare = data.getExtras().getBoolean("questionniare", false);
                    int myPos = data.getExtras().getInt("myPos");
                    String secondSign = data.getExtras().getString("secondSign");
                    if (askQuestionniare) {
                        hireStylist();
                    }
                }
            } else if (requestCode == USER_EDIT_ACTIVITY_RESULT_CODE &&
                    resultCode == Activity.RESULT_OK) {
                // After a confirming toast, the edited user replaces the field and is repainted
                // fully without the stats gate. The profile is then fetched again.
                Toast.makeText(getContext(), R.string.changes_saved,
                        Toast.LENGTH_LONG).show();
                user = (AlraniaUser) data.getSerializableExtra(USER_EDIT_SERILIAZABLE_KEY);
                loadViewWithUser(user, false, false);
                getUserFromNetworkWithID(user.getUserId());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the host's header for whatever this fragment covered. The "source" argument is read
     * first, and a missing key leaves it null, which the check allows. The TAG chain then applies
     * its first match. The settings icon is hidden on a Main host before the fragment goes away.
     */
    @Override
    public void onDestroy() {

        String source = "";
        try {
            source = getArguments().getString("source");
        } catch (Exception ignored) {

        }

        if (source != null && source.equals("Posts")) {
            try {
                ((NotificationSystem) getActivity()).showAlraniaLogo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getActivity() instanceof Main && getTAG() != null &&
                getTAG().equals("AlraniaHomePage")) {
            ((NotificationSystem) getActivity()).showAlraniaLogo();
        } else if (getActivity() instanceof Main && getTAG() != null &&
                getTAG().equals("GetStyleAdvice")) {
            ((NotificationSystem) getActivity()).showTitle("Style Advice");
        } else if (getActivity() instanceof Main && getTAG() != null &&
                getTAG().equals("search")) {
            ((NotificationSystem) getActivity()).showSearch();
        } else if (getActivity() instanceof Main && getTAG() != null &&
                getTAG().equals("notification")) {
            ((NotificationSystem) getActivity()).showTitle("Notifications");
        } else if (getActivity() instanceof PostDetails) {
            ((PostDetails) getActivity()).updateTitle(getString(R.string.photo));

        } else if (getActivity() instanceof CommentsFragment) {
            ((CommentsFragment) getActivity()).updateTitle("Comments");
        }
        if (getActivity() instanceof Main) {
            ((NotificationSystem) getActivity()).showSettings(false);
        }
        super.onDestroy();
    }

    /**
     * The offset listener is added here and removed in onPause, so it is registered once per
     * resume. The title and settings icon are applied again, since another screen may have changed
     * them while this one was paused.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }

        boolean fromBackground = false;
        if (paused) {
            fromBackground = true;
        }
        // The flag is cleared so that only the next onPause sets it again.
        paused = false;
        try {
            ((NotificationSystem) getActivity()).showTitle(URLDecoder.decode(user.getUserName(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (user.getUserId().equals(getUser().getUserId())) {
                ((NotificationSystem) getActivity()).showSettings(true);

            } else {
                ((NotificationSystem) getActivity()).showSettings(false);
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Requests the details of id as seen by the signed-in user. A reply after the fragment has
     * left its activity is dropped, so no detached view is touched. A reply of "1" is parsed from
     * "data" into a new user and repainted with the stats gate. Other replies and network errors
     * go to handleError, and the spinner is stopped in every handled case.
     */
    public void getUserFromNetworkWithID(String id) {
        try {
            HttpPost request = AlraniaUserRequestFactory.getUserDetailsRequest(getUser().getUserId(), id, getUser().getAuthKey(), getDeviceToken());
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        if (response.getString("response").equals("1")) {
                            user = new Gson().fromJson(response.getString("data"), AlraniaUser.class);
                            loadViewWithUser(user, true, false);
                        } else {
                            handleError(response, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        refreshLayout.setRefreshing(false);
                        handleError(error, getString(R.string.failure_loading_users));
                    }
                }
            };
            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getActivity());
            manager.executePostAndCheckInternet();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Undoes the early flip. A failed "follow" goes back to the Follow look and a failed
     * "unfollow" back to Following. A rollback sends no click event.
     */
    public void followBtnResponse(String action) {
        // Enabled again here because the error path never reaches the success listener's enable.
        userFollow.setEnabled(true);
        if (action.equals("follow")) {
            setFollow();
        } else setFollowing();

        // Each rollback also shows the follow error message.
        handleError(getString(R.string.following_user_error));

    }

    /**
     * Pull-to-refresh can start only at offset 0, the fully expanded app bar. Any other offset,
     * for example -40, turns it off.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }


    /**
     * Removing the listener balances onResume. Resetting layoutSet lets the next full load decide
     * the stats row again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        paused = true;
        layoutSet = true;
    }
}
