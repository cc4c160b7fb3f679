/*
 * Shares a post to Twitter, Facebook or Instagram, chosen by the "socialNetwork" extra. After a
 * successful share it reports to the backend through shareSocial, which finishes the activity once
 * the server answers or fails. Twitter and Instagram get an ACTION_SEND intent aimed at that app's
 * package, or the app's store page when no matching activity is found. Their outcome comes back in
 * onActivityResult. Facebook uses a ShareDialog, whose result goes from onActivityResult through
 * callbackManager to the registered FacebookCallback.
 */
package com.alrania.Controllers.Profile.PostController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;

import java.io.File;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ShareIntentActivity extends Activity {

    /**
     * Extras of the launching intent, kept in a field because shareSocial and onActivityResult
     * read them after onCreate.
     */
    Bundle bundle;
    /**
     * Set only in the Facebook branch, and used only when socialNetwork is "Facebook".
     */
    CallbackManager callbackManager;
    /**
     * This activity, handed to AlraniaServiceManager for the report request.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_intent);

        // Any exception is printed and ends the activity, including the NullPointerException
        // thrown when the extras or "socialNetwork" are missing.
        try{
            this.context=this;
            bundle = getIntent().getExtras();
            // A value other than the three names matches no branch, so nothing is launched from
            // here.
            if (bundle.getString("socialNetwork").equals("Twitter")) {

                Intent share = new Intent(Intent.ACTION_SEND);

                // Title and text are joined by ", "; for example, "Sunset" and "#beach" give
                // "Sunset, #beach".
                share.putExtra(Intent.EXTRA_TEXT, bundle.getString("title") + ", " + bundle.getString("EXTRA_TEXT"));
                // Here EXTRA_STREAM is parsed as a Uri string, unlike the Instagram branch, which
                // treats it as a file path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(bundle.getString("EXTRA_STREAM")));
                share.setType("image/*");

                PackageManager pacman = getPackageManager();
                // The loop takes the first matching activity whose package starts with
                // com.twitter.android. setClassName makes the intent explicit, so no chooser is
                // shown.
                List<ResolveInfo> resInfos = pacman.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                boolean found = false;
                for (ResolveInfo info : resInfos) {
                    if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Twitter is not installed: open its store page instead
                    Intent ai = new Intent(Intent.ACTION_VIEW);
                    ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ai.setData(Uri.parse("market://details?id=com.twitter.android"));
                    ShareIntentActivity.this.startActivity(ai);
                    finish();
                } else {
                    // Request code 10 is not checked later; onActivityResult picks the Twitter
                    // path from socialNetwork.
                    startActivityForResult(share, 10);
                }
            } else if (bundle.getString("socialNetwork").equals("Facebook")) {
                // The SDK is initialized before the CallbackManager and the dialog are created.
                FacebookSdk.sdkInitialize(getApplicationContext());
                callbackManager = CallbackManager.Factory.create();
                String shareUrl = bundle.getString("ShareUrl");
                // If the dialog can't show link content, no dialog opens and no callback is
                // registered.
                boolean exists = ShareDialog.canShow(ShareLinkContent.class);

                if (exists) {
                    // The description joins "Posted From:" and the city with no space in between.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(bundle.getString("title") + ", " + bundle.getString("EXTRA_TEXT"))
                            .setContentDescription(
                                    "Posted From:"+bundle.getString("city"))
                            .setContentUrl(Uri.parse(shareUrl))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(linkContent);
                    // Results reach this callback only when onActivityResult forwards them to
                    // callbackManager.
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.v("success", result.toString());
                            // With the Facebook app installed, any success is reported. Without
                            // it, a share is reported only if a post ID came back; otherwise the
                            // activity just finishes.
                            boolean isAppInstalled = appInstalledOrNot("com.facebook.katana");
                            if(isAppInstalled){
                                shareSocial("Facebook");
                            }else {
                                if (result.getPostId() != null) {
                                    shareSocial("Facebook");
                                } else {
                                    finish();
                                }
                            }

                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error both finish without reporting the share.
                            finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            finish();
                        }
                    });
                }
            } else if (bundle.getString("socialNetwork").equals("Instagram")) {


                Intent intent = new Intent(Intent.ACTION_SEND);

                // Unlike Twitter, the Instagram text is only EXTRA_TEXT, with no title.
                intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("EXTRA_TEXT"));
                intent.setType("image/*");
                // EXTRA_STREAM is a local file path here; another app may read it only through a
                // content Uri (a file Uri throws FileUriExposedException from API 24 on).
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(bundle.getString("EXTRA_STREAM"))));
                // The read grant lets the receiving app open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PackageManager pacman = getPackageManager();
                List<ResolveInfo> resInfos = pacman.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean found = false;
                for (ResolveInfo info : resInfos) {
                    if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Intent ai = new Intent(Intent.ACTION_VIEW);
                    ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ai.setData(Uri.parse("market://details?id=com.instagram.android"));
                    ShareIntentActivity.this.startActivity(ai);
                } else {
                    // Request code 30 is how onActivityResult recognises the Instagram result.
                    startActivityForResult(intent, 30);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            finish();
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, so false
     * means not installed. The parameter holds a package name.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void shareSocial(final String socialNetwork) {

        // The report request is built from the userId, authKey, deviceToken and postID extras plus
        // the network name.
        HttpPost httpPost = AlraniaUserRequestFactory.getShareSocial(
                bundle.getString("userId"),
                bundle.getString("authKey"),
                this.bundle.getString("deviceToken"),
                this.bundle.getString("postID"),
                socialNetwork
        );

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("response_share", response + "");
                // Success and error both finish, so the report's outcome doesn't change what the
                // user sees next.
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                finish();
            }
        };

        AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(httpPost, listener, errorListener, context);
        alraniaServiceManager.executePostAndCheckInternet();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Passing the result to callbackManager is what fires onSuccess, onCancel or onError on
        // the Facebook callback.
        if (bundle.getString("socialNetwork").equals("Facebook")) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        Log.e("requestCode", requestCode + "");
        Log.e("resultCode", resultCode + "");
        // The Twitter path ignores requestCode. Whether data is null is only logged; resultCode
        // alone decides whether to report or finish.
        if (bundle.getString("socialNetwork").equals("Twitter")) {

            if (data != null) {
                Log.e("RESULT_OK", "RESULT_OK");
            } else {

                Log.e("RESULT_CANCELED", "RESULT_CANCELED");
            }

            if (resultCode == Activity.RESULT_OK) {

                Log.e("Post Sucess", "Post Sucess");
                ProgressBar pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                // The activity finishes inside shareSocial's listeners once the report completes.
                shareSocial("Twitter");

            } else {
                Log.e("Post Cancle", "Post Cancle");
                finish();

            }

        }

        // For Instagram, a result code other than OK or CANCELED neither reports nor finishes.
        if (requestCode == 30) {


            if (data != null) {
                Log.e("Instagram", "RESULT_OK");
            } else {

                Log.e("Instagram", "RESULT_CANCELED");

            }

            if (resultCode == Activity.RESULT_OK) {

                Log.e("Instagram Sucess", "Post Sucess");

                ProgressBar pBar = new ProgressBar(this);
                pBar.setVisibility(View.VISIBLE);
                shareSocial("Instagram");

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("Instagram Cancle", "Post Cancle");
                finish();
            }

        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
