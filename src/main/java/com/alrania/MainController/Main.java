/*
 * Hosts the signed-in user's main screen: a toolbar whose widgets change per section, and a bottom
 * bar of five or three tabs that swap fragments into the main content area. onCreate sends users
 * without a stored user to login, asks for location and then storage permission, and wires the
 * toolbar and tabs. It then either shows a splash screen to users who have not answered the
 * questionnaire, or routes a notification's extras to a screen after one second. The My Style tab
 * reads the user's styling session state, from the server or cached on the user, and moveTostate
 * maps that state to a fragment. onResume re-runs hideMystyle, which swaps the tab menu between
 * five and three items; the tab listener, the badge index and getStylingState all depend on that
 * item count.
 */
package com.alrania.MainController;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.alrania.Controllers.Discover.Discover.DiscoverFragment;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.SearchFragments.SearchFragmentPager;
import com.alrania.Controllers.Invite.InviteFragment;
import com.alrania.Controllers.MyStyle.CheckOutScreen.CheckOutFragment;
import com.alrania.Controllers.MyStyle.InBetweenScreen.WaitingFragment;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.Controllers.MyStyle.Shop.ShopFragment;
import com.alrania.Controllers.MyStyle.ShoppingCart.ShoppingCartFragment;
import com.alrania.Controllers.MyStyle.TrackingFragment.TrackingFragment;
import com.alrania.Controllers.Notifications.NotifcationsPagerFragment;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.Controllers.Profile.SettingsController.SettingsFragment;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaModel.StylingSession;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.LoginAndSignUpController.LoginAndRegister;
import com.alrania.MainController.SplashScreens.NewUserSplashScreen;
import com.alrania.MainController.SplashScreens.OldUserSplashScreen;
import com.alrania.R;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class Main extends Base implements NotificationSystem {


    /**
     * Notification target read from the launch intent's "menuFragment" extra;
     * checkIfAppIsOpenedFromNotification sets it back to null after acting, which also lifts the
     * block on session requests in getStylingState.
     */
    private String menuFragment;
    private ImageView shoppingBarLogo;
    private TextView cart;
    private TextView titleTextView;
    private LinearLayout cartLayout;
    private LinearLayout searchLayout;
    private ImageView actionBarLogo;
    private AutoCompleteTextView search;
    private ImageView settings;
    private ImageView cartImage;
    /**
     * Private "MyPrefs" store; this class reads the "notificationsCount" string in it for the
     * badge and resets it to "0".
     */
    private SharedPreferences mSharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";




    /**
     * Holds either the five-item menu or the three-item menu without My Style; getItemsCount() is
     * checked throughout to tell which one is active.
     */
    private AHBottomNavigation bottomBar;
    /**
     * Replaced in hideMystyle each time the menu resource changes.
     */
    private AHBottomNavigationAdapter navigationAdapter;
    /**
     * One request code serves both permission requests, so onRequestPermissionsResult tells them
     * apart by the first permission name.
     */
    private int REQUEST = 100;
    /**
     * True while My Style is the selected section; a late session-state response and hideMystyle
     * only move to a My Style fragment while it is set.
     */
    private boolean isMyStyle=true;
    /**
     * Last tab position after the three-tab offset, or -1 before any tab was handled; selecting My
     * Style twice in a row (0 then 0) reuses the cached session instead of asking the server.
     */
    private int lastPos=-1;

    @Override
    public void onNewIntent(Intent newIntent)
    {
        // Base reposts a shared post link (ACTION_VIEW).
        super.onNewIntent(newIntent);
        // Replaces the stored intent so later getIntent() calls read the new extras rather than
        // the launch ones.
        setIntent(newIntent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Starts crash reporting ahead of the base activity's own setup.
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Without a stored user nothing else is set up: the login screen opens and this activity
        // finishes, so no toolbar view or tab field is assigned.
        if(getUser() ==null)
        {

            Intent i=new Intent(this,LoginAndRegister.class);
            startActivity(i);
            finish();
        }
        else {
            // Only one permission request can be pending, so storage is asked for once the
            // location request is answered (see onRequestPermissionsResult).
            if (getLocationPermission()) {     /////// get location permission ..

                getStoragePermission(); /////// get storage permission ..
            }


            // Must be assigned before setNotificationIcon below, which reads the badge count from
            // it.
            mSharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


            // Notification routing is dropped for users who have not answered the questionnaire;
            // they get a splash screen instead.
            menuFragment = getUser().getRespondedToQuestionnaire() == 0 ? null : getIntent().getStringExtra("menuFragment");
            // This also selects tab 0 on the bar, before the splash or notification handling
            // below.
            toolbarFindViewById();
            setNotificationIcon();
            if (getUser()!=null && getUser().getRespondedToQuestionnaire()==0) {


                // isFirstTime is a string; only the exact value "1" picks the new-user splash, and
                // null or any other value picks the old-user one.
                if(getUser().getIsFirstTime()!=null && getUser().getIsFirstTime().equals("1")) {
                    NewUserSplashScreen splashScreen = new NewUserSplashScreen();
                    // The splash is added over the whole window content and put on the back stack,
                    // so Back removes it and shows the tabs underneath.
                    getSupportFragmentManager().beginTransaction().addToBackStack(null)
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(android.R.id.content, splashScreen).commit();
                }
                else
                {
                    OldUserSplashScreen splashScreen = new OldUserSplashScreen();
                    getSupportFragmentManager().beginTransaction().addToBackStack(null)
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(android.R.id.content, splashScreen).commit();
                }

            } else {
                // Only users who answered the questionnaire reach the notification routing.
                checkIfAppIsOpenedFromNotification();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


        try {
            // Same auth check and token refresh as in onResume; here any exception is caught and
            // printed so start-up continues.
            AlraniaApplication.instanse.checkAuth();
            if(getDeviceToken()==null || getDeviceToken().isEmpty())
            {
                // When no device token is stored, takes the current Firebase registration token
                // and passes it on through updateToken.
                AlraniaApplication.getInstance().setDeviceToken(FirebaseInstanceId.getInstance().getToken());
                AlraniaApplication.getInstance().updateToken();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();


        // Re-evaluates which tab set this user gets each time the screen returns; true lets a
        // still-active My Style section be reselected.
        hideMystyle(true);

        setNotificationIcon();

        // Logs app activation with the Facebook SDK.
        AppEventsLogger.activateApp(getApplication());


        // Check authentication state
        AlraniaApplication.instanse.checkAuth() ;


        // Same refresh as in onStart, but without a surrounding catch.
        if(getDeviceToken()==null || getDeviceToken().isEmpty())
        {
            AlraniaApplication.getInstance().setDeviceToken(FirebaseInstanceId.getInstance().getToken());
            AlraniaApplication.getInstance().updateToken();

        }




    }





    /**
     * Toolbar mode for Discover: only the search layout is visible; logo, cart, title and settings
     * are hidden.
     */
    @Override
    public void showSearch() {
        shoppingBarLogo.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        actionBarLogo.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);

        searchLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Toolbar mode for the shopping state: shopping logo and cart count shown; search, title, main
     * logo and settings hidden.
     */
    @Override
    public void showCart() {
        shoppingBarLogo.setVisibility(View.VISIBLE);
        cartLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        actionBarLogo.setVisibility(View.GONE);
        settings.setVisibility(View.GONE);


        searchLayout.setVisibility(View.GONE);

    }

    /**
     * Writes the count followed by " Items", e.g. 3 gives "3 Items".
     */
    @Override
    public void updateCart(long items) {
        cart.setText(String.valueOf(items) + " Items");
    }



    /**
     * Shows only the main logo; unlike showSearch and showCart it leaves the settings icon as it
     * was.
     */
    @Override
    public void showAlraniaLogo() {
        shoppingBarLogo.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);

        actionBarLogo.setVisibility(View.VISIBLE);
    }



    /**
     * Shows t as the toolbar title; the settings icon keeps whatever showSettings last set.
     */
    @Override
    public void showTitle(String t) {


        shoppingBarLogo.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
        actionBarLogo.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);

        titleTextView.setText(t);
        titleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Check If The push notification is forward to an activity.
     */
    private void checkIfAppIsOpenedFromNotification() {
        // Routing runs once, one second later on the main thread, and reads extras from whatever
        // intent is current at that moment.
        if (menuFragment != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    // The "style_session" extra is parsed as the session state, with zero time
                    // left, and saved on the user; the extra is then removed so a later run cannot
                    // apply it again, and moveTostate shows the matching fragment without a server
                    // call.
                    if (menuFragment.equals("goToMyStyle") && getIntent().getStringExtra("style_session")!=null) {
                        StylingSession s = new StylingSession(Integer.valueOf(getIntent().getStringExtra("style_session")) , 0 );
                        getUser().setStylingSession(s);
                        setUser(getUser());
                        getIntent().removeExtra("style_session");
                        moveTostate();


                    } else if (menuFragment.equals("goToPost")) {
                        // Only the post id is known here, so PostDetails receives a post object
                        // carrying just that id.
                        Intent intent = new Intent(Main.this, PostDetails.class);
                        AlraniaPost p = new AlraniaPost();
                        p.setId((getIntent().getStringExtra("post_id")));

                        intent.putExtra("post", p);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.fade_out);

                    } else if (menuFragment.equals("goToUserProfile")) {

                        // Leaves My Style so a late session response does not replace the profile;
                        // unlike tab fragments, this profile goes on the back stack.
                        isMyStyle = false;
                        actionBarLogo.setVisibility(View.GONE);
                        search.setVisibility(View.GONE);
                        showSettings(true);
                        AlraniaUser u = new AlraniaUser();
                        u.setUserId(getIntent().getStringExtra("user_id"));
                        ProfileFragment pO = ProfileFragment.getInstance(u);
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pO).addToBackStack(pO.getTAG()).commit();

                        }
                    // Clearing this ends the block on session requests in getStylingState.
                    menuFragment = null;

                }
            }, 1000);
        }
    }

    /**
     * Toolbar imps and Navigation initializations.
     */
    private void toolbarFindViewById()
    {
        // The bar starts with the five-item menu; hideMystyle may later swap it to three items.
        bottomBar=(AHBottomNavigation)findViewById(R.id.bottom_navigation);
        bottomBar.setAccentColor(ContextCompat.getColor(this, R.color.barActive));
        bottomBar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        bottomBar.setInactiveColor(ContextCompat.getColor(this, R.color.barInactive));
        bottomBar.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        navigationAdapter=new AHBottomNavigationAdapter(this,R.menu.bottom_bar);
        navigationAdapter.setupWithBottomNavigation(bottomBar);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBarLogo = (ImageView) toolbar.findViewById(R.id.actionBarLogo); // Action Bar Logo Icon
        shoppingBarLogo = (ImageView) toolbar.findViewById(R.id.shoppingBarLogo); // Shopping Bar Logo Icon
        cartImage = (ImageView) toolbar.findViewById(R.id.cartImage); // Cart Image

        // The cart opens only in session state 2 (shopping); in any other state a toast reports an
        // empty bag.
        cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getUser().getStylingSession().getSessionState() == 2){
                    ShoppingCartFragment cartFrag = new ShoppingCartFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content,cartFrag).addToBackStack("").commit();
                }
                else{
                    Toast.makeText(Main.this, "Shopping bag is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });


                // Tapping the count text opens the cart like the icon in state 2, but otherwise
                // does nothing and shows no toast.
                cartLayout = (LinearLayout) toolbar.findViewById(R.id.cartLayout);
        cart = (TextView) toolbar.findViewById(R.id.cartNumbers); // Shopping Cart
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getUser().getStylingSession().getSessionState() == 2){
                    ShoppingCartFragment cartFrag = new ShoppingCartFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content,cartFrag).addToBackStack("").commit();
                }
            }
        });
        settings  = (ImageView) toolbar.findViewById(R.id.action_settings); // Settings Icon
        search = (AutoCompleteTextView) toolbar.findViewById(R.id.search); // Search Text Field
        titleTextView = (TextView) toolbar.findViewById(R.id.title); // Title
        searchLayout = (LinearLayout) toolbar.findViewById(R.id.searchLayout);
        // Settings is added over the whole content on the back stack, so the current tab fragment
        // stays underneath.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content,new SettingsFragment()).addToBackStack("").commit();
            }
        });

        // The field acts as a button: on finger-up it replaces the whole content with the search
        // pager, and returning true consumes every touch so the field's own touch handling does
        // not run.
        search.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    SearchFragmentPager search= new SearchFragmentPager();
                    getSupportFragmentManager().beginTransaction().addToBackStack("").replace(android.R.id.content,search).commit();
                }
                return true;
            }
        });

        bottomBar.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // With three items the My Style and Invite tabs are absent, so indexes are shifted
                // to the five-tab positions: 0 becomes 2 (Discover), 1 becomes 3 (Notifications),
                // 2 becomes 4 (profile).
                if (bottomBar.getItemsCount() == 3)
                {
                    position = position + 2;
                }

                if(position == 0 ){


                    isMyStyle = true;


                        // Reselecting My Style uses the session already on the user; arriving from
                        // another tab, or for the first time (lastPos -1), asks the server first.
                        if (lastPos == position)
                        {
                            moveTostate();
                        }
                        else
                        {
                            getStylingState();
                        }

                } else {

                    if(position == 1){ // Invite Friends tab
                        isMyStyle = false;
                        showTitle("Invite Friends");
                        InviteFragment inviteCurrent = new InviteFragment();
                        // Tab fragments replace each other without a back stack and allow state
                        // loss, so a switch after the state is saved still commits.
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content,inviteCurrent).commitAllowingStateLoss();
                    }
                    else if(position == 2){ //  Discover tab
                        isMyStyle = false;
                        showSearch();
                        DiscoverFragment dic = new DiscoverFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, dic).commitAllowingStateLoss();
                    }
                    else if(position == 3){ //  Notifications
                        isMyStyle = false;
                        // Opening Notifications resets the stored count to "0" and clears the
                        // badge.
                        mSharedPreferences.edit().putString("notificationsCount","0").apply();
                        setNotificationIcon();
                        showTitle("Notifications");
                        NotifcationsPagerFragment notificationFragment = new NotifcationsPagerFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content,notificationFragment).commitAllowingStateLoss();
                    }
                    else if(position == 4){
                        isMyStyle = false;
                        showSettings(true);
                        // Shows the signed-in user's own profile; "isUser" is added to the
                        // arguments bundle that getInstance created.
                        ProfileFragment pO = ProfileFragment.getInstance(getUser(),false);
                        pO.getArguments().putString("isUser","true");
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content,pO).commitAllowingStateLoss();
                    }
                }
                lastPos = position;
                return true;
            }
        });
        // Starts on the first tab, which is My Style while five items are shown.
        bottomBar.setCurrentItem(0);
    }



    /**
     * Picks the My Style fragment from the cached session state: 0, -1 and 5 show Pick, 1 Waiting,
     * 2 Shop with the cart toolbar, 3 Tracking and 4 CheckOut; any other value leaves the content
     * as it is. An IllegalStateException from a commit is caught and printed.
     */
    private void moveTostate() {
        try {
            if (getUser() == null) {
                System.out.println("what?");
                return;
            }
            if (getUser().getStylingSession().getSessionState() == 0 || getUser().getStylingSession().getSessionState() == -1 || getUser().getStylingSession().getSessionState() == 5) {
                showAlraniaLogo();
                PickFragment pickFragment = new PickFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pickFragment).commitAllowingStateLoss();
            } else if (getUser().getStylingSession().getSessionState() == 1) {
                showAlraniaLogo();
                WaitingFragment pickFragment = new WaitingFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pickFragment).commitAllowingStateLoss();
            } else if (getUser().getStylingSession().getSessionState() == 2) {
                showCart();
                ShopFragment shopFragment = new ShopFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, shopFragment).commitAllowingStateLoss();
            } else if (getUser().getStylingSession().getSessionState() == 3) {
                showAlraniaLogo();
                TrackingFragment shopFragment = new TrackingFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, shopFragment).commitAllowingStateLoss();
            } else if (getUser().getStylingSession().getSessionState() == 4) {
                showAlraniaLogo();
                CheckOutFragment shopFragment = new CheckOutFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, shopFragment).commitAllowingStateLoss();
            }
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
        }
    }








    /**
     * Asks the server for the session state, stores it on the user and shows the matching
     * fragment; the answer arrives later through the listener, not as a return value.
     */
    private void getStylingState() {


        if (getUser() != null) {
            // No request is sent while My Style is hidden (three tabs). None is sent while a
            // My Style notification with a session is still pending either, because the delayed
            // runnable in checkIfAppIsOpenedFromNotification decides the screen then.
            if (bottomBar.getItemsCount() != 3 && (menuFragment == null || !menuFragment.equals("goToMyStyle") || getIntent().getStringExtra("style_session") == null))
            {
                // The request carries the user's auth key, the device token and the user id.
                HttpPost sessionStateRequest = AlraniaPostRequestFactory.getSessionState(getUser().getAuthKey(), getDeviceToken(), getUser().getUserId());
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getString("response").equals("1")) {

                                // The tab set may have dropped to three items while waiting; in
                                // that case the answer is not stored.
                                if(bottomBar.getItemsCount() ==5)
                                {
                                    System.out.println(response);
                                    // Reads session_state as an int and time_left as a double from
                                    // the nested styling_session object, then saves the updated
                                    // user.
                                    JSONObject session = response.getJSONObject("styling_session");
                                    getUser().setStylingSession(new StylingSession(session.getInt("session_state"), session.getDouble("time_left")));
                                    setUser(getUser());
                                }
                            }
                            // The user may have left My Style before the response came back. In
                            // that case the session is kept but no fragment replaces the current
                            // tab. Any other answer, such as a signed-out user's, shows no screen.
                            if (isMyStyle && response.getString("response").equals("1")) {
                                moveTostate();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Passes the Volley error message to the base class's handleError.
                        handleError(error.getMessage());
                    }
                };

                AlraniaServiceManager request = new AlraniaServiceManager(sessionStateRequest, listener, errorListener, this);
                request.executePostAndCheckInternet();

            }
        }

    }

    /**
     * Toggles the toolbar settings icon; the profile views turn it on.
     */
    @Override
    public void showSettings(boolean show) {
        if (show)
            settings.setVisibility(View.VISIBLE);
        else
            settings.setVisibility(View.GONE);
    }

    /**
     * Only users with a questionnaire response are considered. My Style is kept only for a female
     * styling gender with a US location; e.g. a female user whose location reads "Chicago, USA"
     * keeps five tabs, and any other user gets three. Any exception is caught and printed.
     */
    @Override
    public void hideMystyle(boolean moveToFragment) {
        try {


            if (getUser().getRespondedToQuestionnaire() == 1 || getUser().getFinishedQuestionnaire().equals("1") ) {

                if (getUser() == null)
                    return;
                boolean isUserUsa = false;
                boolean tabsChanged = false;
                try {
                    // A location counts as US if isLocationUsa is "yes", or the location text
                    // contains "usa" or "united states", all compared case-insensitively.
                    if ((getUser().getIsLocationUsa() != null && getUser().getIsLocationUsa().equalsIgnoreCase("yes"))
                            || (getUser().getUserLocation() != null && StringUtils.containsIgnoreCase(getUser().getUserLocation(), "usa"))
                            || (StringUtils.containsIgnoreCase(getUser().getUserLocation(), "united states"))) {
                        isUserUsa = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Swaps to the three-item menu only while five are shown and marks tabsChanged;
                // the swap back to five does not set it.
                if (getUser().getStylingPreference().getStylingGender() == null || !getUser().getStylingPreference().getStylingGender().equalsIgnoreCase("female") || !isUserUsa) {
                    if (bottomBar.getItemsCount() == 5) {
                        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.no_my_style_bottom_bar);
                        navigationAdapter.setupWithBottomNavigation(bottomBar);
                        tabsChanged = true;
                    }
                } else {
                    if (bottomBar.getItemsCount() == 3) {
                        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_bar);
                        navigationAdapter.setupWithBottomNavigation(bottomBar);
                    }
                }
                // A still-active My Style is reselected when asked and not already selected. After
                // a swap to three tabs, item 0 is selected, which the tab listener's offset turns
                // into Discover.
                if (isMyStyle && moveToFragment && bottomBar.getCurrentItem() != 0) {
                    bottomBar.setCurrentItem(0);
                } else if (bottomBar.getItemsCount() == 3 && tabsChanged) {
                    bottomBar.setCurrentItem(0);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }



    /**
     * The badge shows "1" whenever the stored count is anything but "0", not the count itself. It
     * sits at index items minus 2: index 3 of 5 or 1 of 3, both Notifications after the offset.
     */
    public void setNotificationIcon() {

        if(!mSharedPreferences.getString("notificationsCount","0").equals("0")) {
            AHNotification notification = new AHNotification.Builder()
                    .setText("1")
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.notificationColor))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .build();

            bottomBar.setNotification(notification, bottomBar.getItemsCount() - 2);
        }
        else
        {
            bottomBar.setNotification("", bottomBar.getItemsCount() - 2);
        }


    }

    /**
     * Returns true only if read and write storage are both granted; otherwise it requests both and
     * returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean getStoragePermission() {

        //ask for storage permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern for coarse and fine location: true only if both are already granted.
     */
    public boolean getLocationPermission() {

        //ask for location permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location answer is recognised by its first permission name and chains the storage
        // request; the storage answer, led by READ_EXTERNAL_STORAGE, ends the chain.
        if (requestCode == REQUEST && permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getStoragePermission();
        }
    }
}
