/*
 * Shows one paged list of notifications of a single kind, like, comment or follow, chosen by an
 * int argument, and handles taps on its rows. onCreate resolves the kind and starts loading page
 * 1; onCreateView builds the adapter, a swipe-to-refresh handler and an endless-scroll listener
 * that asks for the next page. fetchNotifications appends each parsed page to listItems, and on
 * any failure undoPageFetch steps pageNumber back so the same page is requested again. Row taps
 * open the user's profile, open the post details, or flip the follow state at once and adjust it
 * from the server's reply.
 */
package com.alrania.Controllers.Notifications;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.AlraniaNotification;
import com.alrania.AlraniaModel.AlraniaPost;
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

public class NotificationsListFragment extends BaseFragment implements RecyclerViewClickListener {
    public static final String LIST_KEY = "alrania_notification_list_key";
    /**
     * 1-based page index; raised before a load-more request and lowered again if that request
     * fails.
     */
    public int pageNumber = 1;
    /**
     * Sent as the notification type; it stays null if the argument is not 0, 1 or 2.
     */
    public String TYPE;
    public String TAG = "AlraniaNotificationList";
    /**
     * Holds every page loaded since the last refresh; a refresh replaces it with a new empty list.
     */
    private ArrayList<AlraniaNotification> listItems;
    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    private TextView errorDataTextView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private ProgressBar itemProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set, which NotificationsPager does; the numbers match
        // LIST_VALUES: 0 like, 1 comment, 2 follow.
        int listKey = getArguments().getInt(LIST_KEY);
        switch (listKey) {
            case 0:
                TYPE = "like";
                break;
            case 1:
                TYPE = "comment";
                break;
            case 2:
                TYPE = "follow";
                break;
        }
        // The fetch starts before onCreateView, so progressDialog is still null here and is not
        // shown; the response callbacks use views made in onCreateView.
        fetchNotifications(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.alrania_new_list, container, false);
        refreshLayout = ret.findViewById(R.id.swipe_container);
        // ProgressDialog.show both creates and displays the dialog; its content is swapped for a
        // bare ProgressBar and its window made transparent, so only the spinner is visible.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // listItems was already created by fetchNotifications(true) in onCreate, so the adapter
        // starts on the same list that later pages are appended to; isFollow is true only for
        // argument 2.
        adapter = new NotificationsAdapter(listItems, this, getArguments().getInt(LIST_KEY) == LIST_VALUES.FOLLOWS.getValue());
        refreshLayout.setColorSchemeResources(R.color.alrania_background);
        itemProgressBar = ret.findViewById(R.id.item_progress_bar);
        recyclerView = ret.findViewById(R.id.wall_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // pageNumber is raised before the request: from page 1 this asks for page 2, and a failure
        // sets it back to 1.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                itemProgressBar.setVisibility(View.VISIBLE);
                pageNumber++;
                fetchNotifications(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows stay on screen until the response hands the new list to setList.
                fetchNotifications(true);
            }
        });
        recyclerView.setAdapter(adapter);
        errorDataTextView = ret.findViewById(R.id.error_data);
        return ret;
    }

    private void fetchNotifications(final boolean isRefreshing) {
        // A refresh restarts at page 1 with a new empty list; a load-more keeps both.
        if (isRefreshing) {
            pageNumber = 1;
            listItems = new ArrayList<>();
            if (progressDialog != null)
                progressDialog.show();
        }
        // Without a user no request is sent.
        if (getUser() == null) {
            return;
        }
        // Page and type travel with the user's id, auth key and device token.
        HttpPost request = AlraniaUserRequestFactory.getUserNotificationsRequest(getUser().getUserId()
                , getUser().getAuthKey(), pageNumber, TYPE, 20, getDeviceToken());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server reports success with the string "1" under response; data is read
                    // as text and parsed by Gson into AlraniaNotification objects.
                    if (response.getString("response").equals("1")) {
                        Type type = new TypeToken<ArrayList<AlraniaNotification>>() {
                        }.getType();
                        ArrayList<AlraniaNotification> results = new Gson().fromJson(response.getString
                                        ("data"),
                                type);
                        // Results are appended, so a load-more extends the list and a refresh
                        // fills the new empty one.
                        listItems.addAll(results);
                        itemProgressBar.setVisibility(View.GONE);
                        progressDialog.hide();
                        refreshLayout.setRefreshing(false);
                        // The empty-state text appears only when no item has been loaded since the
                        // last refresh.
                        if (listItems.size() == 0) {
                            errorDataTextView.setText(getString(R.string.come_back_later));
                            errorDataTextView.setVisibility(View.VISIBLE);
                        } else {
                            errorDataTextView.setVisibility(View.GONE);
                        }
                        adapter.setList(listItems);

                    } else {
                        // A non-success reply and a JSON error both roll back the page: a failed
                        // load-more of page 3 leaves pageNumber at 2, so the next scroll asks for
                        // page 3 again.
                        undoPageFetch(isRefreshing);
                        handleError(response, getString(R.string.error_loading_notifications));
                    }

                } catch (JSONException e) {
                    undoPageFetch(isRefreshing);
                    handleError(response, getString(R.string.error_loading_notifications));
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops the refresh spinner and the dialog before rolling back
                // the page.
                refreshLayout.setRefreshing(false);
                progressDialog.hide();
                undoPageFetch(isRefreshing);
                handleError(error, "Failed Getting Notifications");
            }
        };
        makeRequestJSONObjectRequest(request, successListener, errorListener);
    }

    /**
     * Refreshes are already on page 1, and the pageNumber > 1 check keeps the index from going
     * below 1.
     */
    private void undoPageFetch(boolean isRefreshing) {
        itemProgressBar.setVisibility(View.GONE);
        if (!isRefreshing && pageNumber > 1)
            pageNumber--;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity window, so it is dismissed here when this view goes
        // away.
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the dialog and rebinds the current list, so rows show changes made while the
        // fragment was paused.
        progressDialog.hide();
        adapter.setList(listItems);

    }

    @Override
    public void onViewClicked(View v, int position) {
        // Dispatch is by the tapped view's id from NotificationsAdapter; the size checks skip
        // positions past the end of the list.
        if (v.getId() == R.id.userimage || v.getId() == R.id.username) {
            if (listItems.size() > position) {
                // The profile screen gets a new AlraniaUser carrying only the id, image and name
                // from the notification.
                AlraniaUser user = new AlraniaUser();
                user.setUserId(listItems.get(position).getUserId());
                user.setUserImage(listItems.get(position).getUserImage());
                user.setUserName(listItems.get(position).getUserName());
                // The profile replaces main_content and goes on the back stack under its TAG, so
                // Back returns here.
                ProfileFragment profileFragment = ProfileFragment.getInstance(user);
                profileFragment.setTAG("notification");
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().addToBackStack
                        (profileFragment.TAG).replace
                        (R.id.main_content, profileFragment).commit();

            }
        } else if (v.getId() == R.id.imagePost && listItems.size() > position) {
            // PostDetails receives a minimal AlraniaPost with only the id and file name.
            Intent intent = new Intent(getContext(), PostDetails.class);
            AlraniaPost post = new AlraniaPost();
            post.setId(listItems.get(position).getPostId());
            post.setPostFileName(listItems.get(position).getPostFileName());
            intent.putExtra("post", post);
            getContext().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
        } else if (v.getId() == R.id.btnFollow) {
            // The follow button's position goes straight to followRequest, which does its own
            // range check.
            followRequest(position);
        }
    }

    @Override
    public void onSpanClicked(int characterPosition, String type, boolean isReplies) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog still showing past page 1 is taken as a pending load-more: the spinner is
        // hidden, refresh is enabled again and pageNumber is stepped back.
        if (progressDialog.isShowing() && pageNumber != 1) {
            progressDialog.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            pageNumber--;
        }
    }

    private void followRequest(final int position) {
        // -1 is RecyclerView.NO_POSITION, sent for a row that is no longer bound.
        if (position == -1 || position >= listItems.size())
            return;
        final String action;
        // The action is the opposite of the current flag, and the flag is flipped locally before
        // the request so the button changes at once.
        if (listItems.get(position).getIs_followed() == 1)
            action = "unfollow";
        else action = "follow";
        if (action.equals("follow")) {
            try {
                listItems.get(position).setIs_followed(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                listItems.get(position).setIs_followed(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The target is the notification's userId; action is "follow" or "unfollow".
        HttpPost request = AlraniaUserRequestFactory.getFollowUserWithIdRequest(getUser().getUserId(),
                getUser().getAuthKey(), getDeviceToken(), listItems.get(position).getUserId(), action);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On a non-success reply, two known messages set the flag to the server's
                    // state; any other message only shows a toast and leaves the local flip in
                    // place.
                    if (!response.getString("response").equals("1")) {

                        if (response.getString("msg").equals("This user is already followed")) {
                            listItems.get(position).setIs_followed(1);
                        } else if (response.getString("msg").equals("This user is not followed, cannot unfollow")) {
                            listItems.get(position).setIs_followed(0);
                        } else
                            Toast.makeText(getContext(), "There was an error following this user "
                                    + response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // setListWithout redraws all rows, and notifyItemChanged then also marks the
                    // tapped row.
                    adapter.setListWithout(listItems);
                    adapter.notifyItemChanged(position);
                } catch (JSONException e) {
                    // A malformed reply undoes the local flip.
                    if (action.equals("follow"))
                        listItems.get(position).setIs_followed(0);
                    else listItems.get(position).setIs_followed(1);
                    Toast.makeText(getContext(), "There was an error following this user " + (e.getMessage()),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    adapter.setListWithout(listItems);
                    adapter.notifyItemChanged(position);

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also undoes the local flip before redrawing.
                if (action.equals("follow"))
                    listItems.get(position).setIs_followed(0);
                else listItems.get(position).setIs_followed(1);
                Toast.makeText(getContext(), "There was an error following this user " + (error.getMessage()),
                        Toast.LENGTH_SHORT).show();
                adapter.setListWithout(listItems);
                adapter.notifyItemChanged(position);
            }
        };
        AlraniaServiceManager request1 = new AlraniaServiceManager(request, successListener, errorListener, getContext());
        request1.executePostAndCheckInternet();

    }

    /**
     * Gives each tab kind the int stored under LIST_KEY; onCreate's switch maps the same numbers
     * to type strings.
     */
    public enum LIST_VALUES {
        LIKES(0), COMMENTS(1), FOLLOWS(2);

        private final int value;

        LIST_VALUES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
