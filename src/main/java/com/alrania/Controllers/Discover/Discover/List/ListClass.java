/*
 * Shows a paged, pull-to-refresh list of posts from the server, where the "type" argument picks
 * the following feed (the default), a hashtag feed or a category feed. fetchPosts drives all
 * loading: a fresh call resets the paging flags to page 1, and a scroll to the end advances the
 * page. The response handler either replaces or extends listItems, and for the following feed it
 * also inserts a pic-of-the-day row at index 0 and a suggested-users row at index 1. Every change
 * to the list or to the image base paths is pushed to the adapter through setmList. Taps in a row
 * come back to this fragment through the three onViewClicked overloads, which start the like,
 * follow, share, profile and detail flows. The first page of the following feed is cached and read
 * back in onActivityCreated, so the list has rows before the network answers.
 */
package com.alrania.Controllers.Discover.Discover.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts.LikesFragment;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.Controllers.Discover.Discover.List.PostsController.SuggestedUsers.SuggestedUsersFragment;
import com.alrania.Controllers.Profile.PostController.HashtagFragment;
import com.alrania.Controllers.Profile.PostController.ShareIntentActivity;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.Global;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.CheckDeviceSupportBitmap;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Utils.EndlessRecyclerOnScrollListener;
import com.alrania.Utils.RealPathUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to its adapter as the click listener, so every tap in a row arrives in one of the
 * onViewClicked overloads at the end of the class.
 */
public class ListClass extends BaseFragment implements RecyclerViewClickListener {


    /**
     * Default content type, used when no "type" argument is given. Only this type caches its first
     * page, loads suggested users and gets the placeholder row at index 1.
     */
    public static final String LIST_KEY = "following";
    public String TAG = "Followings posts list";
    /**
     * Base path for low-resolution images, taken from "image_base_path_low". It is not cached, so
     * it stays empty after onActivityCreated restores a cached list until the first response
     * arrives.
     */
    private String lowimagePath = "";
    private NewPostsAdapter adapter;
    /**
     * Filled by getSuggestedFollowingUsersRequest. The response handler clears and refills this
     * list in place rather than replacing it, and this object is what fetchPosts passes to the
     * pic-of-the-day and placeholder rows. For the suggested-user clicks, the position indexes
     * this list rather than listItems.
     */
    private ArrayList<AlraniaUser> SuggestedUsers = new ArrayList<>();


    //**************************************************************//
    // define view objects
    //**************************************************************//
    private ProgressBar progressBar, itemProgressBar;
    /**
     * Made visible only when a first page, or a short list, ends in an empty or failed response. A
     * successful response hides it again.
     */
    private TextView errorDataTextView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    //**************************************************************//
    // check what data to display
    //**************************************************************//
    private String listContentType = LIST_KEY;


    // Data for the list
    private ArrayList<AlraniaPost> listItems = new ArrayList<>();

    //  Is it first time to list fragment calling
    private boolean firstTime = true;
    /**
     * firstTime makes the first successful response after a fresh call replace listItems instead
     * of appending to it. firstTimeStylist lets the placeholder row at index 1 be inserted once
     * per fresh load. The list itself is reassigned in several places, so it must always be handed
     * back to the adapter through setmList.
     */
    private boolean firstTimeStylist = true;
    /**
     * True until a pic of the day has been inserted, so later pages that carry "pic_of_the_day"
     * again do not add a second copy at index 0. Each fresh call resets it.
     */
    private boolean isNotAdded = true;

    public static final String MyPREFERENCES = "MyPrefs";
    //**************************************************************//
    // Pagination Page Number Variables
    //**************************************************************//
    protected int pageNumber = 1;
    /**
     * Hashtag text read from the arguments. fetchPosts sends it only when the type is "hashtag".
     */
    private String tag;
    /**
     * Category id read from the arguments. It is sent only when the type is "postsPerCategoryId",
     * and null is sent otherwise.
     */
    private String categoryId;
    /**
     * Checked against 2 before the first page is cached. Nothing in the class changes it.
     */
    int key = 2;

    /**
     * Request code used when PostDetails is started for a result. onActivityResult ignores results
     * that carry any other code.
     */
    private int ActivityTwoRequestCode = 5;
    /**
     * Base paths prepended to image names. Each successful response replaces them, and
     * onActivityCreated restores the cached values for imgPath and userImagePath.
     */
    private String imgPath = "";
    private String userImagePath = "";

    /**
     * Reads the arguments, builds the adapter over the current listItems and wires the scroll and
     * refresh listeners. It sends no request for posts; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alrania_list_fragment, container, false);


        try {

            // When there are no arguments, getArguments() is null, and the catch below leaves
            // listContentType at LIST_KEY, so the fragment shows the following feed.
            listContentType = getArguments().getString("type", LIST_KEY);


            if (listContentType.equals("hashtag"))
                tag = getArguments().getString("hashtag", "");

            if (listContentType.equals("postsPerCategoryId"))
                categoryId = getArguments().getString("categoryId", "");

        } catch (Exception e) {
            e.printStackTrace();
        }


        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);


        // The boolean argument is false only when the user id is "-1". The same "-1" check skips
        // the suggested-users lookup below.
        adapter = new NewPostsAdapter(getActivity(), listItems, getUser().getUserId(), this, !getUser().getUserId().equals("-1"), imgPath, userImagePath, lowimagePath);

        refreshLayout.setColorSchemeResources(R.color.alrania_background);
        itemProgressBar = (ProgressBar) rootView.findViewById(R.id.item_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wall_grid);


        // Vertical single-column layout. The endless scroll listener added next depends on this
        // layout manager to detect the end of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {

                System.out.println("hmm");
                // The small bottom indicator is hidden again by the response listener, by its
                // outer catch or by the error listener.
                itemProgressBar.setVisibility(View.VISIBLE);
                // The page is advanced before the request. A failed request steps it back, so
                // the next scroll asks for the same page again.
                pageNumber++;
                // Not a fresh call, so the page flags stay as they are and the response is
                // appended. The page size is 20, so the third scroll asks for posts 61 to 80 as
                // page 4.
                fetchPosts(false);


            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A fresh call resets pageNumber to 1 and the flags, so the next response replaces
                // the whole list, including the extra rows at index 0 and 1.
                fetchPosts(true);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The full-screen indicator stays visible until the first response or error hides it.
        progressBar.setVisibility(View.VISIBLE);

        errorDataTextView = (TextView) rootView.findViewById(R.id.error_data);

        // Suggested users are loaded only for the following feed and only while none are held. The
        // Facebook lookup ends in getSuggestedFollowingUsersRequest, which fills SuggestedUsers.
        if (SuggestedUsers.size() == 0 && listContentType.equals(LIST_KEY)) {
            SuggestedUsers = new ArrayList<>();
            if (getUser() != null && !getUser().getUserId().equals("-1"))
                find_facebook_friends();
        }

        return rootView;
    }

    /**
     * Starts a fresh fetch every time the fragment resumes, so coming back from another screen
     * reloads the list from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            fetchPosts(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the host's chrome on the way out: it resets the PostDetails title (except for
     * hashtag lists), or shows the search bar again when this fragment was tagged "search" inside
     * Main.
     */
    @Override
    public void onDestroy() {
        if (getActivity() instanceof PostDetails && !listContentType.equals("hashtag")) {
            ((PostDetails) getActivity()).updateTitle("Photo");
        } else if (getActivity() instanceof Main && getTAG() != null && getTAG().equals("search")) {
            ((NotificationSystem) getActivity()).showSearch();
        }
        super.onDestroy();
    }

