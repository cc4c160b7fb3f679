/*
 * Shows one user's posts in a grid or list and lets the viewer open, like and share them.
 * onCreateView binds the views and creates the adapter, then loads page 1. Each successful
 * response appends to listItems and stores three image base paths, and inflate hands both to the
 * adapter. The scroll listener fetches the next 20 items until a short page arrives. Likes and
 * counts are changed in listItems in place, both by the like requests and by results from the
 * detail screen. The row is rebound after detail-screen results and after a failed like.
 */
package com.alrania.Controllers.Profile.PostController.ProfilePosts;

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
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts.LikesFragment;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.Controllers.Profile.PostController.ShareIntentActivity;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.Cateogries;
import com.alrania.AlraniaModel.CheckDeviceSupportBitmap;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaTag;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;
import com.alrania.Utils.EndlessRecyclerOnScrollListener;
import com.alrania.Utils.RealPathUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three onViewClicked overloads are callbacks from the adapter. They receive the clicked view
 * and row position, and some also get a bitmap or a like status string.
 */
public class ProfilePostsFragment extends BaseFragment implements RecyclerViewClickListener{
    private NewProfilePostsAdapter adapter;
    private TabLayout tlUserProfileTabs;
    private RecyclerView postsReyclerView;
    private View view;
    private ProgressBar progressBar;
    private String userID;
    /**
     * Request code for the detail screen. onActivityResult only acts on results that carry this
     * same value.
     */
    private int ActivityTwoRequestCode = 5;
    private int pageNumber = 1;

    /**
     * Sent with every page request as the content-type argument of the posts query.
     */
    private String listContentType = "userPosts";

    private LinearLayout layoutLinear;
    private TextView errorDataTextView;
    private ImageView imageView;
    private ProgressBar itemProgressBar;

    /**
     * Image base paths from the server. They stay empty until the first response with code "1", so
     * the adapter built in onCreateView gets empty strings and only sees real values when inflate
     * runs after a load.
     */
    private String imgPath = "", userPath = "",lowPath = "";

    /**
     * Created in findViewById. getPosts detaches and re-attaches it depending on the size of each
     * page.
     */
    EndlessRecyclerOnScrollListener listener;

    /**
     * The page loader appends to this list. getPosts(true) replaces it with a new instance, so the
     * adapter only sees the new list once inflate passes it on.
     */
    private ArrayList<AlraniaPost> listItems = new ArrayList<>();
    /**
     * Display mode, either "Grid" or "List". The tab listener changes it, and it goes to the
     * adapter on every inflate so the adapter knows the current mode.
     */
    private String tag = "Grid";

