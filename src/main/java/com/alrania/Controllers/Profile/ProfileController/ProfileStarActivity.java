/*
 * Shows the signed-in user's points and invite code, and lets them share a referral link through
 * WhatsApp, Facebook or SMS. Each time the screen starts, a user-details request refreshes the
 * cached user and the points total. When that request succeeds, it starts a second request that
 * supplies the invite code and the points-to-star figure. The three share icons are unclickable
 * while a request or a link build is running, and after loading they become clickable again only
 * once an invite code is known. A share tap builds a Branch short link aliased to the invite code,
 * falls back to a fixed invite base URL plus the code if link creation fails, and hands the link
 * to the matching share method.
 */
package com.alrania.Controllers.Profile.ProfileController;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getUser, setUser, handleError and getDeviceToken are not defined here, so they come from Base;
 * the code below assumes getUser() is non-null when the screen starts and when a share icon is
 * tapped.
 */
public class ProfileStarActivity extends Base {

    public static String USER_KEY = "alrania_user_profile_key";

    ImageView backButton;
    TextView txt_how_get_points,txt_post_pic,txt_share_post,txt_get_followers;
    TextView txt_invite_friends;
    /**
     * Latest points string from the user-details response, shown in txtfashom_points.
     */
    String points;
    TextView txtfashom_points,txt_total;
    TextView txtread;
    TextView title, txtinvite_friends;
    TextView txt_whatsapp,txt_facebook,txt_message;
    ImageView imwhatsapp, imfacebook, immessage;
    TextView txt_points_to_star;
    TextView txtterms_condition;
    ProgressBar progressBar;
    String points_to_star;
    /**
     * Null until the invite-code request succeeds. The share icons are re-enabled after a failed
     * or finished request only when it is non-null, and it serves as the Branch link alias, the
     * fallback link suffix and part of every share message.
     */
    String invite_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_star);

        // Must run before any listener is attached, because every view field stays null until
        // initViewsUI looks it up.
        initViewsUI();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and returns to whichever activity started it.
                finish();
            }
        });

        txtterms_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page with whatever app handles ACTION_VIEW for that URL;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.alraniaStarUrl)));
                startActivity(i);
            }
        });

        imwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three icons are disabled together so that no second share can start while
                // this link is being built; the callback below restores them in both outcomes.
                progressBar.setVisibility(View.VISIBLE);
                imwhatsapp.setClickable(false);
                imfacebook.setClickable(false);
                immessage.setClickable(false);
                // The name and image come from the cached user, the channel tags the link with its
                // sharing route, and the og fields set the preview title and description other
                // apps show for the link.
                BranchShortLinkBuilder builder = new BranchShortLinkBuilder(ProfileStarActivity.this)
                        .addParameters("name", getUser().getFirstName()+ " "+ getUser().getLastName())
                        .addParameters("$og_image_url", getUser().getUserImage())
                        .setChannel("whatsapp")
                        .addParameters("referral_code", invite_code)
                        .addParameters("desktop_url", "http://www.shopapp.example")
                        .addParameters("$og_title",getString(R.string.alrania_referral))
                        .addParameters("$og_description",getString(R.string.alrania_awesome));
                // Using the invite code as the alias gives each user a fixed short path rather
                // than a random one.
                builder.setAlias(invite_code);
                // Link creation is asynchronous, so the progress bar stays up until onLinkCreate
                // runs.
                builder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        progressBar.setVisibility(View.GONE);
                        imwhatsapp.setClickable(true);
                        imfacebook.setClickable(true);
                        immessage.setClickable(true);
                        if (error == null) {
                            Log.i("Branch", "Got a Branch URL " + url);
                            shareOnWhatsUp(url);
                        } else {
                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                            String branchUrl = "http://invite.shopapp.example/" + invite_code;
                            Log.e("Branch Error", "Got a Branch URL " + branchUrl);
                            shareOnWhatsUp(branchUrl);
                        }
                    }
                });
            }
        });

        // Same flow as the WhatsApp icon, except that the channel is facebook and the link goes to
        // shareOnFacebook.
        imfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                imwhatsapp.setClickable(false);
                imfacebook.setClickable(false);
                immessage.setClickable(false);
                BranchShortLinkBuilder builder = new BranchShortLinkBuilder(ProfileStarActivity.this)
                        .addParameters("name", getUser().getFirstName()+ " "+ getUser().getLastName())
                        .addParameters("$og_image_url", getUser().getUserImage())
                        .setChannel("facebook")
                        .addParameters("referral_code", invite_code)
                        .addParameters("desktop_url", "http://www.shopapp.example")
                        .addParameters("$og_title",getString(R.string.alrania_referral))
                        .addParameters("$og_description",getString(R.string.alrania_awesome));

                builder.setAlias(invite_code);
                builder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        progressBar.setVisibility(View.GONE);
                        imwhatsapp.setClickable(true);
                        imfacebook.setClickable(true);
                        immessage.setClickable(true);
                        if (error == null) {
                            Log.i("Branch", "Got a Branch URL " + url);
                            shareOnFacebook(url);
                        } else {
                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                            String branchUrl = "http://invite.shopapp.example/" + invite_code;
                            Log.e("Branch Error", "Got a Branch URL " + branchUrl);
                            shareOnFacebook(branchUrl);
                        }
                    }
                });
            }
        });

        // Same flow again, with the channel set to sms and the link passed to shareOnSms.
        immessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                imwhatsapp.setClickable(false);
                imfacebook.setClickable(false);
                immessage.setClickable(false);

                BranchShortLinkBuilder builder = new BranchShortLinkBuilder(ProfileStarActivity.this)
                        .addParameters("name", getUser().getFirstName()+ " "+ getUser().getLastName())
                        .addParameters("$og_image_url", getUser().getUserImage())
                        .setChannel("sms")
                        .addParameters("referral_code", invite_code)
                        .addParameters("desktop_url", "http://www.shopapp.example")
                        .addParameters("$og_title",getString(R.string.alrania_referral))
                        .addParameters("$og_description",getString(R.string.alrania_awesome));

                builder.setAlias(invite_code);
                builder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        progressBar.setVisibility(View.GONE);
                        imwhatsapp.setClickable(true);
                        imfacebook.setClickable(true);
                        immessage.setClickable(true);
                        if (error == null) {
                            Log.i("Branch", "Got a Branch URL " + url);
                            shareOnSms(url);
                        } else {
                            Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                            String branchUrl = "http://invite.shopapp.example/" + invite_code;
                            Log.e("Branch Error", "Got a Branch URL " + branchUrl);
                            shareOnSms(branchUrl);
                        }
                    }
                });
            }
        });
    }


    /**
     * Looks up every view from activity_profile_star; a missing id leaves the matching field null,
     * and code that later uses it throws a NullPointerException.
     */
    private void initViewsUI(){
        backButton= (ImageView) findViewById(R.id.back);
        txt_how_get_points= (TextView) findViewById(R.id.txt_how_get_points);
        txt_post_pic= (TextView) findViewById(R.id.txt_post_pic);
        txt_share_post= (TextView) findViewById(R.id.txt_share_post);
        txt_get_followers= (TextView) findViewById(R.id.txt_get_followers);
        txt_invite_friends= (TextView) findViewById(R.id.txt_invite_friends);
        title= (TextView) findViewById(R.id.title);
        txt_total= (TextView) findViewById(R.id.txt_total);
        txtread= (TextView) findViewById(R.id.txtread);
        txt_points_to_star = (TextView) findViewById(R.id.txt_point_to_star);
        txtinvite_friends = (TextView) findViewById(R.id.txtinvite_friends);
        txt_whatsapp = (TextView) findViewById(R.id.txt_whatsapp);
        txt_facebook = (TextView) findViewById(R.id.txt_facebook);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txtfashom_points = (TextView) findViewById(R.id.txtfashom_points);
        txtyourcode = (TextView) findViewById(R.id.txtyourcode);
        txtterms_condition = (TextView) findViewById(R.id.txt_terms_condition);
        imwhatsapp = (ImageView) findViewById(R.id.imwhatsapp);
        imfacebook = (ImageView) findViewById(R.id.imfacebook);
        immessage = (ImageView) findViewById(R.id.immessage);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from a share app, so the points and invite code
        // are refetched each time the screen becomes visible; the signed-in user is both the
        // requester and the target.
        getUserFromNetworkWithID(getUser().getUserId());
    }

    /**
     * Assigned in initViewsUI and filled once the invite-code response arrives.
     */
    TextView txtyourcode;

    private void shareOnWhatsUp(String url){

        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            // Restricting the intent to the WhatsApp package makes resolveActivity return null
            // when WhatsApp is not installed, which the check below relies on.
            whatsappIntent.setPackage("com.whatsapp");
            // The message is part one, the invite code, part two and the link, separated by
            // spaces; with code ABC123 it reads as part one, then ABC123, then part two, then the
            // URL.
            String whatsAppUrl = getResources().getString(R.string.shareUrl_part_1)+" "+invite_code
                    +" "+ getResources().getString(R.string.shareUrl_part_2)+ " "+url;
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsAppUrl);
            // Only start the intent if WhatsApp is installed to handle it
            if (whatsappIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(whatsappIntent);
            } else {
                Toast.makeText(this, "Whatsapp Application is not available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception while building or starting the intent also ends in this toast rather
            // than a crash.
            Toast.makeText(getApplicationContext(), "Whatsapp Application is not available", Toast.LENGTH_LONG).show();

        }

    }

    private void shareOnFacebook(String url) {
        try {
            // Builds the same sentence as the WhatsApp message, but here it becomes the link title
            // instead of plain text.
            String shareUrl = getResources().getString(R.string.shareUrl_part_1)+" "+invite_code
                    +" "+ getResources().getString(R.string.shareUrl_part_2)+ " "+url;
            // The SDK is initialized before ShareDialog is created, because the dialog needs an
            // initialized SDK.
            FacebookSdk.sdkInitialize(getApplicationContext());
            // The callback manager exists only inside this method, so the callbacks below are tied
            // to this one dialog.
            CallbackManager callbackManager = CallbackManager.Factory.create();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.v("facebook_response",result.toString());
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });

            // The short link becomes the content URL, the cached user's profile image becomes the
            // preview image, and the shared awesome text becomes the description.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(shareUrl)
                    .setContentDescription(getString(R.string.alrania_awesome))
                    .setImageUrl(Uri.parse(getUser().getUserImage()))
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        }catch (Exception e){
            // A failure here, such as an SDK error, is only printed, so the user sees nothing
            // happen.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void shareOnSms(String url){
        try {
            String shareUrl = getResources().getString(R.string.shareUrl_part_1)+" "+invite_code
                    +" "+ getResources().getString(R.string.shareUrl_part_2)+ " "+url;
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // A smsto URI with no number leaves the recipient for the user to choose in the
            // messaging app.
            sendIntent.setData(Uri.parse("smsto:"));
            // The sms_body extra pre-fills the message with the invite sentence and link.
            sendIntent.putExtra("sms_body", shareUrl);
            // The chooser lets the user pick among messaging apps, and its title is shown above
            // the list.
            startActivity(Intent.createChooser(sendIntent,"Invite friends using message"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First of two chained requests. It shows progress and locks the share icons, then on success
     * refreshes the cached user and points and starts the invite-code request.
     */
    private void getUserFromNetworkWithID(String follow_id){

        progressBar.setVisibility(View.VISIBLE);
        imwhatsapp.setClickable(false);
        imfacebook.setClickable(false);
        immessage.setClickable(false);

        // The request carries the signed-in user's id and auth key, the device token, and
        // follow_id as the user being looked up.
        makeRequestJSONObjectRequest(AlraniaUserRequestFactory.getUserDetailsRequest(getUser().getUserId(),
                follow_id, getUser().getAuthKey(), getDeviceToken()),
                response -> {
                    // The icons are restored before the body is parsed, so they stay locked on
                    // first load until an invite code exists.
                    imwhatsapp.setClickable(invite_code != null);
                    imfacebook.setClickable(invite_code != null);
                    immessage.setClickable(invite_code != null);
                    progressBar.setVisibility(View.GONE);
                    try {
                        // A "response" value of "1" means success; any other value passes the
                        // whole body to handleError, and the invite-code request is not sent.
                        if(response.getString("response").equals("1")){
                            // The "data" field holds the user object, which is parsed with Gson
                            // into a separate AlraniaUser.
                            AlraniaUser alraniaUser = new Gson().fromJson(response.getString("data"), AlraniaUser.class);
                            if(getUser()!=null) {
                                // Fields are copied only when the returned user is the signed-in
                                // one, and onto the cached object rather than replacing it, so
                                // fields not listed here, such as the auth key, keep their cached
                                // values.
                                if (getUser().getUserId().equals(alraniaUser.getUserId())) {
                                    AlraniaUser user = getUser();
                                    if (user == null) return;
                                    user.setUserImage(alraniaUser.getUserImage());
                                    user.setCountry(alraniaUser.getCountry());
                                    user.setCountryId(alraniaUser.getCountryId());
                                    user.setState(alraniaUser.getState());
                                    user.setStateId(alraniaUser.getStateId());
                                    user.setDescription(alraniaUser.getDescription());
                                    user.setFirstName(alraniaUser.getFirstName());
                                    user.setFollowerStatus(alraniaUser.getFollowerStatus());
                                    user.setFollowersCount(alraniaUser.getFollowersCount());
                                    user.setFollowingsCount(alraniaUser.getFollowingsCount());
                                    user.setLastName(alraniaUser.getLastName());
                                    user.setLatitude(alraniaUser.getLatitude());
                                    user.setLongitude(alraniaUser.getLongitude());
                                    user.setPostsCount(alraniaUser.getPostsCount());
                                    user.setWebsite(alraniaUser.getWebsite());
                                    user.setPoints(alraniaUser.getPoints());
                                    setUser(user);
                                }
                            }

                            // The points total is shown even when the returned user is not the
                            // signed-in one.
                            points = alraniaUser.getPoints();
                            txtfashom_points.setText(points);
                            // Chains the second request, which must come after this one, because
                            // it is what sets invite_code and unlocks sharing.
                            getUserInvite_codeFromNetworkWithID(getUser().getUserId());
                        }else {
                            handleError(response.toString());
                        }
                    } catch (JSONException e) {
                        // A missing "response" or "data" key ends up here; the icons have already
                        // been restored, and the invite-code request is not made.
                        e.printStackTrace();
                    }

                }, error -> {
                    // A network failure also goes to handleError, and the icons are unlocked only
                    // if a code from an earlier load exists.
                    progressBar.setVisibility(View.GONE);
                    imwhatsapp.setClickable(invite_code != null);
                    imfacebook.setClickable(invite_code != null);
                    immessage.setClickable(invite_code != null);
                    handleError(error.toString());

                });
    }

    /**
     * Second request: it fetches the invite code and the points-to-star figure, stores the
     * notification count, and writes the code and star progress into the screen.
     */
    private void getUserInvite_codeFromNetworkWithID(String user_id) {
        progressBar.setVisibility(View.VISIBLE);
        imwhatsapp.setClickable(false);
        imfacebook.setClickable(false);
        immessage.setClickable(false);

        // If credentials are missing, the method returns after the lines above have shown progress
        // and locked the icons, and nothing here reverses that.
        if (getUser() == null || getUser().getUserId() == null
                || getUser().getAuthKey() == null) {
            return;
        }

        HttpPost httpPost = AlraniaUserRequestFactory.getAuthorizeUserRequest(getUser().getUserId(),
                getUser().getAuthKey());
        Response.Listener<JSONObject> response = response1 -> {
            // Gson maps the whole response body onto AlraniaUser before anything else is read.
            AlraniaUser user = new Gson().fromJson(response1.toString(), AlraniaUser.class);
            progressBar.setVisibility(View.GONE);
            try{
                if (response1.has("notificationsCount")) {
                    try {
                        String notificationsCount = response1.getString("notificationsCount");
                        SharedPreferences sharedPreferences;
                        // Mode 0 is MODE_PRIVATE, so only this app can read the stored count.
                        sharedPreferences = this.getSharedPreferences("MyPrefs",0);

                        // apply() writes asynchronously, which keeps the UI thread unblocked.
                        sharedPreferences.edit().putString("notificationsCount", notificationsCount)
                                .apply();
                    } catch (Exception e2 ) {
                        e2.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The whole response body is mapped onto AlraniaUser, so "response" equal to "1" marks
            // success here, the same as in the user details request.
            if (user != null && user.getResponse().equals("1")) {
                try {
                    // points_to_star is read from the raw JSON; if the key is missing, the stack
                    // trace is printed and the value stays as Gson left it.
                    user.setPointsToStar(response1.getString("points_to_star"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.v("user_response",response1.toString());
                // Setting the code here is what lets the error listeners and later loads re-enable
                // the share icons.
                invite_code = user.getInviteCode();
                imwhatsapp.setClickable(true);
                imfacebook.setClickable(true);
                immessage.setClickable(true);
                // Shows the localized prefix followed by the code, for example the prefix then
                // ABC123.
                txtyourcode.setText(getString(R.string.your_code) + " " + user.getInviteCode());
                // Interim text only; one of the two branches below always replaces it with the
                // formatted sentence.
                txt_points_to_star.setText(" " + user.getPointsToStar() + " ");
                String pointsToStar;
                // A missing value is treated as "0", which leads to the qualified message below.
                if(user.getPointsToStar()!=null){
                    pointsToStar = user.getPointsToStar();
                }else {
                    pointsToStar = "0";
                }

                // Below 1000 only while some points are still missing to become a star
                int pointsAway = 1000 - Integer.valueOf(pointsToStar);

                // Inline HTML makes the number bold and purple once Html.fromHtml renders it.
                String points = "<font color='#5e22e8'><b>" + pointsToStar + "</b></font>";
                String congratulations = "<font color='#5e22e8'><b>" + getString(R.string.congrats) + "</b></font>";

                // Adding one month to the current date names the next month; the month after
                // December is January, because Calendar rolls the year over.
                Calendar inst = Calendar.getInstance();
                inst.add(Calendar.MONTH,1);
                // Locale.ENGLISH keeps the month name in English whatever the device language is.
                SimpleDateFormat mon = new SimpleDateFormat("MMMM", Locale.ENGLISH);

                String NameOfMonth = mon.format(inst.getTime());

                // Worked examples: a points_to_star of "250" gives 750, which is below 1000, so
                // the text says the user is 250 points away for next month. A value of "0" gives
                // 1000, which shows the congratulations text. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException before either text is set.
                if(pointsAway<1000) {
                    txt_points_to_star.setText(Html.fromHtml(getString(R.string.you_are) +
                            points + " " + getString(R.string.points_away) + " " + NameOfMonth + "."));
                }else {
                    txt_points_to_star.setText(Html.fromHtml(congratulations + " " +
                            getString(R.string.qualified) + " " + NameOfMonth + "."));
                }

            }
        };

        // On error the progress bar is hidden and the buttons are re-enabled only if an invite
        // code is already known.
        Response.ErrorListener errorListener = error -> {
            // Unlike the details request, no message is shown here; the progress bar is hidden and
            // the icons unlock only if a code is already known.
            progressBar.setVisibility(View.GONE);
            imwhatsapp.setClickable(invite_code != null);
            imfacebook.setClickable(invite_code != null);
            immessage.setClickable(invite_code != null);
        };
        // This request uses executePost with the application context, while the details request
        // goes through makeRequestJSONObjectRequest.
        new AlraniaServiceManager(httpPost, response, errorListener, getApplicationContext()).executePost();
    }

    /**
     * Wraps both callbacks in new lambdas and sends the post through executePostAndCheckInternet,
     * with the activity as context.
     */
    public void makeRequestJSONObjectRequest(HttpPost post, Response.Listener<JSONObject> successCallback,
            Response.ErrorListener errorCallback) {
        Response.Listener<JSONObject> listener = response -> successCallback.onResponse(response);
        Response.ErrorListener errorListener = error -> errorCallback.onErrorResponse(error);
        new AlraniaServiceManager(post, listener, errorListener, this).executePostAndCheckInternet();
    }

}