    /**
     * When the fragment pauses while the full-screen indicator is still showing past page 1, it
     * hides the indicators and steps pageNumber back one. The page counter then matches the pages
     * actually shown.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressBar != null && progressBar.isShown() && pageNumber != 1)
        {
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            pageNumber--;
        }
    }

    /**
     * Takes the updated counts back from PostDetails for the row that opened it. For example, pos
     * 3, likeCount 12, likesResult 1 and commentsResult 4 set item 3 to 12 likes, liked by the
     * user and 4 comments, and rebind only that row. A missing "pos" defaults to -1 and skips the
     * update, while a missing "likesResult" defaults to 0, which counts as not liked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == ActivityTwoRequestCode) {
                if (resultCode == Activity.RESULT_OK && data!= null) {

                    int pos = data.getIntExtra("pos", -1);
                    int likeCounter = data.getIntExtra("likeCount", 0);
                    int likesResults = data.getIntExtra("likesResult", 0);
                    int commentsResult = data.getIntExtra("commentsResult", 0);

                    if (pos != -1 && likesResults != -1 && commentsResult != -1) {
                        // pos indexes listItems directly, so it must still point to the same row.
                        // An index that is now out of range throws, and the catch below swallows
                        // it.
                        listItems.get(pos).setLikes(likeCounter);
                        listItems.get(pos).setUserLikes(likesResults);
                        listItems.get(pos).setComments(commentsResult);
                        adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                        adapter.notifyItemChanged(pos);

                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends one page request. isFreshCall resets paging to page 1 and re-arms the
     * extra-row flags. The listener merges the result into listItems, and the error listener
     * undoes the page advance made by a scroll.
     */
    private void fetchPosts(final boolean isFreshCall) {
        if (isFreshCall) {
            firstTime = true;
            firstTimeStylist = true;
            isNotAdded = true;
            pageNumber = 1;
        }

        // Without a user no request is sent, and the indicators are left as they are.
        if (getUser() == null)
            return;

        // True only for page 1. The request factory receives it as 1 or 0.
        boolean shouldSendAllData = pageNumber == 1;

        HttpPost request = null;

        // Hashtag lists use the tag request. Every other type uses the typed request with the
        // device location, and the category id only for "postsPerCategoryId". Both ask for 20
        // posts per page.
        if (listContentType.equals("hashtag"))
            request = AlraniaPostRequestFactory.getPostsWithTagRequest(getUser().getUserId(), 20, pageNumber, getUser().getAuthKey(), getDeviceToken(), tag);
        else
            request = AlraniaPostRequestFactory.getPostsWithTypeRequest(getUser().getUserId(), 20, pageNumber, getUser().getAuthKey(), listContentType, getDeviceToken(), String.valueOf(getLongtitude()), String.valueOf(getLatitude()), (listContentType.equals("postsPerCategoryId") ? categoryId : null), shouldSendAllData ? 1 : 0, false);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Skips all updates once the fragment is detached.
                    if (!isAdded() || getActivity() == null) {
                        itemProgressBar.setVisibility(View.GONE);
                        return;
                    }
                    // Runs once per fresh call. For example, the page 1 response replaces the list
                    // with its 20 posts, and the page 2 response then appends 20 more behind them.
                    if (firstTime) {
                        firstTime = false;
                        // clear data on first call
                        listItems = new ArrayList<>();

                    }
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);

