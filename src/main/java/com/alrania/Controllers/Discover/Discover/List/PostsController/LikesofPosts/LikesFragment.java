/*
 * Shows the users who liked one post, whose id comes from the fragment arguments. onCreateView
 * builds the list and swipe-to-refresh UI and then requests the likers, and each swipe repeats
 * that request. A successful reply replaces the whole list and pushes it into the adapter. Tapping
 * a liker's avatar or name opens their profile on top of this screen. A Main host shows the title
 * Likes, and onDestroy puts back the host's header.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Utils.RecyclerViewClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesFragment extends BaseFragment implements RecyclerViewClickListener {

    /**
     * Null until the first successful reply. Each reply swaps in a fresh list rather than
     * appending, and onViewClicked reads rows from it by position.
     */
    private ArrayList<UsersModel> list;
    private LikesAdapter adapter;
    private RecyclerView recyclerViewAdvice;
    private int post_id;
    private View view;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only a Main host gets the title change, and it is cast to NotificationSystem, so this
        // relies on Main implementing that interface.
        if (getActivity() instanceof Main) {
            ((NotificationSystem) getActivity()).showTitle("Likes");

        }
        view = inflater.inflate(R.layout.recycler_view, container, false);
        // The fragment must be created with arguments holding the post id under the key postid;
        // Bundle.getInt returns 0 when the key is absent.
        post_id = getArguments().getInt("postid");
        // The views must exist before the request starts, because the response callbacks stop the
        // refresh spinner and fill the adapter created here.
        setRecyclerView();
        getPostLikes();
        return view;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the host's header: the logo for a Main host, or the photo title for a
        // PostDetails host.
        if (getActivity() instanceof Main) {
            ((NotificationSystem) getActivity()).showAlraniaLogo();
        } else if (getActivity() instanceof PostDetails)
            ((PostDetails) getActivity()).updateTitle(getString(R.string.photo));
    }

    /**
     * this method is responsible for setting up the list and its UI elements
     */
    public void setRecyclerView() {

        // Built with the current list, which is null on first setup, so no rows show until a reply
        // arrives.
        adapter = new LikesAdapter(list, this);
        recyclerViewAdvice = view.findViewById(R.id.recyclerViewAdvice);

        recyclerViewAdvice.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewAdvice.setAdapter(adapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getPostLikes();
                    }
                }
        );
    }


    /**
     * get users who liked certain post
     */

    private void getPostLikes() {
        // A new list is made on each call, so a refresh never adds duplicates to the rows already
        // shown.
        final ArrayList<UsersModel> newList = new ArrayList<>();
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getLikesofPost(getUser().getUserId()
                , getUser().getAuthKey(), getDeviceToken(), post_id)
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a response code of 1 updates the list. Any other code leaves
                            // the current rows in place but still stops the spinner below.
                            if (response.getInt("response") == 1){
                                String userImgePath = response.getString("userImagePath");
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UsersModel model = new UsersModel(jsonArray.getJSONObject(i).getString("user_name")
                                    , jsonArray.getJSONObject(i).getString("user_id")
                                    /**append the user image name to the user image path*/
                                    , userImgePath + jsonArray.getJSONObject(i).getString("user_image"));
                                    newList.add(model);
                                }
                                list = newList;
                                inflate();
                            }
                            // The spinner is stopped on every path (success, JSON failure or
                            // network error), so a swipe never leaves it spinning.
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mSwipeRefreshLayout.setRefreshing(false);
                            handleError(getString(R.string.failed_users));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        handleError(error, getString(R.string.failed_users));
                    }
                });
    }


    /**
     * Creates and attaches an adapter if none exists; otherwise it hands the new list to the
     * existing adapter, which redraws all rows.
     */
    private void inflate() {
        if (adapter == null) {
            adapter = new LikesAdapter(list, this);
            recyclerViewAdvice.setAdapter(adapter);
        } else
            adapter.updateList(list);
    }


    @Override
    public void onViewClicked(View view, int source_position) {
        // Builds a user from the tapped row's id, name and image. The profile is added over
        // main_content rather than replacing it, with a fade and a back-stack entry, so Back
        // returns to this list. getContext must be a FragmentActivity for the cast below.
        AlraniaUser user = new AlraniaUser();
        user.setUserId(list.get(source_position).getUser_id());
        user.setUserName((list.get(source_position).getUsername()));
        user.setUserImage(list.get(source_position).getUserImage());
        ProfileFragment profileFragment = ProfileFragment.getInstance(user);
        // Marks the profile as opened from posts, which relies on getInstance having set an
        // arguments bundle.
        profileFragment.getArguments().putString("source", "Posts");
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .add(R.id.main_content, profileFragment, profileFragment.TAG)
                .addToBackStack(null).commit();
    }


    @Override
    public void onRowClicked(int position) {

    }

    @Override
    public void onViewClicked(View view, int source_position, boolean isSpan) {

    }
}
