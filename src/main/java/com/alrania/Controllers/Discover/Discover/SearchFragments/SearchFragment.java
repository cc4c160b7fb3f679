/*
 * Runs four kinds of remote search (post tags, users, categories and stylists) and shows the
 * results in one RecyclerView backed by a single SearchItemAdapter. A caller passes a list type
 * and a query to setNewQuery or checkAndExecute, which pick one request method. Each request
 * method builds an HttpPost from the signed-in user's id, auth key and device token and sends it
 * through AlraniaServiceManager. Its response listener parses the JSON into mUsersList or
 * mPostsList and hands that list to the adapter. The listeners switch between the list, the
 * progress bar and the error text, and the views must exist from onCreateView before any request
 * runs. Row taps come back through RecyclerViewClickListener and index into whichever list was
 * filled last, opening a profile or a post details screen.
 */
package com.alrania.Controllers.Discover.Discover.SearchFragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, so the positions it receives are read against mUsersList
 * or mPostsList in the order they were handed to the adapter.
 */
public class SearchFragment extends BaseFragment implements RecyclerViewClickListener {
    private RecyclerView searchListView;
    private TextView txt_error;
    private ProgressBar mProgressView;
    private SearchItemAdapter searchAdapter;
    private ArrayList<AlraniaUser> mUsersList;
    private ArrayList<AlraniaPost> mPostsList;
    /**
     * Nothing here changes page, so it stays 1 and the user, post and category requests pass 1 *
     * 100 = 100 as their second argument.
     */
    private int page = 1;
    /**
     * Static, so it is shared by every SearchFragment instance; setNewQuery writes it and cleanup
     * compares against it.
     */
    private static String mmQuery;
    /**
     * Base paths taken from the last post or category reply and passed to the adapter together
     * with the post list; they keep their old values when a reply lacks the keys.
     */
    private String imgPath;
    private String userImagePath;


    public SearchFragment() {
        // TAG is the field inherited from BaseFragment.
        TAG = "searchFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain lvSearchResult, progressBar and txt_error, because
        // every listener below touches all three.
        View v = inflater.inflate(R.layout.map_fragment, container, false);

        searchListView = (RecyclerView) v.findViewById(R.id.lvSearchResult);
        searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists start empty, so a tap on a row before any reply makes onViewClicked return
        // early.
        mPostsList = new ArrayList<>();
        mUsersList = new ArrayList<>();
        // The adapter starts with no data and this fragment as its click listener; the request
        // methods fill it later through setmUsersList and setmPostsList.
        searchAdapter = new SearchItemAdapter(null, null, this);
        searchListView.setAdapter(searchAdapter);
        // Progress Bar
        mProgressView = (ProgressBar) v.findViewById(R.id.progressBar);
        txt_error = (TextView) v.findViewById(R.id.txt_error);

        return v;
    }


