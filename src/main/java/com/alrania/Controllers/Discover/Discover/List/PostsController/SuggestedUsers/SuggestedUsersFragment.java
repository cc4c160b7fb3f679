/*
 * Shows a paged list of suggested users to follow, loaded from the server twenty at a time, and
 * lets the user follow or unfollow them, open their profile or open one of their recent posts.
 * onCreateView inflates the layout, wires views and listeners through findViewById, then requests
 * the first page. Each answer is parsed into the shared suggestedAllUsers list, which is then
 * handed to the adapter. Pull-to-refresh resets page to 1 and endless scrolling raises it, so page
 * is the state both listeners and the response handler share. Follow clicks flip the row at once,
 * store the direction in action and send a request whose callbacks either drop the user or undo
 * the flip.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.SuggestedUsers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.SuggestedUsers.SuggestedUsersAdapter;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.alrania.Utils.EndlessRecyclerOnScrollListener;
import com.alrania.Utils.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestedUsersFragment extends BaseFragment implements RecyclerViewClickListener {

    private View view;
    private TextView message;
    private ProgressBar itemProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number sent with each suggested-users request, starting at 1; the value 1 also tells
     * the response handler to replace the list instead of appending to it.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    /**
     * List the adapter shows: a page-1 answer replaces it with a new list, later pages append to
     * it, and follow answers edit or remove entries.
     */
    private List<AlraniaUser> suggestedAllUsers;
    private SuggestedUsersAdapter adapter;
    /**
     * Either "follow" or "unfollow"; onViewClicked sets it just before sendFollowRequest, and both
     * that method and followRequestResponse read it.
     */
    private String action;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.suggested_users_from_posts, container, false);
        ((NotificationSystem)getActivity()).showTitle("Suggested Users");
        findViewById();

        suggestedAllUsers = new ArrayList<>();
        // The first request goes out with page still 1, so its answer fills a fresh list and
        // pushes it to the adapter.
        getSuggestedFollowingUsersRequest();
        return view;
    }

    /**
     * Looks up the views, attaches the adapter and a vertical layout manager, then registers the
     * refresh, load-more and message click listeners.
     */
    private void findViewById() {

        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        message = (TextView) view.findViewById(R.id.message);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        adapter = new SuggestedUsersAdapter(suggestedAllUsers, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh starts over from the first page, whose answer replaces the list.
                page = 1;
                getSuggestedFollowingUsersRequest();
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The bottom spinner shows while the next page loads; the success, parse-failure
                // and error paths of the request all hide it again.
                itemProgressBar.setVisibility(View.VISIBLE);
                // The page is raised before the request is built, so it carries the next number:
                // after page 2 has loaded, scrolling to the end asks for page 3.
                page++;
                getSuggestedFollowingUsersRequest();
            }
        });

        initListeners();
    }

    private void initListeners(){
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickProcessed();
            }
        });
    }

    private void clickProcessed(){
        // Stores false under a key made of a fixed prefix plus the signed-in user's name, so the
        // choice is kept per account, then removes this fragment from the activity.
        getSharedPreferences().edit().putBoolean("SuggestedUserShow"+getUser().getUserName(), false).apply();
        getActivity().getSupportFragmentManager().beginTransaction().remove(SuggestedUsersFragment.this).commit();
    }

    /**
     * Undoes the optimistic flip made in onViewClicked: a failed follow puts the status back to
     * "0", a failed unfollow back to "1". It then shows a toast and refreshes the adapter.
     */
    private void followRequestResponse(int position){

        // This reads the shared action field, which the caller sets to the failed request's action.
        if (action.equals("follow")) {

            suggestedAllUsers.get(position).setFollowerStatus("0");
        } else {

            suggestedAllUsers.get(position).setFollowerStatus("1");
        }
        Toast.makeText(getContext(), "There was an error following this user ", Toast.LENGTH_SHORT).show();
        adapter.updateList(suggestedAllUsers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRowClicked(int position) {

    }

    @Override
    public void onViewClicked(View view, int position) {
        // A status of "0" means not yet followed. The row is flipped before the request is sent so
        // the button changes at once; action records the direction for the request and for any
        // undo.
        if (view.getId() == R.id.followSugg){

            if (suggestedAllUsers.get(position).getFollowerStatus().equals("0")){

                suggestedAllUsers.get(position).setFollowerStatus("1");
                action = "follow";
            } else {

                suggestedAllUsers.get(position).setFollowerStatus("0");
                action = "unfollow";
            }
            sendFollowRequest(position);
        } else if (view.getId() == R.id.txtUsername || view.getId() == R.id.UserImagee){
            AlraniaUser alraniaUser = new AlraniaUser();
            AlraniaUser foundUser = suggestedAllUsers.get(position);
            alraniaUser.setUserId(foundUser.getUserId());
            alraniaUser.setUserName(foundUser.getUserName());
            alraniaUser.setCountry(foundUser.getCountry());
            alraniaUser.setUserImage(foundUser.getUserImage());

            ProfileFragment fragment = ProfileFragment.getInstance(alraniaUser);
            getActivity().getSupportFragmentManager()
                    .beginTransaction().addToBackStack(null)
                    .hide(SuggestedUsersFragment.this).add(R.id.main_content, fragment).commit();
        } else if (view.getId() == R.id.post1){
            if (suggestedAllUsers.size() > 0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post", suggestedAllUsers.get(position).getPosts().get(0));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        } else if (view.getId() == R.id.post2){
            if (suggestedAllUsers.size() > 0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post", suggestedAllUsers.get(position).getPosts().get(1));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        } else if (view.getId() == R.id.post3){
            if (suggestedAllUsers.size() > 0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post", suggestedAllUsers.get(position).getPosts().get(2));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        } else if (view.getId() == R.id.post4){
            if (suggestedAllUsers.size() > 0) {
                Intent intent = new Intent(getContext(), PostDetails.class);
                intent.putExtra("post", suggestedAllUsers.get(position).getPosts().get(3));
                intent.putExtra("tag", "thumbnail");
                startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        }
    }

    @Override
    public void onViewClicked(View view, int position, boolean isLongClick) {

    }

    /**
     * pos is the row index at the time of the click. The callbacks look the user up again, since
     * the row may have moved by the time the reply arrives.
     */
    private void sendFollowRequest(final int pos) {

        final AlraniaUser user = suggestedAllUsers.get(pos);
        // The direction is copied for this request, so a later click that changes action cannot
        // change what an undo of this request restores.
        final String sentAction = action;
        HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), user.getUserId(), action);

        Response.Listener successFollowerCallBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Follow Response", "Follow Response \n" + response.toString());
                try {
                    // The server answers "1" on success; any other value, or a reply that throws
                    // while being read, undoes the flip.
                    if (!response.getString("response").equals("1")) {
                        revertFollow(user, sentAction);
                    } else {
                        // On success the user leaves the suggestions, after a follow and after an
                        // unfollow alike.
                        suggestedAllUsers.remove(user);
                        adapter.updateList(suggestedAllUsers);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e){
                    revertFollow(user, sentAction);
                }
            }
        };

        Response.ErrorListener errorFollowerCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "Error");
                revertFollow(user, sentAction);
            }
        };
        AlraniaServiceManager alraniaServiceManager =
                new AlraniaServiceManager(request, successFollowerCallBack, errorFollowerCallBack, getContext());
        alraniaServiceManager.executePostAndCheckInternet();
    }

    private void revertFollow(AlraniaUser user, String sentAction) {
        // The row is found again by indexOf in the current list. If the user is no longer there,
        // the index is -1 and nothing is reverted.
        int index = suggestedAllUsers.indexOf(user);
        if (index >= 0) {
            // The shared field is set back to this request's direction because
            // followRequestResponse reads action rather than taking it as an argument.
            action = sentAction;
            followRequestResponse(index);
        }
    }

    /**
     * Appends the parsed users to suggestedAllUsers. A missing key throws and is caught below,
     * which ends the loop but keeps the users already added.
     */
    private void fillArraywithUser(JSONArray users) {
        try {
            for (int i = 0; i < users.length(); i++) {
                JSONObject userJson = users.getJSONObject(i);
                AlraniaUser user = new AlraniaUser();
                user.setCountryId(userJson.getString("country_id"));
                user.setState(userJson.getString("state"));
                user.setFollowerStatus(userJson.getString("follower_status"));
                user.setUserType(userJson.getString("userType"));
                user.setCountry(userJson.getString("country"));
                user.setUserId(userJson.getString("id"));
                user.setStateId(userJson.getString("state_id"));
                user.setFirstName(userJson.getString("first_name"));
                user.setUserName(userJson.getString("user_name"));
                user.setFollowersCount(userJson.getString("follower_count"));
                user.setLastName(userJson.getString("last_name"));
                user.setUserImage(userJson.getString("user_image"));
                ArrayList<AlraniaPost> posts = new ArrayList<AlraniaPost>();
                // Only the file name and id of each recent post are kept; the onViewClicked post
                // slots read them by index.
                for (int postCount = 0; postCount < userJson.getJSONArray("recentPosts").length(); postCount++) {
                    JSONObject postObject = userJson.getJSONArray("recentPosts").getJSONObject(postCount);
                    AlraniaPost post = new AlraniaPost();
                    post.setPostFileName(postObject.getString("post_file_name"));
                    post.setId(postObject.getString("id"));
                    posts.add(post);
                }
                user.setPosts(posts);
                // Only users that are not followed yet are suggested
                if (user.getFollowerStatus().equals("0")) {
                    suggestedAllUsers.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private <T> Iterable<T> iterate(final Iterator<T> i) {
        return new Iterable<T>() {
            public Iterator<T> iterator() { return i; }
        };
    }

    /**
     * Requests 20 users for the current page. A reply with "response" equal to "1" is read from
     * userslist.data and shown; the error listener and the catch both clear the spinners.
     */
    public void getSuggestedFollowingUsersRequest() {

        super.makeRequestJSONObjectRequest(AlraniaUserRequestFactory.getSuggestedUsersRequest(getUser().getUserId(), 20, page, getUser().getAuthKey(), getDeviceToken()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            System.out.println(response);
                            boolean success = response.getString("response").equals("1");
                            // The refresh spinner and the bottom progress bar are cleared here
                            // for any answer, in the catch block and in the error listener.
                            swipeRefreshLayout.setRefreshing(false);
                            itemProgressBar.setVisibility(View.GONE);
                            if (success) {
                                // A page-1 answer, from the first load or a refresh, drops earlier
                                // users so they are not shown twice; later pages append to the
                                // existing list.
                                if(page == 1) {
                                    suggestedAllUsers = new ArrayList<AlraniaUser>();
                                }
                                JSONArray users = response.getJSONObject("userslist").getJSONArray("data");
                                fillArraywithUser(users);
                                // The adapter is updated after each page because a page-1 answer
                                // replaces the list with a new object.
                                initUsersToFollowAdapter();
                            }
                        } catch (Exception e) {
                            swipeRefreshLayout.setRefreshing(false);
                            itemProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        itemProgressBar.setVisibility(View.GONE);
                        // Error reporting is left to handleError from BaseFragment, passed an
                        // empty string.
                        handleError(error, "");

                    }
                });
    }

    private void initUsersToFollowAdapter() {

        if (adapter == null) {
            adapter = new SuggestedUsersAdapter(suggestedAllUsers, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateList(suggestedAllUsers);
        }
    }
    @Override
    public void onDestroy() {
        ((NotificationSystem) getActivity()).showSearch();
        // The host activity's search is shown again when the fragment is destroyed, the
        // counterpart of showTitle in onCreateView.
        super.onDestroy();
    }
}
