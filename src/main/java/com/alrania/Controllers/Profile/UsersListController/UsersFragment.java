/*
 * Shows one user's followers or followings as a list that can be refreshed by swiping, extended by
 * scrolling to the end, and used to open profiles or toggle follows. getInstance packs the list
 * type and the profile owner into the arguments. onCreate reads them and starts the first fetch,
 * while onCreateView builds the views and adapter that the fetch callbacks later update. The list
 * field is the shared state: fetch responses replace it, follow taps flip an entry's status in it,
 * and each change is pushed to the adapter through updateList.
 */
package com.alrania.Controllers.Profile.UsersListController;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.alrania.Utils.EndlessRecyclerOnScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersFragment extends BaseFragment implements RecyclerViewClickListener {
    /**
     * Number of ten-item pages currently shown; a full reload resets it to 1, and each scroll to
     * the end raises it by one.
     */
    public int pageNumber = 1;
    private RecyclerView recyclerView;
    private TYPE type;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private ProgressBar itemProgressBar;
    private TextView errorDataTextView;
    private TextView title;
    private ImageView back;
    private UsersAdapter adapter;
    /**
     * Current entries in display order; click positions from the adapter index into it.
     */
    private ArrayList<FollowUsers> list;
    private View view;
    /**
     * Owner of the list being shown, not the signed-in user, who comes from getUser.
     */
    private AlraniaUser user;

    /**
     * Arguments are used instead of constructor parameters so the type and user come back when the
     * system recreates the fragment.
     */
    public static UsersFragment getInstance(TYPE type, AlraniaUser user) {
        UsersFragment fragment = new UsersFragment();

        Bundle args = new Bundle();
        args.putSerializable("TYPE", type);
        args.putSerializable("user", user);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (TYPE) getArguments().getSerializable("TYPE");
        user = (AlraniaUser) getArguments().getSerializable("user");
        // The first fetch starts before any view exists. Its callbacks touch the progress bars,
        // the refresh layout and the adapter, so they rely on onCreateView having run by the time
        // the reply arrives.
        fetchData(true);
    }

    /**
     * A true argument starts over at page 1 with an empty list; false keeps the raised pageNumber.
     * The request asks for pageNumber * 10 entries from the start rather than a single page, and
     * the reply replaces the whole list. For example, after two scrolls to the end pageNumber is
     * 3, so 30 entries are requested and shown. The signed-in user's id, key and device token go
     * with the call, and the owner's id selects whose list is read.
     */
    private void fetchData(boolean requestFromProfile) {
        HttpPost request = null;
        if (requestFromProfile) {
            pageNumber = 1;
            list = new ArrayList<>();
        }
        switch (type) {
            case FOLLOWERS:
                request = AlraniaUserRequestFactory.getUserFollowersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), user.getUserId(), pageNumber * 10, "1");
                break;
            case FOLLOWING:
                request = AlraniaUserRequestFactory.getUserFollowingsRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), user.getUserId(), pageNumber * 10, "1");
                break;
            case LIKES:
                break;
        }
        makeRequestJSONObjectRequest(request, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            itemProgressBar.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            // Gson needs a TypeToken to keep the generic element type, which a
                            // plain ArrayList class would lose to erasure.
                            Type listType = new TypeToken<ArrayList<FollowUsers>>() {
                            }.getType();
                            list = new Gson().fromJson(response.getString("data"), listType);
                            adapter.updateList(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing or malformed "data" field lands here and is reported
                            // through the base fragment's response handler.
                            handleError(response, "Failure loading users");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loading indicators are cleared on failure as on success, so a failed
                        // page or refresh leaves no spinner running.
                        handleError(error, "Failure loading users");
                        progressBar.setVisibility(View.GONE);
                        itemProgressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.users_list_fragment_layout, container, false);
        back = (ImageView) view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.title);
        refreshTitle();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.alrania_background);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.wall_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each time the listener reports the end of the list, the footer spinner is shown and the
        // next, larger request is sent without clearing the current list.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                itemProgressBar.setVisibility(View.VISIBLE);
                pageNumber++;
                fetchData(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads from page 1.
                fetchData(true);
            }

        });
        // The adapter receives whatever list exists at this moment; later results reach it through
        // updateList.
        adapter = new UsersAdapter(list, this);
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The full-screen spinner stays up until the first fetch answers.
        progressBar.setVisibility(View.VISIBLE);
        errorDataTextView = (TextView) view.findViewById(R.id.error_data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Picks the header from the owner's counts: FOLLOWING uses the followings count, and every
     * other type uses the followers count. A null or empty count gives the matching "no one"
     * string. Otherwise the label is followed by the count in parentheses; a followers count of
     * "12", for example, gives the followers label then " (12)".
     */
    protected void refreshTitle() {
        String text = "";
        if (type == TYPE.FOLLOWING) {
            text = getString(R.string.following_no_one);
            if (user.getFollowingsCount() != null && !user.getFollowingsCount().isEmpty()) {
                text = getString(R.string.following) + " (" + user.getFollowingsCount() + ")";
            } else if (user.getFollowingsCount() != null && !user.getFollowingsCount().isEmpty()) {
                text = getString(R.string.following) + ("(" + user.getFollowingsCount() + ")");

            }
        } else {
            text = getString(R.string.no_one_follows);
            if (user.getFollowersCount() != null && !user.getFollowersCount().isEmpty()) {
                text = getString(R.string.followers) + " (" + user.getFollowersCount() + ")";
            } else if (user.getFollowersCount() != null && !user.getFollowersCount().isEmpty()) {
                text = getString(R.string.followers) + " (" + user.getFollowersCount() + ")";
            }
        }
        title.setText(text);
    }

    @Override
    public void onViewClicked(View view, int position) {
        // Tapping the picture, name or location opens that user's profile. The profile gets a user
        // holding only the id and is added over the whole activity content on the back stack, so
        // Back returns to this list.
        if (view.getId() == R.id.ivStylistUserPic || view.getId() == R.id.tvStylistTitle || view.getId() == R.id.tvStylistLocation) {
            AlraniaUser alraniaUser = new AlraniaUser();
            alraniaUser.setUserId(list.get(position).getUserId());
            ProfileFragment profileFragment = ProfileFragment.getInstance(alraniaUser, true);
            ((FragmentActivity) getContext())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack("")
                    .add(android.R.id.content, profileFragment, profileFragment.TAG)
                    .commit();
        } else if (view.getId() == R.id.btnFollowStylistItem) {
            followRequest(position);
        }
    }

    @Override
    public void onSpanClicked(int position, String spanText, boolean spanIsUser) {
        // NOT used
    }

    /**
     * Updates optimistically. Status "1" means followed, so the action is chosen from it, the
     * entry's status is flipped and shown at once, and only then is the request sent. A reply
     * other than "1", a parsing exception or a network failure undoes the flip and shows a toast,
     * except for the two messages handled below.
     */
    private void followRequest(final int position) {
        try {
            final String action;
            if (list.get(position).getUserStatus() != null && list.get(position).getUserStatus().equals("1")) {
                action = "unfollow";
            } else {
                action = "follow";
            }

            if (action.equals("follow")) {
                try {
                    list.get(position).setUserStatus("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    list.get(position).setUserStatus("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adapter.updateList(list);

            HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), list.get(position).getUserId(), action);
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!response.getString("response").equals("1")) {
                            if (action.equals("follow")) {
                                list.get(position).setUserStatus("0");
                            } else {
                                list.get(position).setUserStatus("1");
                            }
                            // These messages mean the server already holds a known state, so the
                            // status is set to it without a toast. For example, an entry at "1"
                            // sends unfollow and shows "0"; the reply "This user is not followed,
                            // cannot unfollow" first restores "1", then sets "0", leaving it shown
                            // as unfollowed.
                            if (response.getString("msg").equals("This user is already followed")) {
                                list.get(position).setUserStatus("1");
                            } else if (response.getString("msg").equals("This user is not followed, cannot unfollow")) {
                                list.get(position).setUserStatus("0");
                            } else {
                                Toast.makeText(getContext(), "There was an error following this user " + response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            adapter.updateList(list);
                        }
                    } catch (JSONException e) {
                        if (action.equals("follow")) {
                            list.get(position).setUserStatus("0");
                        } else {
                            list.get(position).setUserStatus("1");
                        }
                        Toast.makeText(getContext(), "There was an error following this user " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        adapter.updateList(list);
                    }
                }
            };
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (action.equals("follow")) {
                        list.get(position).setUserStatus("0");
                    } else {
                        list.get(position).setUserStatus("1");
                    }
                    Toast.makeText(getContext(), "There was an error following this user " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    adapter.updateList(list);
                }
            };
            AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(request, responseListener, errorListener, getContext());
            alraniaServiceManager.executePostAndCheckInternet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects which list is requested and which header is shown.
     */
    public enum TYPE {FOLLOWERS, FOLLOWING, LIKES}
}