    /**
     * The profile to show comes from the "userID" argument and defaults to "" when absent. The
     * view must be inflated before findViewById, which reads the view field. The adapter is built
     * here, so later inflate calls take the update branch. Any exception during setup is printed
     * and the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            userID = bundle.getString("userID", "");
        }

        view = inflater.inflate(R.layout.profile_posts_fragment, container, false);

        findViewById();

        try {
            adapter = new NewProfilePostsAdapter(getContext(), listItems,tag,
                    ProfilePostsFragment.this,imgPath,userID,userPath,lowPath);
            postsReyclerView.setAdapter(adapter);


            // Tabs are set up before the first load, so the layout and tag are set when the first
            // response calls inflate.
            setupTabs();

            getPosts(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Adds a grid tab and a list tab. Selecting one swaps the layout manager, swaps the selected
     * and unselected icons, and then pushes the mode to the adapter.
     */
    private void setupTabs(){
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_alrania_profile_grid_selected));
        tlUserProfileTabs.addTab(tlUserProfileTabs.newTab().setIcon(R.mipmap.ic_alrania_profile_list_unselected));
        tlUserProfileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0 :
                        tag = "Grid";
                        // Three columns in grid mode. List mode uses a single-column linear
                        // manager.
                        postsReyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                        tlUserProfileTabs.getTabAt(0).setIcon(R.mipmap.ic_alrania_profile_grid_selected);
                        tlUserProfileTabs.getTabAt(1).setIcon(R.mipmap.ic_alrania_profile_list_unselected);
                        break;
                    case 1 :
                        tag = "List";
                        postsReyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        tlUserProfileTabs.getTabAt(0).setIcon(R.mipmap.ic_alrania_profile_grid_unselected);
                        tlUserProfileTabs.getTabAt(1).setIcon(R.mipmap.ic_alrania_profile_list_selected);
                        break;
                }

                // Re-sends the current list and the new tag, so the adapter can rebind rows for
                // the chosen mode.
                inflate();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tab 0 is selected only after the listener is attached, which keeps grid mode in line
        // with the selected grid icon added first.
        tlUserProfileTabs.getTabAt(0).select();
    }

    /**
     * Pushes listItems, the mode and the base paths to the adapter. When there is no adapter yet
     * it builds one and picks a layout manager from tag. A tag other than "Grid" or "List" leaves
     * the existing manager in place.
     */
    private void inflate() {
        if(adapter == null) {
            adapter = new NewProfilePostsAdapter(getContext(), listItems,tag,
                    ProfilePostsFragment.this,imgPath,userID,userPath,lowPath);

            switch (tag) {
                case "Grid":
                    postsReyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                    break;
                case "List":
                    postsReyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    break;
            }

            postsReyclerView.setHasFixedSize(true);
            postsReyclerView.setAdapter(adapter);
        } else {
            // This branch runs whenever the adapter already exists, which is the usual case after
            // onCreateView. It also passes the list reference that getPosts may have just
            // replaced.
            adapter.setmPostsList(listItems,tag,imgPath,userPath,lowPath);
        }
    }

    /**
     * Loads one page of 20 posts for userID. With reset true it starts over at page 1 with an
     * empty list; with false it keeps pageNumber, which onLoadMore has already increased. The
     * callbacks update listItems and then call inflate, so results show only through the adapter
     * update.
     */
    private void getPosts(final boolean reset) {

        if(reset == true) {
            pageNumber = 1;
            listItems = new ArrayList<>();
        }
        // The arguments are the viewer's id and auth key, page size 20, the current page, the
        // content type, the device token, the viewer's location as strings, the profile owner's
        // id, and two fixed trailing values.
        HttpPost request = AlraniaPostRequestFactory.getPostsWithTypeRequest(getUser().getUserId(),
                20, pageNumber, getUser().getAuthKey(), listContentType, getDeviceToken(), String.valueOf(getLongtitude()),
                String.valueOf(getLatitude()),userID,0,false);

        makeRequestJSONObjectRequest(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code "1" carries data. The base paths are refreshed on each such
                    // response, so a later page overwrites the earlier values.
                    if (response.getString("response").equals("1")) {
                        lowPath = response.getString("image_base_path_low");
                        imgPath = response.getString("image_base_path");
                        userPath = response.getString("user_image_base_path");
                        // Gson needs a TypeToken to keep the generic element type when parsing the
                        // "data" array into AlraniaPost objects.
                        Type type = new TypeToken<ArrayList<AlraniaPost>>() {}.getType();
                        List<AlraniaPost> postsList = new Gson().fromJson(response.getString("data"), type);
                        // Pages are appended in the order they arrive. For example, two full pages
                        // give 40 items, with positions 20 to 39 from page 2.
                        listItems.addAll(postsList);
                        inflate();
                        // This compares the page just received. A page shorter than 20 detaches
                        // the scroll listener; after a full page it stays attached exactly once.
                        if(postsList.size() < 20) {
                            // For example, page 1 with 20 items keeps loading on scroll, and page
                            // 2 with 7 items stops it with 27 items in the list.
                            postsReyclerView.removeOnScrollListener(listener);
                        } else {
                            postsReyclerView.removeOnScrollListener(listener);
                            postsReyclerView.addOnScrollListener(listener);
                        }
                    }
                    // Because the last two tests stand alone, an empty list after any response
                    // leads to the empty-state view, whatever the response code.
                    if((response.getInt("response") == 0 && listItems.size() ==0)|| (response.get("response").equals("-1") && listItems.size() == 0)
                            || listItems == null || listItems.size() == 0) {
                        showImage();
                    }
                    // Both spinners are hidden after every parsed response: the full-screen one
                    // from the first load and the row spinner from onLoadMore.
                    progressBar.setVisibility(View.GONE);
                    itemProgressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    // A network failure goes to the base class handler with a fixed message. The
                    // spinners are not hidden on this path.
                    handleError(error,"Failure loading data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the list and shows the empty-state block. The camera prompt without an image is chosen
     * when the viewer owns the profile or the list is empty. The image with the no-access text is
     * used only when neither holds.
     */
    private void showImage() {
        postsReyclerView.setVisibility(View.GONE);

        if((getUser() != null && getUser().getUserId() != null && getUser().getUserId().equals(userID)) || (listItems != null && listItems.size() == 0)) {
            imageView.setVisibility(View.GONE);
            errorDataTextView.setText(getString(R.string.camera_post));

        } else {
            imageView.setVisibility(View.VISIBLE);
            errorDataTextView.setText(R.string.cannot_access_posts);
        }
        // Both the text and its container are made visible in either branch.
        errorDataTextView.setVisibility(View.VISIBLE);
        layoutLinear.setVisibility(View.VISIBLE);
    }

    /**
     * Binds all views from the inflated layout and must run after view is set. It also installs a
     * 3-column grid as the default before any tab is chosen, and creates the paging listener.
     */
    private void findViewById(){
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        layoutLinear = (LinearLayout) view.findViewById(R.id.layoutLinear);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        tlUserProfileTabs = (TabLayout)view.findViewById(R.id.tlUserProfileTabs);
        errorDataTextView = (TextView) view.findViewById(R.id.error_data);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        postsReyclerView = (RecyclerView) view.findViewById(R.id.rvUserPosts);

        postsReyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        postsReyclerView.setHasFixedSize(true);

        // On reaching the end of the list it shows the row spinner, increments pageNumber and
        // fetches without reset, so the new page is appended. For example, after page 1 the next
        // request asks for page 2.
        listener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                System.out.println("what the fuck?");
                itemProgressBar.setVisibility(View.VISIBLE);
                pageNumber++;
                getPosts(false);
            }
        };

        // The listener is attached here before any data arrives. getPosts later decides whether it
        // stays attached.
        postsReyclerView.addOnScrollListener(listener);
    }

    //region Override Methodd
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns "pos", "likeCount", "likesResult" and "commentsResult".
        // Missing extras default to -1 for pos and 0 for the others. An update happens only when
        // pos and both results differ from -1, and then it is written into the post at that
        // position.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == ActivityTwoRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final int pos = data.getIntExtra("pos", -1);
                        final int likeCount = data.getIntExtra("likeCount", 0);
                        final int likesResult = data.getIntExtra("likesResult", 0);
                        int commentsResult = data.getIntExtra("commentsResult", 0);
                        // For example, pos 3, likeCount 12, likesResult 1 and commentsResult 4 set
                        // post 3 to 12 likes, liked by the viewer, with 4 comments, and only row 3
                        // is redrawn.
                        if (pos != -1 && likesResult != -1 && commentsResult != -1) {
                            listItems.get(pos).setLikes(likeCount);
                            listItems.get(pos).setUserLikes(likesResult);
                            listItems.get(pos).setComments(commentsResult);

                            // The adapter gets the list again before the single row is redrawn, so
                            // it binds from the changed objects. Exceptions, such as a position
                            // outside the list, are printed and ignored.
                            adapter.setmPostsList(listItems);
                            postsReyclerView.getAdapter().notifyItemChanged(pos);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-attaches the adapter if one exists. It looks up the RecyclerView again when the field is
     * null, then pushes the current list and mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (postsReyclerView == null) {
            postsReyclerView = (RecyclerView) view.findViewById(R.id.rvUserPosts);
            if (adapter != null) {
                postsReyclerView.setAdapter(adapter);
            }
        } else {
            if(adapter != null) postsReyclerView.setAdapter(adapter);
        }

        inflate();
    }

    /**
     * Handles taps from rows. The likes counter opens the likes screen, the post image opens the
     * detail screen, and the comments counter or button opens the detail screen with the comment
     * flag set.
     */
    @Override
    public void onViewClicked(View view, int position) {

        if(view.getId()==R.id.tsLikesCounter ) {
            // The post id is parsed with Integer.valueOf, so it must be a numeric string. The
            // likes fragment is added over main_content and put on the back stack.
            Bundle bundle = new Bundle();
            bundle.putInt("postid",Integer.valueOf(listItems.get(position).getId()));
            LikesFragment fragment = new LikesFragment();
            fragment.setArguments(bundle);

            ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.main_content,fragment,fragment.TAG)
                    .addToBackStack(null) // allows going back to the original fragment by pressing the back button
                    .commit();
        }

        if(view.getId() == R.id.imagePost || view.getId()==R.id.postimage) {
            try {
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Clicks")
                        .setAction("Click")
                        .setLabel("Go to post detail on post list")
                        .build());
                Intent intent = new Intent(getContext(), PostDetails.class);
                // The last received base paths are written into the post before it is passed as an
                // extra. The same object in listItems is changed as well.
                listItems.get(position).setImage_base_path(imgPath);
                listItems.get(position).setUserImageBasePath(userPath);
                intent.putExtra("post", listItems.get(position));
                intent.putExtra("pos", position);
                // The detail screen is started with the request code that onActivityResult checks,
                // and it also gets the position so results can be mapped back to the row.
                startActivityForResult(intent, ActivityTwoRequestCode);
                ((Activity)getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same as the image tap but with the extra "comment" set to true. There is no analytics
        // event and no try block around it here.
        if(view.getId() == R.id.tsCommentsCounter || view.getId() == R.id.btnComments) {

            Intent intent = new Intent(getContext(), PostDetails.class);
            listItems.get(position).setImage_base_path(imgPath);

            listItems.get(position).setUserImageBasePath(userPath);
            intent.putExtra("post", listItems.get(position));
            intent.putExtra("comment", true);
            intent.putExtra("pos", position);
            startActivityForResult(intent, ActivityTwoRequestCode);
            ((Activity)getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
        }
    }
    //endregion

    @Override
    public void onViewClicked(View view, int position, Bitmap bmp) {
        // The bitmap comes with the click and is passed on to the share dialog, where it becomes
        // the shared image.
        if (view.getId() == R.id.btnMore) {
            showShare(position,bmp);
        }
    }

    @Override
    public void onViewClicked(View view, int position, String result) {
        // The status string is expected to be "1" (like) or "0" (unlike). The flag is set in
        // listItems before the request, and likeButton reverts it if the request fails.
        if(view.getId() == R.id.btnLike) {
            listItems.get(position).setUserLikes(Integer.valueOf(result));
            likeButton(position, result, view);
        }
    }

    /**
     * Copies a caption to the clipboard, then shows a dialog with three share buttons. The first
     * and third buttons log the share to the server, watermark the bitmap, save it as a JPEG and
     * pass its path to ShareIntentActivity. The second button passes text only, plus the post
     * location. The third button first opens a second dialog showing the caption and image.
     */
    private void showShare(int postition,final Bitmap bmp) {
        final AlraniaPost post = listItems.get(postition);
         try {
             String category = "";
             // The category is the name of the first category, or "" when there are none. The list
             // element is cast because the list is not typed.
             if(post.getCategories().size() > 0) {
                 category = ((Cateogries) post.getCategories().get(0)).getName();
             }

             String shareTextClipboard = category + " " + getContentDescription(post.getTagsNew()).trim();

             // The text always holds at least the space between category and description, so this
             // test passes and the text is copied on every call.
             if (shareTextClipboard.length() > 0) {
                 ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                 ClipData clip = ClipData.newPlainText("Copied text", shareTextClipboard);
                 clipboard.setPrimaryClip(clip);
             }

             final Dialog shareDialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
             shareDialog.setContentView(R.layout.sharing_post_dialog);
             final Button btntwitter = (Button) shareDialog.findViewById(R.id.txttwitter);
             final Button btnfb = (Button) shareDialog.findViewById(R.id.txtfacebook);
             final Button btninsta = (Button) shareDialog.findViewById(R.id.txtinstagram);

             // The listeners are anonymous classes, so they need final or effectively final copies
             // of the category and caption.
             final String finalCategory = category;
             shareDialog.findViewById(R.id.txttwitter).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(final View v) {

                     try {
                         // Each share first sends a share-logging request with -1 as the id
                         // argument and the network name. Its responses are only logged, and the
                         // share goes ahead whether or not it succeeds.
                         HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());
                         Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                             @Override
                             public void onResponse(JSONObject response) {

                                 Log.d("Response", "" + response.toString());
                             }
                         };
                         Response.ErrorListener failureListener = new Response.ErrorListener() {
                             @Override
                             public void onErrorResponse(VolleyError error) {
                                 Log.d("Error", "" + error.getMessage());
                             }
                         };
                         try {
                             AlraniaServiceManager insertService = new AlraniaServiceManager(request, successListener, failureListener, getContext());
                             insertService.executePost();
                         } catch (
                                 Exception e)

                         {
                             e.printStackTrace();
                         }

                         String content = getContentDescription(post.getTagsNew());

                         // The share link is BASE_URL plus the detail path and the post id, with a
                         // leading space so it can be joined to the text.
                         String shareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();
                         Bundle bundle = new Bundle();
                         bundle.putString("EXTRA_TEXT", content);
                         bundle.putString("postID", post.getId());
                         bundle.putString("userId", getUser().getUserId());
                         bundle.putString("authKey", getUser().getAuthKey());
                         bundle.putString("deviceToken", getDeviceToken());
                         bundle.putString("deviceType", "android");
                         bundle.putString("title", finalCategory);
                         bundle.putString("socialNetwork", "Twitter");
                         bundle.putString("ShareUrl", shareUrl);
                         try {
                             // The watermarked copy is written to external storage. The returned
                             // Uri holds a plain path, so String.valueOf gives that path back for
                             // the File. If any step throws, EXTRA_STREAM is left out and the
                             // share goes on with text only.
                             Uri tempUri = getImageUri(addAlraniaWatermarkOnImage(bmp));

                             File file = new File(String.valueOf(tempUri));
                             Uri Stream_type_url = Uri.fromFile(file);
                             String picPath = RealPathUtil.getPath(getContext(), Stream_type_url);
                             bundle.putString("EXTRA_STREAM", picPath);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                         // The dialog is dismissed before the share activity starts. A failure to
                         // start is shown to the viewer as a toast with the exception message.
                         try {
                             shareDialog.dismiss();
                             Intent i = new Intent(getContext(), ShareIntentActivity.class);
                             i.putExtras(bundle);
                             v.getContext().startActivity(i);
                         } catch (Exception e) {
                             Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             });

             // Unlike the first button, this bundle carries the post's own user id and a "city"
             // taken from the post location, and it has no EXTRA_STREAM image.
             shareDialog.findViewById(R.id.txtfacebook).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(final View v) {
                     try {
                         HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Facebook", getDeviceToken());
                         Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                             @Override
                             public void onResponse(JSONObject response) {

                                 Log.d("Response", "" + response.toString());
                             }
                         };
                         Response.ErrorListener failureListener = new Response.ErrorListener() {
                             @Override
                             public void onErrorResponse(VolleyError error) {
                                 Log.d("Error", "" + error.getMessage());

                             }
                         };
                         try {
                             AlraniaServiceManager insertService = new AlraniaServiceManager(request, successListener, failureListener, getContext());
                             insertService.executePost();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                         String content = getContentDescription(post.getTagsNew());

                         String shareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();

                         Bundle bundle = new Bundle();
                         bundle.putString("EXTRA_TEXT", content);
                         bundle.putString("postID", post.getId());
                         bundle.putString("userId", post.getUserId());
                         bundle.putString("authKey", getUser().getAuthKey());
                         bundle.putString("deviceToken", getDeviceToken());
                         bundle.putString("deviceType", "android");
                         bundle.putString("title", finalCategory);
                         bundle.putString("city", post.getLocation());
                         bundle.putString("socialNetwork", "Facebook");
                         bundle.putString("ShareUrl", shareUrl);
                         try {
                             shareDialog.dismiss();
                             Intent i = new Intent(getContext(), ShareIntentActivity.class);
                             i.putExtras(bundle);
                             v.getContext().startActivity(i);
                         } catch (Exception e) {
                             Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                         }
                         // The dialog is dismissed again after the start attempt, so it is closed
                         // even if the first dismiss inside the try was skipped.
                         shareDialog.dismiss();
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             });

             shareDialog.findViewById(R.id.txtinstagram).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     // Opens a second dialog that previews the clipboard caption and the bitmap.
                     // The share runs from its ok button, and the first dialog is dismissed right
                     // before this one is shown.
                     final Dialog insta_dialog = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                     insta_dialog.setContentView(R.layout.alrania_share_text);
                     TextView txtshare = (TextView) insta_dialog.findViewById(R.id.txt_share);
                     TextView title = (TextView) insta_dialog.findViewById(R.id.title);
                     TextView title1 = (TextView) insta_dialog.findViewById(R.id.title1);
                     TextView title2 = (TextView) insta_dialog.findViewById(R.id.title2);
                     TextView title3 = (TextView) insta_dialog.findViewById(R.id.title3);
                     TextView txtcaption = (TextView) insta_dialog.findViewById(R.id.edtcaption);
                     Button btnok = (Button) insta_dialog.findViewById(R.id.btnok);
                     ImageView imgshare = (ImageView) insta_dialog.findViewById(R.id.imshare);

                     // This is the same text that showShare copied to the clipboard, so the viewer
                     // sees what they can paste.
                     txtshare.setText(shareTextClipboard.toString().trim());
                     title.setAlpha((float) 0.88);
                     title1.setAlpha((float) 0.88);
                     title2.setAlpha((float) 0.88);
                     txtshare.setAlpha((float) 0.88);
                     title3.setAlpha((float) 0.88);
                     txtcaption.setAlpha((float) 0.88);
                     btnok.setAlpha((float) 0.88);
                     imgshare.setImageBitmap(bmp);
                     // The ok handler dismisses the preview, sends the share-logging request,
                     // builds the bundle with the network name and the watermarked image path, and
                     // starts ShareIntentActivity. Here an image failure is ignored silently.
                     insta_dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             try {
                                 HttpPost request = AlraniaPostRequestFactory.getShareSocialRequest(getUser().getUserId(), getUser().getAuthKey(), -1, "Twitter", getDeviceToken());
                                 Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                     @Override
                                     public void onResponse(JSONObject response) {

                                         Log.d("Response", "" + response.toString());
                                     }
                                 };
                                 Response.ErrorListener failureListener = new Response.ErrorListener() {
                                     @Override
                                     public void onErrorResponse(VolleyError error) {
                                         Log.d("Error", "" + error.getMessage());
                                     }
                                 };
                                 try {
                                     AlraniaServiceManager insertService = new AlraniaServiceManager(request, successListener, failureListener, getContext());
                                     insertService.executePost();
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                                 insta_dialog.dismiss();
                                 String content = getContentDescription(post.getTagsNew());

                                 String shareUrl = " " + AlraniaPostRequestFactory.BASE_URL + "/ideabooks/detail/" + post.getId();

                                 Bundle bundle = new Bundle();
                                 bundle.putString("EXTRA_TEXT", content);
                                 bundle.putString("postID", post.getId());
                                 bundle.putString("userId", getUser().getUserId());
                                 bundle.putString("authKey", getUser().getAuthKey());
                                 bundle.putString("deviceToken", getDeviceToken());
                                 bundle.putString("deviceType", "android");
                                 bundle.putString("title", finalCategory);
                                 bundle.putString("socialNetwork", "Instagram");
                                 bundle.putString("ShareUrl", shareUrl);
                                 try {
                                     Uri tempUri = getImageUri(addAlraniaWatermarkOnImage(bmp));
                                     File file = new File(String.valueOf(tempUri));
                                     Uri Stream_type_url = Uri.fromFile(file);
                                     String picPath = RealPathUtil.getPath(getContext(), Stream_type_url);
                                     bundle.putString("EXTRA_STREAM", picPath);
                                 } catch (Exception e) {
                                 }
                                 try {

                                     Intent i = new Intent(getContext(), ShareIntentActivity.class);
                                     i.putExtras(bundle);
                                     v.getContext().startActivity(i);
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                 }

                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     });
                     shareDialog.dismiss();
                     insta_dialog.show();
                 }
             });
             shareDialog.show();
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

    /**
     * Returns a mutable copy of the image with the watermark drawn across its bottom 76 pixels at
     * full image width. For example, a 1080x1350 image gets a 1080x76 watermark drawn at y = 1274.
     */
    private Bitmap addAlraniaWatermarkOnImage(Bitmap cart) {
        int waterMarkHeight = 76;
        Bitmap finalBmp = null;
        try {
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alrania_watermark);
            watermark = Bitmap.createScaledBitmap(watermark, cart.getWidth(), waterMarkHeight, true);
            // The copy uses the bitmap config chosen by CheckDeviceSupportBitmap, and it must be
            // mutable to be a Canvas target.
            finalBmp = cart.copy(CheckDeviceSupportBitmap.GetBitmapConfig(), true);
            Canvas canvas = new Canvas(finalBmp);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(watermark, 0, finalBmp.getHeight() - waterMarkHeight, paint);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalBmp;
    }

    private String getContentDescription(List<AlraniaTag> outfitPieces) {
        String content = " @myfashom";

        if (outfitPieces != null) {
            for (int i = 0; i < outfitPieces.size(); i++) {
                AlraniaTag alraniaTag = outfitPieces.get(i);
                // getProduct_type is used only when getProductType is null or empty.
                if (alraniaTag.getProductType() == null || alraniaTag.getProductType().isEmpty()) {
                    content += " " + alraniaTag.getProduct_type() + " @" + alraniaTag.getBrand();
                } else {
                    content += " " + alraniaTag.getProductType() + " @" + alraniaTag.getBrand();
                }
                if (i + 1 < outfitPieces.size()) {
                    content += ", ";
                }
            }
        }
        return content;
    }

    /**
     * Sends a like request when status is "1" and an unlike request otherwise. On a "1" response
     * the like count is taken from total_likes and the button is re-enabled; this path does not
     * rebind the row. On any other response, a parse exception or a network error, the row is
     * redrawn after the flag handling shown below.
     */
    private void likeButton(final int position, final String status, final View view) {
        HttpPost request;
        if(status.equals("1")) {
            request  = AlraniaPostRequestFactory.getLikePostRequest(getUser().getUserId(), listItems.get(position).getId(), getUser().getAuthKey(), getDeviceToken(),"like");
        } else {
            request = AlraniaPostRequestFactory.getLikePostRequest(getUser().getUserId(), listItems.get(position).getId(), getUser().getAuthKey(), getDeviceToken(),"unlike");
        }
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("response").equals("1")) {
                        // Both branches below take the count from the server's total_likes,
                        // whatever the viewer's like flag is.
                        listItems.get(position).setUserLikes(Integer.valueOf(status));
                        if(listItems.get(position).getUserLikes() != null && listItems.get(position).getUserLikes().equals("1")) {
                            listItems.get(position).setLikes(response.getInt("total_likes"));
                        } else {
                            listItems.get(position).setLikes(response.getInt("total_likes"));
                        }

                        adapter.enableButton(view);

                    } else {
                        // failure: revert the like state
                        if(status.equals("0")) {
                            // For example, an unlike ("0") that the server rejects sets the flag
                            // back to 1. The count is written back unchanged.
                            listItems.get(position).setUserLikes(1);
                            listItems.get(position).setLikes(listItems.get(position).getLikes());
                        } else {
                            listItems.get(position).setUserLikes(0);
                            listItems.get(position).setLikes(listItems.get(position).getLikes());
                        }
                        adapter.enableButton(view);
                        adapter.setmPostsList(listItems);
                        postsReyclerView.getAdapter().notifyItemChanged(position);

                    }
                } catch (Exception e) {
                    // A parse error only redraws the row. It does not reset the flag that was set
                    // before the request.
                    adapter.enableButton(view);
                    adapter.setmPostsList(listItems);
                    postsReyclerView.getAdapter().notifyItemChanged(position);

                }
            }
        };
        Response.ErrorListener failureListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure reverts the flag set before the request. Then the button
                // and the row are refreshed.
                listItems.get(position).setUserLikes(status.equals("0") ? 1 : 0);
                adapter.enableButton(view);
                adapter.setmPostsList(listItems);
                postsReyclerView.getAdapter().notifyItemChanged(position);
            }
        };

        // This sends the request through the variant that checks for an internet connection. The
        // other requests in this class call executePost.
        AlraniaServiceManager manager = new AlraniaServiceManager(request, successListener, failureListener, getContext());
        manager.executePostAndCheckInternet();

    }

    /**
     * Returns a new File in an "Alrania" folder under external storage, named IMG_ plus a
     * year-month-day_hour-minute-second stamp and ".jpeg". Returns null if the folder can't be
     * created. Two calls within the same second give the same name, so the second write replaces
     * the first.
     */
    public File getOutputMediaFile() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Alrania");
        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                Log.e("PostItemView", "Oops! Failed create Alrania directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        String mImageName = "IMG_" + timeStamp + ".jpeg";
        mediaFile = new File(myDir.getPath() + File.separator + mImageName);
        Log.e("fileuri in media", "" + mediaFile.getAbsolutePath());
        return mediaFile;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns a Uri made from the bare file path,
     * with no scheme. A null file or bitmap, or any write error, returns Uri.parse("") instead.
     */
    public Uri getImageUri(Bitmap inImage) {
        Uri uri;
        try {
            File scanFile = getOutputMediaFile();//create a file to write bitmap data

            //write the bytes in file
            FileOutputStream fos = null;
            try {
                // A null file from getOutputMediaFile makes this constructor throw, and the catch
                // below turns that into the empty Uri.
                fos = new FileOutputStream(scanFile);
                // Use the compress method on the BitMap object to write image to the OutputStream
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return Uri.parse("");
            } finally {
                // The stream is closed again in finally so it is released even when compress or
                // flush throws. The second close after a normal close is allowed, and any
                // exception from it is printed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            uri = Uri.parse(scanFile.getPath());
        } catch (Exception e) {
            uri = Uri.parse("");
        }
        return uri;
    }

}