    /**
     * Builds each AlraniaUser by hand from named JSON keys instead of using Gson, and prefixes the
     * image name with the base path from the reply.
     */
    private void getStylistWithQuery(String query) {


        // If this runs before onCreateView, mProgressView is null; the NullPointerException is
        // caught and printed, and the request is still built.
        try {
            mProgressView.setVisibility(View.VISIBLE);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        // The old list is dropped before sending, so until the reply arrives, taps on user rows
        // find an empty list and do nothing.
        mUsersList = new ArrayList<>();
        HttpPost httpPost = AlraniaPostRequestFactory.getStylistUsers(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), query);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Only the string "1" counts as success; any other value shows the error text.
                    if (response.getString("response").equals("1")) {
                        mUsersList = new ArrayList<AlraniaUser>();
                        // data
                        JSONArray userdata = response.getJSONArray("data");

                        for (int i = 0; i < userdata.length(); i++) {
                            // Read on every pass, though the value is the same for each row. For
                            // example, base "/img/" and user_image "a.jpg" give the image
                            // "/img/a.jpg".
                            String userImageBasePath = response.getString("user_image_base_path");
                            JSONObject json = userdata.getJSONObject(i);
                            AlraniaUser user = new AlraniaUser();
                            user.setUserImage(userImageBasePath + json.getString("user_image"));
                            user.setUserId(json.getString("user_id"));
                            user.setUserId(json.getString("user_id"));
                            user.setCountry(json.getString("country"));
                            user.setUserName(json.getString("user_name"));
                            user.setFirstName(json.getString("firstName"));
                            user.setLastName(json.getString("lastName"));

                            mUsersList.add(user);
                        }
                        mProgressView.setVisibility(View.GONE);
                        int startSize = mUsersList.size();
                        int endSize = page;
                        // Only a non-empty list reaches the adapter. Attaching the adapter again
                        // makes the RecyclerView rebind its rows, because no notify call is made
                        // here.
                        if (mUsersList.size() > 0) {
                            searchAdapter.setmUsersList(mUsersList);
                            searchListView.setAdapter(searchAdapter);
                            searchListView.setVisibility(View.VISIBLE);
                            mProgressView.setVisibility(View.GONE);
                            txt_error.setVisibility(View.GONE);
                        } else {
                            searchListView.setVisibility(View.GONE);
                            mProgressView.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                        }
                    } else {
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    searchListView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        };

        // Volley reports network failures and error replies here, and the screen falls back to the
        // error text.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                searchListView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                txt_error.setVisibility(View.VISIBLE);
            }
        };


        // The listeners are handed over before the request runs, and the manager calls them when
        // the reply comes back.
        AlraniaServiceManager serviceManager = new AlraniaServiceManager(httpPost, responseListener, errorListener, getActivity());
        serviceManager.executePostAndCheckInternet();


    }


    /**
     * Gson maps the data array straight onto AlraniaUser, so the JSON keys must match that class's
     * field names.
     */
    private void getUsersWithQuery(String query) {


        try {
            mProgressView.setVisibility(View.VISIBLE);
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            mUsersList = new ArrayList<>();
            // Passes page * 100 and 1 together with the credentials and the query.
            HttpPost httpPost = AlraniaUserRequestFactory.getUsersWithQueryRequest(getUser().getUserId(), page * 100, 1, getUser().getAuthKey(), getDeviceToken(), query);
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        mProgressView.setVisibility(View.GONE);
                        // get returns the raw value, so only the string "1" passes; a numeric 1 is
                        // an Integer, is not equal to "1", and falls to the error branch.
                        if ((response.get("response")).equals("1")) {
                            Type type = new TypeToken<ArrayList<AlraniaUser>>() {
                            }.getType();
                            // A data value that is not a JSON array makes Gson throw, and the
                            // broad catch below turns that into the error text.
                            mUsersList = new Gson().fromJson(response.getString("data"), type);
                            int startSize = mUsersList.size();
                            int endSize = page;
                            // An empty list hides the earlier rows and shows the error text.
                            if (mUsersList.size() > 0) {
                                searchAdapter.setmUsersList(mUsersList);
                                searchListView.setAdapter(searchAdapter);
                                searchListView.setVisibility(View.VISIBLE);
                                txt_error.setVisibility(View.GONE);
                                mProgressView.setVisibility(View.GONE);
                            } else {
                                searchListView.setVisibility(View.GONE);
                                txt_error.setVisibility(View.VISIBLE);
                            }
                        } else {
                            searchListView.setVisibility(View.GONE);
                            mProgressView.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    searchListView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }
            };

/*            * Execute Request
            *
                    */

            AlraniaServiceManager serviceManager = new AlraniaServiceManager(httpPost, responseListener, errorListener, getActivity());
            serviceManager.executePostAndCheckInternet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the "Tags" search. Gson maps the posts, then a second pass reads each post's
     * categories array from the raw JSON and attaches it to the post at the same index.
     */
    private void getPostsWithQuery(String query) {
        try {
            mProgressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            HttpPost httpPost = AlraniaPostRequestFactory.getPostsWithQueryRequest(getUser().getUserId(), page * 100, 1, getUser().getAuthKey(), getDeviceToken(), query);

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getString turns a numeric 1 into "1", so this check accepts either form,
                        // unlike the one in getUsersWithQuery.
                        if ((response.getString("response")).equals("1")) {
                            Type type = new TypeToken<ArrayList<AlraniaPost>>() {
                            }.getType();
                            mPostsList = new Gson().fromJson(response.getString("data"), type);
                            // Empty results hide the list and show the error text. The adapter
                            // keeps its earlier posts, because the block further down runs only
                            // for a non-empty list.
                            if (mPostsList.size() == 0) {
                                searchListView.setVisibility(View.GONE);
                                mProgressView.setVisibility(View.GONE);
                                txt_error.setVisibility(View.VISIBLE);
                                txt_error.setText(R.string.no_users_found);
                            }
                            int startSize = mPostsList.size();
                            int endSize = page;
                            // j indexes both mPostsList and the raw data array. This works because
                            // Gson keeps array order; for example, the third Gson post gets the
                            // categories of the third raw entry.
                            for (int j = 0; j < mPostsList.size(); j++) {
                                try {
                                    // A JSONException for one post, such as a missing categories
                                    // key, is caught for that post alone. That post keeps whatever
                                    // Gson gave it, and the loop goes on to the next post.
                                    ArrayList<Cateogries> categoriesArrayList = new ArrayList<Cateogries>();
                                    JSONArray jCategoriesArray = ((JSONObject) response.getJSONArray("data").get(j)).getJSONArray("categories");
                                    for (int i = 0; i < jCategoriesArray.length(); i++) {
                                        Cateogries categories = new Cateogries();
                                        categories.setId(jCategoriesArray.getJSONObject(i).getString("id"));
                                        categories.setName(jCategoriesArray.getJSONObject(i).getString("name"));
                                        categoriesArrayList.add(categories);
                                    }
                                    mPostsList.get(j).setCategories(categoriesArrayList);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                try {
                                    // Both paths come from the top level of the reply, so each
                                    // pass stores the same values. If a key is missing, the value
                                    // from an earlier reply is kept.
                                    imgPath = response.getString("image_base_path_low");
                                    userImagePath = response.getString("user_image_base_path");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Running this after the loop means the adapter receives the posts
                            // with their categories already attached and with the current base
                            // paths.
                            if (mPostsList.size() > 0) {
                                mProgressView.setVisibility(View.GONE);
                                searchAdapter.setmPostsList(mPostsList, imgPath, userImagePath);
                                searchListView.setAdapter(searchAdapter);
                                searchListView.setVisibility(View.VISIBLE);
                                txt_error.setVisibility(View.GONE);
                            }
                        } else {
                            searchListView.setVisibility(View.GONE);
                            mProgressView.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    }
                }
            };


            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    searchListView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }
            };


            // Shows the progress bar once more just before sending, in case the first call at the
            // top of the method failed.
            mProgressView.setVisibility(View.VISIBLE);
            AlraniaServiceManager serviceManager = new AlraniaServiceManager(httpPost, responseListener, errorListener, getActivity());
            serviceManager.executePostAndCheckInternet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the "Category" search. Parsing is the same as in getPostsWithQuery, but the request
     * comes from getPostsWithCategoryRequest and the empty-result message is a literal string.
     */
    private void getCategoryWithQuery(String query) {

        try {
            mProgressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Same arguments as the tag search; the query is passed as the category to match.
            HttpPost httpPost = AlraniaPostRequestFactory.getPostsWithCategoryRequest(getUser().getUserId(), page * 100, 1, getUser().getAuthKey(), getDeviceToken(), query);

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if ((response.getString("response")).equals("1")) {
                            Type type = new TypeToken<ArrayList<AlraniaPost>>() {
                            }.getType();
                            mPostsList = new Gson().fromJson(response.getString("data"), type);
                            if (mPostsList.size() == 0) {
                                searchListView.setVisibility(View.GONE);
                                mProgressView.setVisibility(View.GONE);
                                txt_error.setVisibility(View.VISIBLE);
                                // Sets a literal text here, where the tag search uses a string
                                // resource.
                                txt_error.setText("No users found");
                            }
                            int startSize = mPostsList.size();
                            int endSize = page;
                            for (int j = 0; j < mPostsList.size(); j++) {
                                try {
                                    ArrayList<Cateogries> categoriesArrayList = new ArrayList<Cateogries>();
                                    JSONArray jCategoriesArray = ((JSONObject) response.getJSONArray("data").get(j)).getJSONArray("categories");
                                    for (int i = 0; i < jCategoriesArray.length(); i++) {
                                        Cateogries categories = new Cateogries();
                                        categories.setId(jCategoriesArray.getJSONObject(i).getString("id"));
                                        categories.setName(jCategoriesArray.getJSONObject(i).getString("name"));
                                        categoriesArrayList.add(categories);
                                    }
                                    mPostsList.get(j).setCategories(categoriesArrayList);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                try {
                                    imgPath = response.getString("image_base_path_low");
                                    userImagePath = response.getString("user_image_base_path");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            if (mPostsList.size() > 0) {
                                mProgressView.setVisibility(View.GONE);
                                searchAdapter.setmPostsList(mPostsList, imgPath, userImagePath);
                                searchListView.setAdapter(searchAdapter);
                                searchListView.setVisibility(View.VISIBLE);
                                txt_error.setVisibility(View.GONE);
                            }
                        } else {
                            searchListView.setVisibility(View.GONE);
                            mProgressView.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        searchListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    }
                }
            };


            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    searchListView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                }
            };


            AlraniaServiceManager serviceManager = new AlraniaServiceManager(httpPost, responseListener, errorListener, getActivity());


            serviceManager.executePostAndCheckInternet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty query returns before any request, so the current results stay on screen. A
     * list type that matches no case does nothing. For example, ("Users", "red") calls
     * getUsersWithQuery("red").
     */
    public void checkAndExecute(String listType,String query) {

        if (query == null || query.isEmpty()) {
            return;
        }

        // Switching on a String calls listType.equals in effect, so a null listType throws a
        // NullPointerException here.
        switch (listType) {
            case "Tags":
                getPostsWithQuery(query);
                break;
            case "Users":
                getUsersWithQuery(query);
                break;
            case "Category":
                getCategoryWithQuery(query);
                break;
            case "Stylist":
                getStylistWithQuery(query);
                break;
        }
    }

    /**
     * The query is stored before dispatching, so cleanup can compare against it even if
     * checkAndExecute returns early on an empty query.
     */
    public void setNewQuery(String listType, String query) {
        mmQuery = query;

        checkAndExecute(listType, query);
    }

    /**
     * Returns early when onCreateView has not run (no adapter yet) or when listType equals the
     * stored query. Otherwise it empties the adapter; for example, with mmQuery "red",
     * cleanup("Users", 0) clears the list.
     */
    public void cleanup(String listType, int type) {
        if (searchAdapter == null)
            return;
        if (listType.equals(mmQuery)) {
            return;
        }
        // Clears only the adapter's data; this fragment's mUsersList and mPostsList keep their
        // contents.
        searchAdapter.setmPostsList(null, "", "");
        searchAdapter.setmUsersList(null);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Taps reported without a tag or image do nothing here; only the tagged overload below acts.
     */
    @Override
    public void onViewClicked(View v, int position) {

    }

    @Override
    public void onViewClicked(View v, int position, Bitmap selectedImage) {
    }

    @Override
    public void onViewClicked(View v, int position, String tag) {
        // Tag "0" opens a user profile; otherwise the post details are shown
        if (tag.equals("0")) {
            // position is used directly as the index into mUsersList, so it must match the order
            // of the list last given to setmUsersList.
            if (mUsersList == null || mUsersList.isEmpty())
                return;
            Log.e("dev", "hi " + mUsersList.get(position).getUserId());
            if (mUsersList.get(position).getUserId()!=null)
                Log.e("dev", "hi2 " + mUsersList.get(position).getUserId() + " " + mUsersList.get(position).getUserId().isEmpty());
            // Only name, id and image are copied into a fresh AlraniaUser for the profile screen.
            AlraniaUser user = new AlraniaUser();
            Bundle b = new Bundle();
            b.putBoolean("check", false);
            user.setUserName(mUsersList.get(position).getUserName());
            user.setUserId(mUsersList.get(position).getUserId());
            user.setUserImage(mUsersList.get(position).getUserImage());
            ProfileFragment fragment = ProfileFragment.getInstance(user,true);
            // The profile fragment is added on top of android.R.id.content and pushed onto the
            // back stack, so Back removes it and returns to these results.
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, fragment).commit();
        } else {
            if (mPostsList != null && !mPostsList.isEmpty()) {
                // An analytics event is sent through the base fragment's tracker before the
                // details screen opens.
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Clicks")
                        .setAction("Click")
                        .setLabel("Notification list item")
                        .build());

                Intent intent = new Intent(getContext(), PostDetails.class);
                // Only the post id is passed in the Intent, so PostDetails receives a post that
                // carries just its id.
                AlraniaPost post = new AlraniaPost();
                post.setId(mPostsList.get(position).getId());
                intent.putExtra("post", post);
                startActivity(intent);
                // Called right after startActivity so the slide-in and fade-out animations apply
                // to this transition.
                getActivity().overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);

            }
        }

    }
}
