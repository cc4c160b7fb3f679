/*
 * Shows two post feeds on one screen. Each is filled first from a disk cache, then from the
 * server, and grows page by page as the user scrolls. onCreateView builds the views and adapters,
 * then onActivityCreated calls loadData, which needs those adapters. getRequestHorizontal and
 * getRequestVertical set their page counters and both call getRequest, whose callback appends the
 * parsed posts, rewrites the cache on page 1 and decides whether a scroll listener may ask for the
 * next page. Each feed's progress bar also marks a request in flight, and the image base paths
 * from the latest success are kept in fields shared by both feeds and the click handler.
 */
package com.alrania.Controllers.Discover.Discover.Trending;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.ListClass;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.Global;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trending screen with two feeds: a horizontal strip of "mostLiked" posts and a three-column grid
 * of "alrania_world" posts. Each feed pages 20 posts at a time and caches its first page on disk.
 */
public class TrendingScreenFragment extends BaseFragment implements RecyclerViewClickListener {

    private TextView viewAllPopular, viewAllLatest;
    private RecyclerView horizontalRecyclerView, verticalRecyclerView;
    private ProgressBar latest_progress_bar, popular_progress_bar;
    private TrendingAdapter horizontalAdapter;
    private TrendingAdapter verticalAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The base paths start empty and every successful reply of either feed overwrites them;
     * userbaseUrl stays null until the first success.
     */
    private String lowbaseurl = "" , baseurl  = "" , userbaseUrl;
    /**
     * These page counters start at 1. A refresh resets them to 1, and the scroll listeners bump
     * them before each next-page request.
     */
    private int pageNumberHorizontal , pageNumberVertical;

    /**
     * A reset swaps in a new list instead of clearing the old one, which lets getRequest spot a
     * stale reply by comparing references.
     */
    private ArrayList<AlraniaPost> alraniaPostsHorizontal = new ArrayList<>();
    private ArrayList<AlraniaPost> alraniaPostsVertical = new ArrayList<>();