                    try {
                        // Only "1" counts as success. Any other value goes to the empty-result
                        // handling in the else branch, and a missing key lands in the
                        // JSONException branch.
                        if (object.getString("response").equals("1")) {

                            // The base paths from the latest response apply to every row, old and
                            // new, once setmList passes them on.
                            imgPath = object.getString("image_base_path");
                            userImagePath = object.getString("user_image_base_path");
                            lowimagePath = object.getString("image_base_path_low");

                            // The TypeToken keeps the element type, so Gson builds AlraniaPost
                            // objects rather than generic maps.
                            Type collectionType = new TypeToken<ArrayList<AlraniaPost>>() {
                            }.getType();
                            List<AlraniaPost> newPosts = new Gson().fromJson(object.getString("data"), collectionType);


                            // New posts go after the existing rows, so rows already inserted at
                            // index 0 and 1 keep their places on later pages.
                            listItems.addAll(newPosts);

                            if (isAdded() && key == 2 && getActivity().getApplicationContext() != null) {
                                // Only page 1 of the following feed is cached, together with its
                                // two image paths. The write happens before the pic-of-the-day and
                                // placeholder rows are inserted below.
                                if (listContentType.equals(LIST_KEY) && pageNumber == 1) {
                                    // Cache the first page of the feed and its image paths
                                    getSharedPreferences().edit().putString("userimagepath", userImagePath).apply();
                                    getSharedPreferences().edit().putString("basepath", imgPath).apply();
                                    Global.Write(getActivity().getApplicationContext(), "posts.ser", listItems);
                                }
                            }


                            try{
                                // The pic of the day is parsed by Gson, but its TagsNew is rebuilt
                                // by hand from each tag's "brand" and "product_type". It is marked
                                // with "-1", given the suggested users and placed at index 0. If
                                // parsing fails, the error is logged and the rest of the page is
                                // still shown.
                                if(object.has("pic_of_the_day")){
                                    if (isNotAdded){
                                        AlraniaPost post = new Gson().fromJson(object.getJSONObject("pic_of_the_day").toString(), AlraniaPost.class);
                                        JSONArray jsonarray = object.getJSONObject("pic_of_the_day").getJSONArray("TagsNew");
                                        ArrayList<AlraniaTag> TagsNew = new ArrayList<>();
                                        if(jsonarray.length()>0){
                                            for (int k=0; k < jsonarray.length(); k++){
                                                AlraniaTag alraniaTag = new AlraniaTag();
                                                alraniaTag.setBrand(jsonarray.getJSONObject(k).getString("brand"));
                                                alraniaTag.setProductType(jsonarray.getJSONObject(k).getString("product_type"));
                                                TagsNew.add(alraniaTag);
                                            }
                                        }
                                        post.setTagsNew(TagsNew);
                                        post.setPic_of_the_day("-1");
                                        post.setSuggestedUsers(SuggestedUsers);
                                        listItems.add(0,post);
                                        isNotAdded = false;
                                    }
                                }
                            }catch (Exception e){
                                Log.e("Error:- ", "Error in pic_of_the_day: "+e.getMessage());
                                e.printStackTrace();
                            }

                            // Adds the suggested-users row once per fresh load of the following
                            // feed. It sits at index 1, after the pic of the day or after the
                            // first post, and the suggested-user clicks in onViewClicked read it
                            // from listItems.get(1). If the list is empty at this point, add(1)
                            // throws, the outer catch hides the indicators, and the adapter keeps
                            // its previous list.
                            if (firstTimeStylist && listContentType.equals(LIST_KEY)) {
                                firstTimeStylist = false;
                                AlraniaPost empty = new AlraniaPost(true);
                                empty.setSuggestedUsers(SuggestedUsers);
                                listItems.add(1, empty);
                            }


                            // Pushes the new list and paths to the adapter. The empty-text view is
                            // hidden because the page produced rows.
                            adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                            errorDataTextView.setVisibility(View.GONE);

                        } else {
                            if (getActivity() != null) {
                                // If more than 5 rows are already shown past page 1, the list is
                                // kept and a "no more" message is given. Otherwise the list is
                                // cleared and the empty text is shown. pageNumber is not stepped
                                // back here, so after page 3 ends this way, the next scroll asks
                                // for page 4.
                                if (pageNumber > 1 && (listItems != null && listItems.size() > 5)) {
                                    //We have something to show, so can we have no more data? instead of noPostsFound
                                    adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                                    adapter.notifyDataSetChanged();
                                    handleError(object, "No more posts found to show!");
                                } else {
                                    listItems = new ArrayList<>();
                                    adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                                    adapter.notifyDataSetChanged();

                                    errorDataTextView.setVisibility(View.VISIBLE);
                                    handleError(object, "No posts found!");
                                }
                            }
                            try {
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response splits the same way as a non-"1" one. On the
                        // short-list side, however, the rows already held are kept rather than
                        // cleared.
                        if (pageNumber > 1 && (listItems != null && listItems.size() > 5)) {
                            //We have something to show, so can we have no more data? instead of noPostsFound
                            adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                            adapter.notifyDataSetChanged();
                            handleError(object, "No more posts found to show!");
                        } else {
                            errorDataTextView.setVisibility(View.VISIBLE);
                            handleError(object, "No posts found!");
                        }
                        e.printStackTrace();
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }


                    // The bottom indicator is hidden after every response that got this far,
                    // whatever its outcome.
                    itemProgressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    // Any other exception while handling the response hides all three indicators.
                    // listItems keeps whatever was added before the failure, but the adapter is
                    // not updated.
                    itemProgressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a scroll-loaded page steps back, so the next scroll asks for the same page
                // again. A fresh call is already at page 1.
                if (!isFreshCall && pageNumber > 1)
                    pageNumber--;
                progressBar.setVisibility(View.GONE);
                itemProgressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                handleError(error, "Failure loading posts");
            }
        };

        // Sends the request through the base fragment's helper with both listeners attached.
        makeRequestJSONObjectRequest(request, listener, errorListener);
    }


    /**
     * Asks the Facebook Graph "me" endpoint for the user's friends and collects their ids into a
     * JSON array. The suggested-users request is always made: when the response object is null or
     * lacks "friends", it is sent with an empty array.
     */
    public void find_facebook_friends() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        JSONArray arrayFrind = new JSONArray();

                        if (object != null) {
                            try {
                                JSONArray data = object.getJSONObject("friends")
                                        .getJSONArray("data");


                                // Only the "id" of each friend entry is kept. A failure on any
                                // entry stops the loop, but the ids already collected are still
                                // sent.
                                for (int i = 0; i < data.length(); i++) {
                                    arrayFrind.put(data.getJSONObject(i).getString("id"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        getSuggestedFollowingUsersRequest(arrayFrind);
                    }
                });

        Bundle params = new Bundle();
        // Of these fields, only "friends" is read in the callback above.
        params.putString("fields",
                "id,name,link,email,picture,gender,friends, birthday,first_name,last_name,locale,timezone,updated_time,verified,friendlists");

        request.setParameters(params);
        request.executeAsync();
    }





    /**
     * Saves under an external "Alrania" folder, named to the second. Two calls within the same
     * second get the same name. Returns null when the folder cannot be created.
     */
    public File getOutputMediaFile() {
        // The folder lives directly under the external storage root, so writing there needs the
        // app to have external storage access.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString()
                + "/Alrania");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("PostItemView", "Oops! Failed create "
                        + "Alrania" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The name is "IMG_" plus the timestamp pattern above with a ".jpeg" ending, so saving
        // twice in one second reuses the same file.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");

        Log.e("fileuri in media", "" + mediaFile.getAbsolutePath());

        return mediaFile;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns a Uri parsed from the bare file path,
     * with no scheme. The share handlers turn it back into a File with String.valueOf. If no
     * output file could be created, the path lookup throws and the outer catch returns its
     * fallback Uri instead.
     */
    public Uri getImageUri(Bitmap inImage) {
        try {
            File imageFile = getOutputMediaFile();
            try {

                // A null bitmap, for example after a failed watermark, makes compress throw after
                // the file has been opened. That leaves an empty file whose path is still
                // returned.
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    inImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    // The stream is closed even when compression throws.
                    fos.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return Uri.parse(imageFile.getPath());
        } catch (Exception e) {
            return Uri.parse("");
        }
    }

    /**
     * Loads a user's details by id. When they belong to the signed-in user, only the points and
     * the points-to-star value are copied into the stored user, and setUser saves it. Responses
     * that arrive after the fragment has left its activity are ignored.
     */
    private void getUserFromNetworkWithID(String userid) {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (getActivity() == null)
                        return;

                    Log.v("Points Response", object.toString());
                    if (object.getString("response").equals("1")) {
                        Gson gson = new Gson();
                        String jsonData = object.getString("data");
                        AlraniaUser user = gson.fromJson(jsonData, AlraniaUser.class);


                        if (getUser() != null) {
                            if (getUser().getUserId().equals(user.getUserId())) {
                                AlraniaUser setUser = getUser();
                                if (setUser == null)
                                    return;

                                setUser.setPoints(user.getPoints());
                                setUser.setPointsToStar(user.getPointsToStar());
                                setUser(setUser);
                            }
                        }

                        user.getPoints();

                    } else {
                        // A non-"1" response goes to the shared error handler with an empty
                        // message.
                        handleError(object, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, getResources().getString(R.string.failure_loading_users));
            }
        };

        // The request carries the signed-in user's id and key along with the id being looked up.
        makeRequestJSONObjectRequest(AlraniaUserRequestFactory.getUserDetailsRequest(getUser().getUserId(), userid, getUser().getAuthKey(), getDeviceToken()), listener, errorListener);
    }

    /**
     * Fills an empty following feed from the cache before the network answers. The fresh fetch
     * started in onResume later replaces these rows. The adapter already exists here because
     * onCreateView has run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (listItems == null || (listItems.size() == 0 && listContentType.equals(LIST_KEY)))
            try {
                // A missing or unreadable cache throws, and the catch below leaves the list as it
                // was. lowimagePath is not restored, so low-resolution paths stay empty until the
                // first response.
                listItems = (ArrayList<AlraniaPost>) Global.Read(getActivity().getApplicationContext(), "posts.ser");
                // These keys are the ones written by fetchPosts when it caches page 1.
                userImagePath = getSharedPreferences().getString("userimagepath", "");
                imgPath = getSharedPreferences().getString("basepath", "");

                adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Sends the friend ids and stores the returned users in SuggestedUsers. It stops when there is
     * no user or the id is "-1".
     */
    public void getSuggestedFollowingUsersRequest(JSONArray requestArray) {


        try {
            if (getUser() == null || getUser().getUserId().equals("-1"))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // requestArray may be empty when the Facebook lookup found no friends. The request is
            // still sent.
            HttpPost request = AlraniaUserRequestFactory.getSuggestedFollowingUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), requestArray);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {

                    // The refresh spinner is stopped before parsing, even if parsing then fails.
                    refreshLayout.setRefreshing(false);
                    try {
                        JSONArray dataArray = object.getJSONArray("data");

                        // The list is cleared only after "data" has been read, so a response
                        // without "data" keeps the previous users. Every field below is read with
                        // getString, so a missing key stops the loop. For example, if the second
                        // of three users lacks "state", only the first is kept.
                        SuggestedUsers.clear();

                        // Create the alrania users from the response and add to the given list
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject userJSON = dataArray.getJSONObject(i);

                            AlraniaUser alraniaUser = new AlraniaUser();
                            alraniaUser.setCountryId(userJSON.getString("country_id"));
                            alraniaUser.setState(userJSON.getString("state"));
                            alraniaUser.setFollowerStatus(userJSON.getString("follower_status"));
                            alraniaUser.setUserType(userJSON.getString("userType"));
                            alraniaUser.setCountry(userJSON.getString("country"));
                            alraniaUser.setUserId(userJSON.getString("id"));
                            alraniaUser.setStateId(userJSON.getString("state_id"));
                            alraniaUser.setFirstName(userJSON.getString("first_name"));
                            alraniaUser.setUserName(userJSON.getString("user_name"));
                            alraniaUser.setFollowersCount(userJSON.getString("follower_count"));
                            alraniaUser.setLastName(userJSON.getString("last_name"));
                            alraniaUser.setUserImage(userJSON.getString("user_image"));

                            ArrayList<AlraniaPost> userPosts = new ArrayList<>();
                            // Each recent post holds only its file name and id. The post1 to post4
                            // clicks open entries 0 to 3 of this list.
                            for(int j=0; j<userJSON.getJSONArray("recentPosts").length();j++)
                            {
                                JSONObject post = userJSON.getJSONArray("recentPosts").getJSONObject(j);
                                AlraniaPost alraniaPost = new AlraniaPost(false);
                                alraniaPost.setPostFileName(post.getString("post_file_name"));
                                alraniaPost.setId(post.getString("id"));
                                userPosts.add(alraniaPost);
                            }
                            alraniaUser.setPosts(userPosts);

                            SuggestedUsers.add(alraniaUser);
                        }


                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                }
            };

            // Network errors are ignored, and SuggestedUsers keeps its current contents.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getActivity());
            manager.executePostAndCheckInternet();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies a caption to the clipboard and opens a dialog with Twitter, Facebook and Instagram
     * buttons. Each button sends a share record to the server, then starts ShareIntentActivity
     * with a bundle of post, user and caption data. Twitter and Instagram also attach the path of
     * a watermarked copy of the row's bitmap.
     */
    private void showShare(final int position, final Bitmap bitmap) {
        final AlraniaPost postItem = listItems.get(position);
        try {
            final String tagsnm, category;
            // The first category's name becomes the caption's leading word and the bundle's
            // "title". When there are no categories it is empty.
            if (postItem.getCategories().size()>0)
                category = ((Cateogries) postItem.getCategories().get(0)).getName();
            else
                category = "";

            // The caption is the category, a space, then the trimmed tag description. For a
            // category "Dress" and one tag with product "Shoes" and brand "A", it is "Dress", a
            // space, the fixed leading handle, then " Shoes @A". Because of the space, the length
            // check below always passes.
            tagsnm = category + " " + getContentDescription(postItem.getTagsNew()).trim();

            if (tagsnm.length() > 0){
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied text", tagsnm);
                clipboard.setPrimaryClip(clip);
            }


            // This dialog is local to the call. Each button dismisses it before moving on.
            final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.setContentView(R.layout.sharing_post_dialog);
            Button txttwitter = (Button) dialog.findViewById(R.id.txttwitter);
            Button txtfacebook = (Button) dialog.findViewById(R.id.txtfacebook);
            Button txtinstagram = (Button) dialog.findViewById(R.id.txtinstagram);

            // When the lang_login string resource is "ch", only the Twitter button stays visible.
            if (getString(R.string.lang_login).equals("ch")) {
                txtfacebook.setVisibility(View.GONE);
                txtinstagram.setVisibility(View.GONE);
            }

            dialog.findViewById(R.id.txttwitter). setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {

                        HttpPost request = null;

                        // The share record carries -1 where the other requests carry ids, and the
                        // network name. Its result is only logged, so the share goes on whether or
                        // not it is recorded.
                        request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());

                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject object) {
                                Log.d("Response", ""+object.toString());
                            }
                        };

                        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", ""+error.getMessage());
                            }
                        };

                        try {
                            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
                            manager.executePost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String tagsos = getContentDescription(postItem.getTagsNew());
                        // The link is the post's detail page under the request factory's base URL,
                        // with a leading space so it can be appended to text.
                        String ShareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + postItem.getId();

                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_TEXT", tagsos);
                        bundle.putString("postID", postItem.getId());
                        bundle.putString("userId", getUser().getUserId());
                        bundle.putString("authKey", getUser().getAuthKey());
                        bundle.putString("deviceToken", getDeviceToken());
                        bundle.putString("deviceType", "android");
                        bundle.putString("title", category);
                        bundle.putString("socialNetwork", "Twitter");
                        bundle.putString("ShareUrl", ShareUrl);
                        try {
                            // The watermark is applied only to the saved copy. If any step fails,
                            // EXTRA_STREAM is left out and the share continues without an image.
                            Bitmap watermarkBitmap = addAlraniaWatermarkOnImage(bitmap);
                            Uri bmpUri2 = getImageUri(watermarkBitmap);
                            // The Uri from getImageUri is a bare path, so it is turned back into a
                            // File and then resolved to a real path through RealPathUtil.
                            File file = new File(String.valueOf(bmpUri2));
                            String path = RealPathUtil.getPath(getContext(),Uri.fromFile(file));
                            bundle.putString("EXTRA_STREAM", path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed before the share screen starts. A failure to
                        // start it is shown as a toast with the exception message.
                        try {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), ShareIntentActivity.class);
                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            dialog.findViewById(R.id.txtfacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {

                        // Same flow as Twitter, but no image is attached, and the bundle adds the
                        // post's location as "city".
                        HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Facebook", getDeviceToken());

                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject object) {
                                Log.d("Response", ""+object.toString());
                            }
                        };

                        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", ""+error.getMessage());
                            }
                        };

                        try {
                            AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
                            manager.executePost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String tagsos = getContentDescription(postItem.getTagsNew());
                        String ShareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + postItem.getId();

                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_TEXT", tagsos);
                        bundle.putString("postID", postItem.getId());
                        bundle.putString("userId", postItem.getUserId());
                        bundle.putString("authKey", getUser().getAuthKey());
                        bundle.putString("deviceToken", getDeviceToken());
                        bundle.putString("deviceType", "android");
                        bundle.putString("title", category);
                        bundle.putString("city", postItem.getLocation());

                        bundle.putString("socialNetwork", "Facebook");
                        bundle.putString("ShareUrl", ShareUrl);

                        try {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), ShareIntentActivity.class);
                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Instagram first opens a second dialog that previews the caption and the
            // unwatermarked bitmap. The share runs only when its OK button is pressed.
            dialog.findViewById(R.id.txtinstagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog1 = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dialog1.setContentView(R.layout.alrania_share_text);
                    TextView txt_share = (TextView) dialog1.findViewById(R.id.txt_share);
                    TextView title = (TextView) dialog1.findViewById(R.id.title);
                    TextView title1 = (TextView) dialog1.findViewById(R.id.title1);
                    TextView txt_select = (TextView) dialog1.findViewById(R.id.title2);
                    TextView title3 = (TextView) dialog1.findViewById(R.id.title3);
                    TextView edtcaption = (TextView) dialog1.findViewById(R.id.edtcaption);
                    Button btnok = (Button) dialog1.findViewById(R.id.btnok);
                    ImageView imageView = (ImageView) dialog1.findViewById(R.id.imshare);
                    // The caption shown is the same text already copied to the clipboard, so the
                    // user can paste it.
                    txt_share.setText(tagsnm.trim());
                    title.setAlpha((float) 0.88);
                    title1.setAlpha((float) 0.88);
                    txt_select.setAlpha((float) 0.88);
                    txt_share.setAlpha((float) 0.88);
                    title3.setAlpha((float) 0.88);
                    edtcaption.setAlpha((float) 0.88);
                    btnok.setAlpha((float) 0.88);
                    imageView.setImageBitmap(bitmap);

                    dialog1.findViewById(R.id.btnok). setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {

                                HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());

                                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject object) {
                                        Log.d("Response", ""+object.toString());
                                    }
                                };

                                com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("Error", ""+error.getMessage());
                                    }
                                };

                                try {
                                    AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
                                    manager.executePost();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The preview dialog is closed before the share screen is built
                                // and started.
                                dialog1.dismiss();
                                String tagsos = getContentDescription(postItem.getTagsNew());
                                String ShareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + postItem.getId();

                                Bundle bundle = new Bundle();
                                bundle.putString("EXTRA_TEXT", tagsos);
                                bundle.putString("postID", postItem.getId());
                                bundle.putString("userId", getUser().getUserId());
                                bundle.putString("authKey", getUser().getAuthKey());
                                bundle.putString("deviceToken", getDeviceToken());
                                bundle.putString("deviceType", "android");
                                bundle.putString("title", category);
                                bundle.putString("socialNetwork", "Instagram");
                                bundle.putString("ShareUrl", ShareUrl);
                                try {
                                    Bitmap watermarkBitmap = addAlraniaWatermarkOnImage(bitmap);
                                    Uri bmpUri2 = getImageUri(watermarkBitmap);
                                    File file = new File(String.valueOf(bmpUri2));
                                    String path = RealPathUtil.getPath(getContext(),Uri.fromFile(file));
                                    bundle.putString("EXTRA_STREAM", path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Intent intent = new Intent(getContext(), ShareIntentActivity.class);
                                    intent.putExtras(bundle);
                                    view.getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // The first dialog is closed only after the preview is set up, so the preview
                    // replaces it on screen.
                    dialog.dismiss();
                    dialog1.show();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a mutable copy of img with the watermark drawn as a band 76 pixels high, stretched
     * to the image's full width at the bottom. For example, a 1080 by 1350 image gets a 1080 by 76
     * stamp drawn from y 1274. On an out-of-memory error or any other exception it returns null.
     */
    private Bitmap addAlraniaWatermarkOnImage(Bitmap img) {
        Bitmap result = null;
        try {
            Bitmap stamp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alrania_watermark);

            // The stamp is scaled to the image width with a fixed height of 76 pixels, whatever
            // the original image height is.
            stamp = Bitmap.createScaledBitmap(stamp, img.getWidth(), 76, true);

            // copy() with true gives a mutable bitmap that the canvas can draw on. The config
            // comes from CheckDeviceSupportBitmap.
            result = img.copy(CheckDeviceSupportBitmap.GetBitmapConfig(), true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(stamp, 0, result.getHeight() - 76, paint);
        } catch (OutOfMemoryError oome) {
            // handle an out-of-memory error
            oome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String getContentDescription(List<AlraniaTag> tags) {

        String tagsnew = " @myfashom";

        if (tags != null) {

            for (int i = 0; i < tags.size(); i++) {
                AlraniaTag alraniaTag = tags.get(i);

                // getProductType is preferred. When it is null or empty, getProduct_type is used
                // instead, even if that is null.
                if (alraniaTag.getProductType() != null && !alraniaTag.getProductType().isEmpty())
                    tagsnew = tagsnew + " " + alraniaTag.getProductType() + " @" + alraniaTag.getBrand();
                else
                    tagsnew = tagsnew + " " + alraniaTag.getProduct_type() + " @" + alraniaTag.getBrand();
                // No separator is added after the last tag.
                if (i + 1 < tags.size()) {
                    tagsnew = tagsnew + ", ";
                }
            }
        }

        return tagsnew;
    }

    /**
     * Flips the follow state of the post's author in the list at once, then asks the server. A
     * rejected request, a malformed reply or a network error puts the previous state back and
     * rebinds the list. A reply with no error does not rebind anything.
     */
    private void followRequest(final int position) {
        //"follow" or "unfollow"
        final String action;
        // Only a stored status of 1 counts as following. A null status or any other value leads to
        // "follow".
        if (listItems.get(position).getFollowerStatus() != null && listItems.get(position).getFollowerStatus() == 1)
            action = "unfollow";
        else
            action = "follow";

        if (action.equals("follow")) {
            try {
                listItems.get(position).setFollowerStatus(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                listItems.get(position).setFollowerStatus(0);
                // Unfollowing takes 10 points off the stored user's points string, so "50" becomes
                // "40". A non-numeric value throws and is caught, after the status has already
                // been flipped.
                getUser().setPoints("" + (Integer.parseInt(getUser().getPoints()) - 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), listItems.get(position).getUserId(), action);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {


                    // On rejection the status is first reverted, then two known server messages
                    // override that with the server's actual state. For example, a follow answered
                    // with "This user is already followed" ends at 1 rather than 0. Any other
                    // message is shown in a toast.
                    if (!object.getString("response").equals("1")) {
                        if (action.equals("follow"))
                            listItems.get(position).setFollowerStatus(0);
                        else
                            listItems.get(position).setFollowerStatus(1);

                        if (object.getString("msg").equals("This user is already followed"))
                            listItems.get(position).setFollowerStatus(1);
                        else if (object.getString("msg").equals("This user is not followed, cannot unfollow"))
                            listItems.get(position).setFollowerStatus(0);
                        else
                            Toast.makeText(getContext(), "There was an error following this user " + object.getString("msg"), Toast.LENGTH_SHORT).show();

                        adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException error) {

                    // A reply without "response" or "msg" reverts the status and reports the parse
                    // error.
                    if (action.equals("follow"))
                        listItems.get(position).setFollowerStatus(0);
                    else
                        listItems.get(position).setFollowerStatus(1);

                    Toast.makeText(getContext(), "There was an error following this user " + error.getMessage(), Toast.LENGTH_SHORT).show();

                    error.printStackTrace();

                    adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                    adapter.notifyDataSetChanged();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action.equals("follow"))
                    listItems.get(position).setFollowerStatus(0);
                else
                    listItems.get(position).setFollowerStatus(1);

                Toast.makeText(getContext(), "There was an error following this user " + error.getMessage(), Toast.LENGTH_SHORT).show();

                adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                adapter.notifyDataSetChanged();
            }
        };

        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
        manager.executePostAndCheckInternet();
    }

    /**
     * Same optimistic follow and unfollow as followRequest, but for an entry of SuggestedUsers,
     * whose status is the text "1" or "0". None of its callbacks rebind the adapter.
     */
    private void followRequest2(final int position) {
        // The user object is captured before the click handler removes it from the suggested row,
        // so the callbacks still update that object.
        final AlraniaUser suggestedUser = SuggestedUsers.get(position);
        //"follow" or "unfollow"
        final String action;
        if (suggestedUser.getFollowerStatus() != null && suggestedUser.getFollowerStatus().equalsIgnoreCase("1"))
            action = "unfollow";
        else
            action = "follow";

        if (action.equals("follow")) {
            try {
                suggestedUser.setFollowerStatus("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                suggestedUser.setFollowerStatus("0");
                getUser().setPoints("" + (Integer.parseInt(getUser().getPoints()) - 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), suggestedUser.getUserId(), action);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {


                    // The same revert and known-message override as in followRequest, applied to
                    // the text status.
                    if (!object.getString("response").equals("1")) {
                        if (action.equals("follow"))

                            suggestedUser.setFollowerStatus("0");
                        else
                            suggestedUser.setFollowerStatus("1");

                        if (object.getString("msg").equals("This user is already followed"))
                            suggestedUser.setFollowerStatus("1");
                        else if (object.getString("msg").equals("This user is not followed, cannot unfollow"))
                            suggestedUser.setFollowerStatus("0");
                        else
                            Toast.makeText(getContext(), "There was an error following this user " + object.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException error) {

                    if (action.equals("follow"))
                        suggestedUser.setFollowerStatus("0");
                    else
                        suggestedUser.setFollowerStatus("1");

                    Toast.makeText(getContext(), "There was an error following this user " + error.getMessage(), Toast.LENGTH_SHORT).show();

                    error.printStackTrace();

                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action.equals("follow"))
                    suggestedUser.setFollowerStatus("0");
                else
                    suggestedUser.setFollowerStatus("1");

                Toast.makeText(getContext(), "There was an error following this user " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
        manager.executePostAndCheckInternet();
    }

    /**
     * Sends a like when status is "1" and an unlike otherwise. Every path ends by calling
     * adapter.enableButton on the tapped view.
     */
    private void likeButton(final int position, final String status, final View v) {
        HttpPost request = AlraniaPostRequestFactory.getLikePostRequest(getUser().getUserId(), listItems.get(position).getId(), getUser().getAuthKey(), getDeviceToken(), (status.equals("1") ? "like" : "unlike"));

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (object.getString("response").equals("1")) {

                        // On success the row takes the new liked state and the server's
                        // "total_likes" count. Both branches below set the same value.
                        listItems.get(position).setUserLikes(Integer.valueOf(status));

                        if (listItems.get(position).getUserLikes() != null && listItems.get(position).getUserLikes() == 1) {
                            listItems.get(position).setLikes(object.getInt("total_likes"));
                        } else {
                            listItems.get(position).setLikes(object.getInt("total_likes"));
                        }

                        adapter.enableButton(v);
                    } else {

                        // On a rejected request the row reverts to its state before the tap and the
                        // like count is left as it was.
                        if (status.equals("0")) {

                            // Reassigning the current count leaves it unchanged, so only the liked
                            // flag reverts.
                            listItems.get(position).setUserLikes(1);
                            listItems.get(position).setLikes(listItems.get(position).getLikes());

                        } else {
                            listItems.get(position).setUserLikes(0);
                            listItems.get(position).setLikes(listItems.get(position).getLikes());
                        }

                        adapter.enableButton(v);

                        adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                        adapter.notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "total_likes", re-enables the button and
                    // rebinds the row without changing its data.
                    adapter.enableButton(v);

                    adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                    adapter.notifyItemChanged(position);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only rebinds the row. The liked flag set by onViewClicked before
                // the request stays as it was set.
                adapter.enableButton(v);

                adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                adapter.notifyItemChanged(position);
            }
        };

        AlraniaServiceManager manager = new AlraniaServiceManager(request, listener, errorListener, getContext());
        manager.executePostAndCheckInternet();
    }

    /**
     * Sends each tap to its flow by view id. For suggested-user views, position indexes the
     * suggested users. For post views, it indexes listItems. The chain starts again at imagePost,
     * but because a view has a single id, at most one branch of either chain runs.
     */
    @Override
    public void onViewClicked(View v, int position) {
        // Follows the suggested user, then removes it from the list held by row 1 and hands that
        // list to the adapter. If SuggestedUsers is empty while row 1 still has users, row 1 gets
        // a new empty list and is rebound.
        if (v.getId()==R.id.followSugg){

            try{
                followRequest2(position);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Row 1 is the placeholder that fetchPosts inserts for the following feed, so this
            // relies on that row being present.
            listItems.get(1).getSuggestedUsers().remove(position);
            adapter.setSuggestedUsers(listItems.get(1).getSuggestedUsers());

            if (SuggestedUsers.size()==0 && listItems.get(1).getSuggestedUsers()!= null && listItems.get(1).getSuggestedUsers().size()>0){
                listItems.get(1).setSuggestedUsers(new ArrayList<AlraniaUser>());
                adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                adapter.notifyItemChanged(1);
            }
        }
        else if (v.getId()==R.id.seeAll){
            // go to suggested users fragment
            SuggestedUsersFragment profileFragment = new SuggestedUsersFragment();
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.main_content, profileFragment, profileFragment.TAG).addToBackStack(null).commit();
        }
        else if (v.getId()==R.id.txtUsername || v.getId()==R.id.UserImagee){
            // go to profile
            if (SuggestedUsers.get(position).getUserId() == null && SuggestedUsers.get(position).getUserId() == null)
                return;

            // A non-empty business name marks the profile as "Business". The image name is passed
            // as is, without the userImagePath prefix that post authors get below.
            AlraniaUser fUser = new AlraniaUser();
            fUser.setUserId(SuggestedUsers.get(position).getUserId());
            fUser.setUserName(SuggestedUsers.get(position).getUserName());

            if (SuggestedUsers.get(position).getBusinessName()!= null && !SuggestedUsers.get(position).getBusinessName().isEmpty())
                fUser.setUserType("Business");

            fUser.setUserImage((SuggestedUsers.get(position).getUserImage() != null && !SuggestedUsers.get(position).getUserImage().isEmpty()) ? SuggestedUsers.get(position).getUserImage(): "");
            fUser.setFollowerStatus(SuggestedUsers.get(position).getFollowerStatus());

            // The profile is tagged "search", so onDestroy of a fragment tagged that way inside
            // Main shows the search bar again.
            ProfileFragment profileFragment = ProfileFragment.getInstance(fUser);
            profileFragment.setTAG("search");
            profileFragment.getArguments().putString("source", "Posts");
            ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, profileFragment, profileFragment.TAG).addToBackStack(null).commit();
        }
        else if(v.getId() == R.id.txtDelete)
        {
            // Deleting a suggestion removes it from row 1 the same way as following, but sends no
            // request.
            listItems.get(1).getSuggestedUsers().remove(position);
            adapter.setSuggestedUsers(listItems.get(1).getSuggestedUsers());

            if (SuggestedUsers.size()==0 && listItems.get(1).getSuggestedUsers()!= null && listItems.get(1).getSuggestedUsers().size()>0){
                listItems.get(1).setSuggestedUsers(new ArrayList<AlraniaUser>());
                adapter.setmList(listItems, imgPath, userImagePath, lowimagePath);
                adapter.notifyItemChanged(1);
            }

        }
        else if (v.getId() == R.id.tsLikesCounter) {
            Bundle bundle = new Bundle();
            // The post id is parsed to an int for LikesFragment, so it must be numeric text.
            bundle.putInt("postid", Integer.valueOf(listItems.get(position).getId()));
            LikesFragment likesFragment = new LikesFragment();
            likesFragment.setArguments(bundle);
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, likesFragment, likesFragment.TAG).addToBackStack(null).commit();

        }
        // Opening details gives the post the current base paths before it is serialized. "pos"
        // comes back through onActivityResult to patch this row's counts.
        if (v.getId() == R.id.imagePost) {
            try {
                Intent intent = new Intent(getContext(), PostDetails.class);
                listItems.get(position).setImage_base_path(imgPath);
                listItems.get(position).setUserImageBasePath(userImagePath);
                intent.putExtra("post",(Serializable)listItems.get(position));
                intent.putExtra("pos", position);
                intent.putExtra("tag", "thumbnail");
                startActivityForResult(intent, ActivityTwoRequestCode);

                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (v.getId() == R.id.follow) {
            // Follows or unfollows the author of this row's post.
            followRequest(position);
        }
        else if (v.getId() == R.id.userimage || v.getId() == R.id.username || v.getId() == R.id.userlocation) {
            // go to profile
            if(listItems.get(position).getUserId() == null)
                return;

            AlraniaUser fUser = new AlraniaUser();
            fUser.setUserId(listItems.get(position).getUserId());
            fUser.setUserName(listItems.get(position).getUserName());
            // A non-empty author image is prefixed with userImagePath; otherwise an empty name is
            // passed.
            fUser.setUserImage((listItems.get(position).getUserImage() != null && !listItems.get(position).getUserImage().isEmpty()) ? userImagePath + listItems.get(position).getUserImage(): "");
            // A null status becomes the text "null" through String.valueOf.
            fUser.setFollowerStatus(String.valueOf(listItems.get(position).getFollowerStatus()));

            ProfileFragment profileFragment = ProfileFragment.getInstance(fUser);
            profileFragment.setTAG("search");
            profileFragment.getArguments().putString("source", "Posts");
            ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, profileFragment, profileFragment.TAG).addToBackStack(null).commit();
        }
        else if (v.getId() == R.id.tsCommentsCounter || v.getId() == R.id.btnComments) {
            // Same as opening the image, but with "comment" set to true.
            Intent intent = new Intent(getContext(), PostDetails.class);
            listItems.get(position).setImage_base_path(imgPath);
            listItems.get(position).setUserImageBasePath(userImagePath);
            intent.putExtra("post",(Serializable)listItems.get(position));
            intent.putExtra("tag", "thumbnail");
            intent.putExtra("comment", true);
            intent.putExtra("pos", position);
            startActivityForResult(intent, ActivityTwoRequestCode);

            ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
        }
        else if (v.getId() == R.id.post1) {
            // Opens one of the suggested user's recent posts. It is started without a result, so
            // no counts come back. Only the presence of some suggested users is checked, not the
            // number of recent posts.
            if(SuggestedUsers.size()>0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post",(Serializable)SuggestedUsers.get(position).getPosts().get(0));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);

                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        }
        else if (v.getId() == R.id.post2) {
            if(SuggestedUsers.size()>0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post",(Serializable)SuggestedUsers.get(position).getPosts().get(1));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);

                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        }
        else if (v.getId() == R.id.post3) {
            if(SuggestedUsers.size()>0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post",(Serializable)SuggestedUsers.get(position).getPosts().get(2));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);

                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        }
        else if (v.getId() == R.id.post4) {
            if(SuggestedUsers.size()>0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post", (Serializable) SuggestedUsers.get(position).getPosts().get(3));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);

                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        }

    }

    /**
     * The row's bitmap comes with the tap, so sharing can show and watermark the image as
     * displayed.
     */
    @Override
    public void onViewClicked(View v, int position, Bitmap bitmap) {
        if (v.getId() == R.id.btnMore) {
            showShare(position, bitmap);
        }
    }

    /**
     * The text argument carries the new like state for the like button, and either "moreGOTO" or
     * the tapped hashtag for the description.
     */
    @Override
    public void onViewClicked(View v, int position, String like_status) {
        if (v.getId() == R.id.btnLike) {
            // The row is marked liked or unliked before the request. likeButton reverts it only
            // when the server rejects the request.
            listItems.get(position).setUserLikes(Integer.valueOf(like_status));
            likeButton(position, like_status, v);
        }
        else if (v.getId()==R.id.post_description) {
            // "moreGOTO" opens the post's details with comments, the same way as the comment
            // button. Any other text is taken as a hashtag and opens its list.
            if (like_status.equals("moreGOTO")){
                Intent intent = new Intent(getActivity(), PostDetails.class);
                listItems.get(position).setImage_base_path(imgPath);
                listItems.get(position).setUserImageBasePath(userImagePath);
                intent.putExtra("post",(Serializable)listItems.get(position));
                intent.putExtra("tag", "thumbnail");
                intent.putExtra("comment", true);
                intent.putExtra("pos", position);
                startActivityForResult(intent, ActivityTwoRequestCode);

                getActivity().overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
            else {
                HashtagFragment hashtagFragment = HashtagFragment.getInstance(like_status,true);
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, hashtagFragment, hashtagFragment.TAG).addToBackStack(null).commit();
            }
        }
    }

}