    /**
     * Fills a feed only while its list is empty, so a later call with posts already loaded does
     * not refetch. The cached list goes to the adapter right away. The reset request then swaps
     * the field to a new empty list, but the adapter keeps showing the cached posts until the
     * first reply calls setList.
     */
    private void loadData(){
        //horizontal
        if (alraniaPostsHorizontal == null || alraniaPostsHorizontal.size() == 0) {
            try {
                //read from file
                alraniaPostsHorizontal = (ArrayList<AlraniaPost>) Global.Read(getActivity().getApplicationContext(), "trendingpostshor.ser");
                // A null read becomes an empty list, so the adapter and the size checks never see
                // null.
                if (alraniaPostsHorizontal == null)
                    alraniaPostsHorizontal = new ArrayList<>();
                horizontalAdapter.setList(alraniaPostsHorizontal, getSharedPreferences().getString("trendingbaseurl", ""),
                        getSharedPreferences().getString("trendingbaseurlLow", ""));
                getRequestHorizontal(true);
            } catch (Exception e) {
                // A failed read or cast still starts the network load, and the adapter keeps
                // whatever list it already had.
                getRequestHorizontal(true);
                e.printStackTrace();
            }
        }
        //vertical
        if (alraniaPostsVertical == null || alraniaPostsVertical.size() == 0) {
            try {
                //read from file
                alraniaPostsVertical = (ArrayList<AlraniaPost>) Global.Read(getActivity().getApplicationContext(), "trendingpostsver.ser");
                if (alraniaPostsVertical == null)
                    alraniaPostsVertical = new ArrayList<>();
                // As with the strip, the base paths come from preferences saved by the last
                // successful page-1 reply, or are empty strings if none was saved.
                verticalAdapter.setList(alraniaPostsVertical, getSharedPreferences().getString("trendingbaseurl", ""),
                        getSharedPreferences().getString("trendingbaseurlLow", ""));
                getRequestVertical(true);
            } catch (Exception e) {
                getRequestVertical(true);
                e.printStackTrace();
            }
        }

}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapters, bars and recycler views that loadData and
        // the request methods touch already exist.
        loadData();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        //init
        View layout = inflater.inflate(R.layout.trending_screen, container, false);
        viewAllPopular = (TextView) layout.findViewById(R.id.viewallpopular);
        viewAllLatest = (TextView) layout.findViewById(R.id.viewalllatest);
        horizontalRecyclerView = (RecyclerView) layout.findViewById(R.id.horizontal);
        verticalRecyclerView = (RecyclerView) layout.findViewById(R.id.vertical);
        latest_progress_bar = (ProgressBar) layout.findViewById(R.id.latest_progress_bar);
        popular_progress_bar = (ProgressBar) layout.findViewById(R.id.popular_progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
        // A pull reloads both feeds from page 1, dropping their old lists and paging state.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getRequestHorizontal(true);
                        getRequestVertical(true);
                    }
                }
        );
        // A one-span horizontal GridLayoutManager acts as a single scrolling row. Both managers
        // are GridLayoutManager, a LinearLayoutManager subclass, which the scroll listeners' cast
        // to call findFirstVisibleItemPosition depends on.
        horizontalRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                1, LinearLayoutManager.HORIZONTAL, false));
        verticalRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // The adapters start with the current lists and base paths, which are empty at this point;
        // later data reaches them only through setList.
        horizontalAdapter = new TrendingAdapter(alraniaPostsHorizontal, this, true, baseurl , lowbaseurl);
        verticalAdapter = new TrendingAdapter(alraniaPostsVertical, this, false, baseurl , lowbaseurl);
        horizontalRecyclerView.setAdapter(horizontalAdapter);
        verticalRecyclerView.setAdapter(verticalAdapter);

        // Opens the full list by adding a ListClass fragment over main_content and pushing it on
        // the back stack, so Back returns here. The context must be a FragmentActivity and the
        // activity a NotificationSystem, or the casts throw ClassCastException.
        viewAllPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ListClass lc = new ListClass();
                Bundle bundle = new Bundle();
                lc.setTAG("search");
                bundle.putString("type", "mostLiked");
                lc.setArguments(bundle);
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.in_right_to_left, R.anim.out_right_to_left)
                        .add(R.id.main_content, lc)
                        .addToBackStack("").
                        commit();
                ( (NotificationSystem)getActivity()).showAlraniaLogo();

            }
        });
        // Same navigation as the popular link, for the grid's feed type.
        viewAllLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListClass lc = new ListClass();
                Bundle bundle = new Bundle();
                // "alrania_world" is the same type the grid requests.
                bundle.putString("type", "alrania_world");
                lc.setTAG("search");
                lc.setArguments(bundle);
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.in_right_to_left, R.anim.out_right_to_left)
                        .add(R.id.main_content, lc)
                        .addToBackStack("").
                        commit();
                ( (NotificationSystem)getActivity()).showAlraniaLogo();

            }
        });
        return layout;
    }

    /**
     * Starts a strip request for the current page; with reset it first goes back to page 1 and
     * replaces the list. isFirst is 1 only on page 1, so a scroll-triggered call sends 0.
     */
    private void getRequestHorizontal(boolean reset){
        if (reset) {
            pageNumberHorizontal = 1;
            alraniaPostsHorizontal = new ArrayList<>();
        }
        int isFirst = 0;
        if (pageNumberHorizontal == 1) {
            isFirst = 1;
        }
        getRequest(pageNumberHorizontal , "mostLiked" , "Popular posts list" , isFirst , true);
        // The visible bar marks a request in flight: the scroll listener asks for no further page
        // until a callback hides it.
        popular_progress_bar.setVisibility(View.VISIBLE);
    }
    private void setOnLastItemListenerHorizontal(){
        horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Fetches once the view reaches within two items of the end. For example, with 20
                // items, first visible position 15 and 3 children shown, 15 + 3 = 18 meets 20 - 2,
                // so page 2 is requested.
                if ((popular_progress_bar.getVisibility() != View.VISIBLE) && (visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                    System.out.println("here");
                    // The counter goes up before the call, and passing false keeps the list so the
                    // new page is appended.
                    pageNumberHorizontal++;
                    getRequestHorizontal(false);
                }

            }
        });
    }
    private void setOnLastItemListenerVertical(){

        verticalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // The grid fetches sooner, within eight items of the end: with 40 items, first
                // visible 27 and 6 children, 33 meets 40 - 8.
                if ((latest_progress_bar.getVisibility() != View.VISIBLE) && (visibleItemCount + pastVisibleItems) >= totalItemCount - 8) {
                    pageNumberVertical++;
                    getRequestVertical(false);
                }
            }

        });
    }
    /**
     * Grid counterpart of getRequestHorizontal, with its own counter, list and progress bar.
     */
    private void getRequestVertical(boolean reset){
        if (reset) {
            pageNumberVertical = 1;
            alraniaPostsVertical = new ArrayList<>();
        }
        int isFirst = 0;
        if (pageNumberVertical == 1) {
            isFirst = 1;
        }
        getRequest(pageNumberVertical , "alrania_world" , "Latest posts list" , isFirst , false);
        latest_progress_bar.setVisibility(View.VISIBLE);
    }
    /**
     * Sends one page request for 20 posts of the given type, with the user's id, auth key, device
     * token and location. The reply goes to the strip when horizontal is true, else to the grid.
     */
    private void getRequest(final int pageNumber ,String type ,final String requestname , int isFirst , final boolean horizontal){
        // Captures the list current at send time; a later reset replaces the field, and onResponse
        // uses that difference to spot a stale reply.
        final ArrayList<AlraniaPost> targetList = horizontal ? alraniaPostsHorizontal : alraniaPostsVertical;
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getPostsWithTypeRequest(getUser().getUserId()
                ,20 ,pageNumber, getUser().getAuthKey(), type, getDeviceToken() , String.valueOf(getLongtitude()) ,
                String.valueOf(getLatitude()), null,isFirst,true), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response for a list that a refresh has since replaced is dropped.
                if (targetList != (horizontal ? alraniaPostsHorizontal : alraniaPostsVertical)) {
                    return;
                }
                try {
                    // Only "1" counts as success. Any other value leaves the lists as they are
                    // and clears the spinner and this feed's progress bar.
                    if (response.getString("response").equals("1")) {
                        // These fields are shared, so whichever feed answers last sets the base
                        // paths used by both adapters and by onViewClicked.
                        baseurl = response.getString("image_base_path");
                        lowbaseurl = response.getString("image_base_path_low");
                        userbaseUrl = response.getString("user_image_base_path");

                        //put data in alraniaPosts
                        Type listType = new TypeToken<ArrayList<AlraniaPost>>() {
                        }.getType();
                        // Gson maps the JSON array in data to AlraniaPost objects through the
                        // generic type captured by the TypeToken.
                        List<AlraniaPost> allPosts = new Gson().fromJson(response.getString("data"), listType);

                        if (horizontal){
                            popular_progress_bar.setVisibility(View.GONE);
                        }
                        else{
                            latest_progress_bar.setVisibility(View.GONE);
                        }

                        if (horizontal) {
                            alraniaPostsHorizontal.addAll(allPosts);
                            // Only page 1 rewrites the cache file and the stored base paths, so
                            // loadData always pairs the cached first page with the paths that came
                            // with it.
                            if (pageNumber == 1) {
                                Global.Write(getActivity().getApplicationContext(), "trendingpostshor.ser", alraniaPostsHorizontal);
                                getSharedPreferences().edit().putString("trendingbaseurl", baseurl).apply();
                                getSharedPreferences().edit().putString("trendingbaseurlLow", lowbaseurl).apply();
                            }
                            // Fewer posts than page × 20 means the last page came back short. For
                            // example, 35 posts on page 2 is less than 40, so the paging listeners
                            // are removed. A full page adds the paging listener again.
                            if (alraniaPostsHorizontal.size() < (pageNumberHorizontal * 20)) {
                                horizontalRecyclerView.clearOnScrollListeners();
                                horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                    }
                                });

                            } else {
                                setOnLastItemListenerHorizontal();
                            }

                            //set
                            horizontalAdapter.setList(alraniaPostsHorizontal, baseurl, lowbaseurl);
                        }else{
                            alraniaPostsVertical.addAll(allPosts);
                            if (pageNumber == 1) {
                                getSharedPreferences().edit().putString("trendingbaseurl", baseurl).apply();
                                getSharedPreferences().edit().putString("trendingbaseurlLow", lowbaseurl).apply();
                                Global.Write(getActivity().getApplicationContext(), "trendingpostsver.ser", alraniaPostsVertical);
                            }
                            // Same short-page rule as the strip: after page 3, 60 posts keep
                            // paging, while 55 stop it.
                            if (alraniaPostsVertical.size() < (pageNumberVertical * 20)) {
                                verticalRecyclerView.clearOnScrollListeners();
                                verticalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                    }
                                });
                            } else {
                                setOnLastItemListenerVertical();
                            }
                            // A successful reply stops the refresh spinner only in this grid
                            // branch, so after a pull the spinner runs until the grid's reply
                            // arrives or fails.
                            swipeRefreshLayout.setRefreshing(false);
                            verticalAdapter.setList(alraniaPostsVertical, baseurl, lowbaseurl);
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        if (horizontal) {
                            popular_progress_bar.setVisibility(View.GONE);
                        } else {
                            latest_progress_bar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (horizontal){
                        popular_progress_bar.setVisibility(View.GONE);
                        }
                        else{
                        latest_progress_bar.setVisibility(View.GONE);
                        }

                    // org.json's getString throws when a key is missing, so a reply without any
                    // expected field lands here, clears this feed's bar and is reported with the
                    // no-posts message.
                    handleError(response, getString(R.string.no_posts_found));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network or server failures also stop the spinner, so the user can pull to
                // refresh again.
                swipeRefreshLayout.setRefreshing(false);
                if (horizontal){
                    popular_progress_bar.setVisibility(View.GONE);
                }
                else{
                    latest_progress_bar.setVisibility(View.GONE);
                }

                handleError(error, getString(R.string.failed_sending_request));
            }
        });
    }

    @Override
    public void onViewClicked(View v, int position, String tag) {
        System.out.println("clicked");

        // Only taps on the post image open details. Tag "0" picks the grid and any other tag the
        // strip.
        if (v.getId() == R.id.postimage) {
            Intent i = new Intent(getContext(), PostDetails.class);
            if (tag.equals("0"))  // vertical
            {
                // The post is stamped with the current shared base paths before it goes into the
                // Intent. Before any successful reply, baseurl is empty and userbaseUrl is null.
                verticalAdapter.getList().get(position).setImage_base_path(baseurl);
                verticalAdapter.getList().get(position).setUserImageBasePath(userbaseUrl);
                i.putExtra("post", verticalAdapter.getList().get(position));

            }
            else
            {
                horizontalAdapter.getList().get(position).setImage_base_path(baseurl);
                horizontalAdapter.getList().get(position).setUserImageBasePath(userbaseUrl);
                i.putExtra("post", horizontalAdapter.getList().get(position));

            }
            i.putExtra("tag", "thumbnail");
            startActivity(i);
            ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
        }
    }


    /**
     * The interface requires this overload; clicks reported through it, like the bitmap overload
     * below, are ignored.
     */
    @Override
    public void onViewClicked(View v, int position) {

    }

    @Override
    public void onViewClicked(View v, int position, Bitmap image) {

    }
}
