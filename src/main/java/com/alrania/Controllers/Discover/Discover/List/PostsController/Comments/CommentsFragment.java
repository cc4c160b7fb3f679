/*
 * Shows the comments of one post in a swipe-to-refresh list and lets the signed-in user add, reply
 * to, report and delete comments, tag other users with "@", and open a user's profile. The comment
 * list comes either from the launching intent or from the server through getComments. Each
 * successful fetch replaces that list with a newly parsed one, which inflate then hands to
 * CommentsAdapter. Sending a comment first shows it locally, then resolves any "@" names with user
 * lookups and posts the text with the matched users. While that post is in flight, finish is held
 * back by toDestroy and completed by the post's callbacks. The activity result tells the caller
 * whether the list changed.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.Comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetailsTitle;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.RecyclerViewClickListener;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.AlraniaComment;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click target for CommentsAdapter rows through onViewClicked and onSpanClicked. It
 * also takes header text changes through updateTitle.
 */
public class CommentsFragment extends Base implements RecyclerViewClickListener, PostDetailsTitle {
    private RecyclerView recyclerViewAdvice;
    private CommentsAdapter commentsAdapter;
    /**
     * Shared with CommentsAdapter. Each successful fetch replaces it wholesale, and the send flow
     * appends to it and removes from it, so while a send is pending its last element is the
     * comment added locally.
     */
    private List<AlraniaComment> comments;
    private ImageView back, comment;
    private TextView title;
    /**
     * post_id must parse as an integer for getComments to work. user_id is compared with the
     * signed-in user to decide whether a row's menu offers delete or report.
     */
    private String post_id, user_id;
    private MultiAutoCompleteTextView commentSuggestions;
    private ArrayAdapter<String> adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Becomes true when the server accepts a new comment or a delete. finish then returns
     * RESULT_OK together with the current list.
     */
    private boolean isCommentAdded = false;
    /**
     * False from the moment a comment is submitted until its post request answers with success or
     * error. While it is false, finish records the request and does nothing else.
     */
    private boolean toDestroy = true;
    /**
     * Records that finish was called, so a send callback that answers later knows to complete the
     * deferred finish.
     */
    private boolean onDestoryCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comments_more_recycler_view);
        // A list passed in through the intent is shown as it is, and no fetch is made. Otherwise
        // the ids are read and the list is loaded from the server.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("commentsList") != null) {
            try {
                // The extra must be an ArrayList of AlraniaComment. Any exception here is printed,
                // and setup continues with whatever fields were already set.
                comments = (ArrayList<AlraniaComment>) getIntent().getSerializableExtra("commentsList");
                post_id = getIntent().getStringExtra("postID");
                user_id = getIntent().getStringExtra("userID");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            post_id = getIntent().getStringExtra("postID");
            user_id = getIntent().getStringExtra("userID");
            // Runs before setViewsAndListeners, so comments is already a non-null list when the
            // adapter is built from it at the end of that method.
            getComments();

        }
        setViewsAndListeners();
    }

    @Override
    public void finish() {
        // Set before the check, so a finish held back by a pending send can be completed later by
        // commentSuccess or commentError.
        onDestoryCalled = true;
        if (toDestroy) {
            Intent intent = new Intent();
            // Only an accepted or deleted comment puts "result" = "1" and the list into the
            // intent. Otherwise the caller gets RESULT_CANCELED with an empty intent.
            if (isCommentAdded) {
                intent.putExtra("result", "1");
                intent.putExtra("commentsList", (Serializable) comments);
            }
            setResult(isCommentAdded ? RESULT_OK : RESULT_CANCELED, intent);
            super.finish();
        }
    }

    /**
     * Binds every view and listener. It must run after comments is set, because the adapter
     * created near the end is built from that list.
     */
    public void setViewsAndListeners() {
        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        title = (TextView) findViewById(R.id.title);
        comment = (ImageView) findViewById(R.id.makecomment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects empty input. The next check rejects input made only of whitespace, such
                // as three spaces.
                if (commentSuggestions.getText().toString().length() == 0) {
                    Toast.makeText(CommentsFragment.this, R.string.please_enter_comment, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (commentSuggestions.getText().toString().length() > 0 && commentSuggestions.getText().toString().trim().length() == 0) {
                    Toast.makeText(CommentsFragment.this, R.string.please_enter_comment, Toast.LENGTH_SHORT).show();
                    return;
                }
                // From here on, finish is deferred until commentSuccess or commentError sets the
                // flag back.
                toDestroy = false;
                // The text is captured before the field is cleared below, because the mention
                // lookups and post requests built later all read it.
                final String tempString = commentSuggestions.getText().toString();
                try {
                    // A one-element array, so the anonymous callbacks can assign the request they
                    // build.
                    final HttpPost[] commentPostReq = {null};
                    // Shows the comment right away, URL-encoded and stamped "now". It stays at the
                    // end of the list until a fetch replaces the list or commentError removes it.
                    comments.add(new AlraniaComment(getUser().getUserImage(), getUser().getUserId(), URLEncoder.encode(commentSuggestions.getText().toString(), "UTF-8"),
                            getUser().getLastName(), getUser().getUserName(), getUser().getFirstName(), "now", getUser().getBusinessName(), 0, "", ""));
                    if (commentsAdapter == null) {
                        commentsAdapter = new CommentsAdapter(comments, CommentsFragment.this);
                        recyclerViewAdvice.setAdapter(commentsAdapter);
                    } else {
                        commentsAdapter.setList(comments);
                    }

                    // The keyboard is hidden only when some view has focus, since its window token
                    // is needed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    recyclerViewAdvice.scrollToPosition(comments.size() - 1);

                    commentSuggestions.setText("");
                    final Response.Listener<JSONObject> commentSuccess = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // On acceptance, a pending finish runs and returns the list with the
                            // local entry still in it. If no finish is pending, the list is
                            // fetched again from the server, replacing the local entry.
                            isCommentAdded = true;
                                toDestroy = true;
                                if (onDestoryCalled){
                                    finish();
                                }
                                else
                                    getComments();

                        }
                    };
                    final Response.ErrorListener commentError = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Allows finish again and removes the last element, which is the
                            // comment appended by this click.
                            toDestroy = true;
                            Toast.makeText(CommentsFragment.this, "Failed to send the comment", Toast.LENGTH_SHORT).show();
                            comments.remove(comments.size() - 1);
                            commentsAdapter.setList(comments);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // If back was requested during the send, the deferred finish runs now.
                            // It returns RESULT_CANCELED unless an earlier delete already set
                            // isCommentAdded.
                            if (onDestoryCalled){
                                finish();
                            }
                        }
                    };
                    // Text containing any "@" goes through user lookups, so that tagged users are
                    // sent with the comment. Other text is posted at once with an empty user list.
                    if (tempString.contains("@")) {
                        // Collects the users matched by every lookup. All callbacks add to this
                        // one list, and only the last one to answer posts it. A name tagged twice,
                        // as in "@anna @anna", is looked up twice and can be added twice.
                        ArrayList<AlraniaUser> usersList = new ArrayList<AlraniaUser>();

                            // A trailing "@" token adds one more lookup
                            String[] splitComment = (tempString + " @").split(" ");
                            // The appended " @" keeps the count at least one even when no word
                            // starts with "@". For example, "mail a@b" splits into ["mail", "a@b",
                            // "@"], giving a single lookup for an empty name whose answer posts
                            // the comment. Runs of spaces produce empty words, which are not
                            // counted.
                            final int[] unanswered = {0};
                            for (String word : splitComment) if (word.startsWith("@")) unanswered[0]++;
                            // One lookup is made per token starting with "@". Example: "hi @anna"
                            // becomes ["hi", "@anna", "@"]. Index 1 searches "anna", index 2
                            // an empty name; the lookups answer in any order, and the last
                            // answer sends.
                            for (int i = 0; i < splitComment.length; i++) {
                                if (splitComment[i].startsWith("@")) {
                                    final int finalI = i;
                                    // The name searched is the word with its "@" removed. The
                                    // counter is a one-element array for the same reason
                                    // commentPostReq is: every callback shares and decrements it.
                                    HttpPost fetchUsersRequest = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), splitComment[i].trim().replace("@", ""));
                                    final ArrayList<AlraniaUser> finalUsersList = usersList;
                                    final String[] finalSplitComment = splitComment;
                                    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            Log.e("YYY response", " " + jsonObject.length() + " " + jsonObject);
                                            try {
                                                // equals("1") matches only a string value "1". Any
                                                // other answer takes the else branch, which still
                                                // counts down.
                                                if (jsonObject.get("response").equals("1")) {
                                                    JSONArray arr = jsonObject.getJSONArray("data");

                                                    for (int j = 0; j < arr.length(); j++) {
                                                        AlraniaUser user = new AlraniaUser();
                                                        user.setUserId(arr.getJSONObject(j).getString("id"));
                                                        user.setUserName(arr.getJSONObject(j).getString("user_name"));

                                                        // Only an exact name match, ignoring case, is kept.
                                                        // For "@Anna", a returned "anna" is added but
                                                        // "annabel" is not.
                                                        if (user.getUserName().toLowerCase().equals(finalSplitComment[finalI].toLowerCase().replace("@", ""))) {
                                                            finalUsersList.add(user);
                                                        }

                                                    }

                                                    // The last callback to answer sends the comment
                                                    // with the users that all of them added.
                                                    if (--unanswered[0] == 0) {
                                                        try {
                                                            // The text is encoded again from tempString, because
                                                            // the input field has already been cleared.
                                                            commentPostReq[0] = AlraniaPostRequestFactory.getCommentPostRequest(getUser().getUserId(), post_id, URLEncoder.encode(tempString, "UTF-8"), getUser().getAuthKey(), getDeviceToken(), finalUsersList);
                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                        }
                                                        AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(commentPostReq[0], commentSuccess, commentError, CommentsFragment.this);
                                                        alraniaServiceManager.executePostAndCheckInternet();



                                                    }
                                                } else {
                                                    // A non-"1" answer that comes last still sends
                                                    // the comment, with the users collected so far.
                                                    if (--unanswered[0] == 0) {


                                                        try {
                                                            commentPostReq[0] = AlraniaPostRequestFactory.getCommentPostRequest(getUser().getUserId(), post_id, URLEncoder.encode(tempString, "UTF-8"), getUser().getAuthKey(), getDeviceToken(), finalUsersList);
                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                        }

                                                        AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(commentPostReq[0], commentSuccess, commentError, CommentsFragment.this);
                                                        alraniaServiceManager.executePostAndCheckInternet();

                                                    }
                                                }


                                            } catch (Exception e) {
                                                // An answer that cannot be read still counts as
                                                // answered. If it is the last one, the comment is
                                                // posted through postComment with the users gathered
                                                // so far.
                                                e.printStackTrace();
                                                if (--unanswered[0] == 0) {
                                                    postComment(tempString, finalUsersList, commentSuccess, commentError);
                                                }
                                            }


                                        }


                                    };
                                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e("YYY error", "" + error.getMessage());
                                            // A failed lookup counts as answered too, so one
                                            // failing name does not stop the comment from being
                                            // sent.
                                            if (--unanswered[0] == 0) {
                                                postComment(tempString, finalUsersList, commentSuccess, commentError);
                                            }

                                        }
                                    };
                                    // The lookups run independently and nothing orders them, which
                                    // is why the shared counter decides which callback posts.
                                    AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(fetchUsersRequest, successListener, errorListener, CommentsFragment.this);
                                    alraniaServiceManager.executePostAndCheckInternet();
                                }
                            }


                    } else {
                        try {
                            // Posts immediately with no tagged users.
                            commentPostReq[0] = AlraniaPostRequestFactory.getCommentPostRequest(getUser().getUserId(), post_id, URLEncoder.encode(tempString, "UTF-8"), getUser().getAuthKey(), getDeviceToken(), new ArrayList<AlraniaUser>());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(commentPostReq[0], commentSuccess, commentError, CommentsFragment.this);
                        alraniaServiceManager.executePostAndCheckInternet();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        commentSuggestions = (MultiAutoCompleteTextView) findViewById(R.id.commentAutoComplete);
        ArrayList<String> arrayList = new ArrayList<>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);
        commentSuggestions.setAdapter(adapter);
        commentSuggestions.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit that leaves an "@" before the cursor searches the text between that
                // "@" and the cursor. For "hi @an" with the cursor at the end, temp is "hi @an",
                // the "@" is at index 3, and "an" is searched.
                String str = s.toString();
                String strTobeSearched;
                // With no "@" anywhere, the suggestion list is closed. An "@" that appears only
                // after the cursor leaves the list as it is.
                if (str.lastIndexOf("@") != -1) {
                    String temp = str.substring(0, commentSuggestions.getSelectionStart());
                    int lastIndexOfTag = temp.lastIndexOf("@");
                    if (lastIndexOfTag != -1) {
                        strTobeSearched = temp.substring(lastIndexOfTag + 1, temp.length());
                        final String tobeSearched = strTobeSearched;

                        // A request is made on every qualifying change, and each successful answer
                        // rebuilds the suggestions from scratch.
                        HttpPost fetchUsersRequest = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), tobeSearched);
                        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Log.e("YYY response", " " + jsonObject.length() + " " + jsonObject);
                                try {
                                    if (jsonObject.get("response").equals("1")) {
                                        ArrayList<String> resultArr = new ArrayList<>();
                                        // The adapter is cleared only on a "1" answer, so any
                                        // other answer leaves the previous suggestions in place.
                                        adapter.clear();
                                        JSONArray arr = jsonObject.getJSONArray("data");
                                        for (int j = 0; j < arr.length(); j++) {
                                            String name = arr.getJSONObject(j).optString("user_name");
                                            // Only names equal to the typed text, ignoring case,
                                            // are offered, and they are URL-decoded first. Typing
                                            // "an" can offer "An" or "AN" but not "anna".
                                            if (name.toLowerCase().equals(tobeSearched.toLowerCase())){
                                                try {
                                                    name = URLDecoder.decode(name, "UTF-8");
                                                    resultArr.add(name);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                        adapter.addAll(resultArr);
                                        adapter.notifyDataSetChanged();
                                        // The filter runs on the typed text and the threshold is
                                        // set to one before the dropdown is shown.
                                        adapter.getFilter().filter(tobeSearched, null);
                                        commentSuggestions.setThreshold(1);
                                        commentSuggestions.showDropDown();
                                    }
                                } catch (Exception ex) {

                                    ex.printStackTrace();
                                }


                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("YYY error", "" + error.getMessage());

                            }
                        };
                        AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(fetchUsersRequest, successListener, errorListener, CommentsFragment.this);
                        alraniaServiceManager.executePostAndCheckInternet();

                    }
                } else {
                    commentSuggestions.dismissDropDown();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Makes the text after the nearest preceding "@" the token that a chosen suggestion
        // replaces.
        commentSuggestions.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence charSequence, int currentCursorPosition) {
                // Walks left from the cursor to the closest "@". In "hi @an" with the cursor at 6,
                // it stops at 4 and returns 4, so "an" is replaced. The walk does not stop at
                // spaces, so in "@bob hi" the token starts just after the "@". With no "@" to the
                // left, it returns the cursor, which is an empty token.
                int i = currentCursorPosition;
                while (i > 0 && charSequence.charAt(i - 1) != '@') {
                    i--;
                }
                if (i >= 1 && charSequence.charAt(i - 1) == '@')
                    return i;
                return currentCursorPosition;
            }

            @Override
            public int findTokenEnd(CharSequence charSequence, int currentCursorPosition) {
                // The token ends at the first space at or after the cursor, or at the end of the
                // text.
                int i = currentCursorPosition;
                int len = charSequence.length();
                while (i < len) {
                    if (charSequence.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }
                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence charSequence) {
                // Counts back over trailing spaces, then returns the text with one space added and
                // any spans copied. So "anna" becomes "anna ", and typing can continue after the
                // name.
                int i = charSequence.length();
                while (i > 0 && charSequence.charAt(i - 1) == ' ') {
                    i--;
                }
                if (i > 0 && charSequence.charAt(i - 1) == ' ') {
                    return charSequence;
                } else {
                    if (charSequence instanceof Spanned) {
                        SpannableString sp = new SpannableString(charSequence + " ");
                        TextUtils.copySpansFrom((Spanned) charSequence, 0, charSequence.length(),
                                Object.class, sp, 0);
                        return sp;
                    } else {
                        return charSequence + " ";
                    }
                }
            }
        });


        // Built from whichever list onCreate set up. A fetch started there later swaps in the
        // parsed list through inflate.
        commentsAdapter = new CommentsAdapter(comments, this);
        recyclerViewAdvice = (RecyclerView) findViewById(R.id.recyclerViewAdvice);
        recyclerViewAdvice.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdvice.setAdapter(commentsAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Set a listener whether a swipe down refresh is performed
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped by the success and error callbacks in getComments.
                getComments();
            }
        });

    }

    private void getComments() {
        // The list is created empty only when none exists yet. Until inflate() runs, the adapter
        // keeps showing the current list object.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // post_id must be a decimal integer string, or Integer.parseInt throws before any request
        // is made.
        final HttpPost commentsForPost = AlraniaPostRequestFactory.getCommentsForPostRequest(getUser().getUserId(), getUser().getAuthKey(), Integer.parseInt(post_id), getDeviceToken());
        final Response.Listener<JSONObject> commentsSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The spinner is stopped on every successful answer, before the response code
                    // is checked.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.getInt("response") == 1) {

                        Type commentType = new TypeToken<List<AlraniaComment>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // On a non-"1" response, comments keeps the list the adapter already shows.
                        comments = gson.fromJson(response.getString("data"), commentType);
                        inflate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        final Response.ErrorListener commentErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch only stops the spinner, and the list on screen stays as it was.
                mSwipeRefreshLayout.setRefreshing(false);

            }
        };
        AlraniaServiceManager commentManager = new AlraniaServiceManager(commentsForPost, commentsSuccessListener, commentErrorListener, this);
        commentManager.executePostAndCheckInternet();
    }

    /**
     * Points the RecyclerView at the current comments, creating the adapter only if none exists
     * yet.
     */
    private void inflate() {
        if (commentsAdapter == null) {
            commentsAdapter = new CommentsAdapter(comments, this);
            recyclerViewAdvice.setAdapter(commentsAdapter);
        } else {
            commentsAdapter.setList(comments);
        }
    }

    /**
     * Builds and sends the comment post, with the same listeners as the inline sends. The mention
     * lookups call it when the last answer is an exception or an error.
     */
    private void postComment(String text, ArrayList<AlraniaUser> users, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        HttpPost request = null;
        try {
            request = AlraniaPostRequestFactory.getCommentPostRequest(getUser().getUserId(), post_id, URLEncoder.encode(text, "UTF-8"), getUser().getAuthKey(), getDeviceToken(), users);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new AlraniaServiceManager(request, success, error, this).executePostAndCheckInternet();
    }

    @Override
    public void onViewClicked(View view, final int position) {
        // The row's menu button opens a popup whose entries depend on who owns the post and the
        // comment.
        if (view.getId() == R.id.extraReport) {
            PopupMenu pop = new PopupMenu(this, view);
            pop.inflate(R.menu.comment_menu);
            // The post's owner, identified by user_id, and the comment's author see delete instead
            // of report. Everyone else sees report but not delete. The reply entry is left as the
            // menu defines it.
            if (getUser().getUserId().equals(user_id) || getUser().getUserId().equals(comments.get(position).getUserId())){
                pop.getMenu().findItem(R.id.report).setVisible(false);
            }
            else {
                pop.getMenu().findItem(R.id.delete).setVisible(false);
            }
            pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.report:
                            // The report request carries post_id and the user's credentials, and
                            // no error listener is given. Only a "1" answer shows the server's
                            // message.
                            HttpPost reportPostRequest = AlraniaPostRequestFactory.getReportPostRequest(getUser().getUserId(), getUser().getAuthKey(), post_id, getDeviceToken());
                            Response.Listener<JSONObject> reportPostSuccessListener = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("response").equals("1")) {
                                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };


                            AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(reportPostRequest, reportPostSuccessListener, null, CommentsFragment.this);
                            alraniaServiceManager.executePostAndCheckInternet();

                            break;
                        case R.id.delete:
                            // Deletes using the id of the comment at the clicked position, in the
                            // list as it is when the menu item is chosen.
                            HttpPost deleteCommentRequest = AlraniaPostRequestFactory.getDeleteCommentRequest(getUser().getUserId(), getUser().getAuthKey(), comments.get(position).getId(), getDeviceToken());
                            Response.Listener<JSONObject> deleteSuccessListener = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("response").equals("1")) {
                                            // Marks the list as changed so that finish returns
                                            // RESULT_OK, then fetches the list again.
                                            isCommentAdded = true;
                                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                            getComments();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                            Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println(error);
                                }
                            };
                            AlraniaServiceManager deleteCommentManager = new AlraniaServiceManager(deleteCommentRequest, deleteSuccessListener, deleteErrorListener, CommentsFragment.this);
                            deleteCommentManager.executePostAndCheckInternet();
                            break;
                        case R.id.reply:
                            // Replaces any typed text with "@" followed by the name of the
                            // comment's author and a space.
                            commentSuggestions.setText("@" + comments.get(position).getUserName() + " ");
                            break;
                        default:
                            break;
                    }

                    return false;
                }
            });
            pop.show();
        } else if (view.getId() == R.id.userimage || view.getId() == R.id.username) {
            // Logs an analytics event before the profile opens.
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Clicks")
                    .setAction("Click")
                    .setLabel("Go to user detail from comments")
                    .build());

            AlraniaUser alraniaUser = new AlraniaUser();
            alraniaUser.setUserId(comments.get(position).getUserId());
            alraniaUser.setUserName(comments.get(position).getUserName());
            alraniaUser.setUserImage(comments.get(position).getUserImage());
            try {
                // The header shows the URL-decoded name, or the raw name if decoding fails.
                title.setText(URLDecoder.decode(alraniaUser.getUserName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                title.setText(alraniaUser.getUserName());
            }
            ProfileFragment anotherProfileFragment = ProfileFragment.getInstance(alraniaUser);
            // The profile replaces the content of main_content and is added to the back stack.
            // commitAllowingStateLoss lets the transaction run even after the activity's state has
            // been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, anotherProfileFragment, anotherProfileFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(anotherProfileFragment.getTAG()).commitAllowingStateLoss();
        }

    }

    @Override
    public void onSpanClicked(final int position, final String tag, boolean isPost) {

        // A tapped "@" tag is resolved to a user by a lookup before its profile opens. Only a
        // successful answer opens the profile, and a failed request only logs.
        final AlraniaUser alraniaUser = new AlraniaUser();

        // One-element arrays let the callback store the matched id and image. They stay empty when
        // nothing matches.
        final String []userId = {""};
        final String []userImage = {""};

        HttpPost fetchUsersRequest = AlraniaPostRequestFactory.getFetchUsersRequest(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), tag.replace("@", "").trim());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.e("YYY response", " " + jsonObject.length() + " " + jsonObject);
                try {
                    JSONArray jSONArray = jsonObject.getJSONArray("data");
                    Log.e("YYY data", " " + jSONArray.length() + " " + jSONArray);
                    for (int i1 = 0; i1 < jSONArray.length(); i1++) {
                        JSONObject jsonObject1 = jSONArray.getJSONObject(i1);
                        String name = jsonObject1.optString("user_name");
                        // The returned name is compared with the URL-encoded tag, ignoring case,
                        // so "@José" matches "Jos%C3%A9". When several rows match, the last one
                        // wins.
                        if (name.equalsIgnoreCase(URLEncoder.encode(tag.replace("@", "").trim(), "UTF-8"))) {
                            userId[0] = jsonObject1.optString("id");
                            userImage[0] = jsonObject1.optString("user_image");
                        }
                        Log.e("JROW " + i1, name.toLowerCase() + "  " + userId[0].toLowerCase() + "  " + userImage[0].toLowerCase() + "  " + tag.replace("@", "").trim());

                    }

                } catch (Exception e) {
                    Log.e("Exception ", "" + e.getMessage());
                }
                // The profile opens even when no row matched or parsing failed, using an empty id
                // and image and the tag as the name.
                alraniaUser.setUserId(userId[0]);
                alraniaUser.setUserName(tag.replace("@", "").trim());
                alraniaUser.setUserImage(userImage[0]);
                // The follow button flag is set to "1" on this path but not when a row's name or
                // image is clicked.
                alraniaUser.setShowFollowBtn("1");
                try {
                    title.setText(URLDecoder.decode(alraniaUser.getUserName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    title.setText(alraniaUser.getUserName());
                }
                ProfileFragment anotherProfileFragment = ProfileFragment.getInstance(alraniaUser);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, anotherProfileFragment, anotherProfileFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(anotherProfileFragment.getTAG()).commitAllowingStateLoss();

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("YYY error", "" + error.getMessage());

            }
        };
        AlraniaServiceManager alraniaService2 = new AlraniaServiceManager(fetchUsersRequest, successListener, errorListener, CommentsFragment.this);
        alraniaService2.executePostAndCheckInternet();

    }

    @Override
    public void updateTitle(String text) {
        // Through PostDetailsTitle, replaces the header text, which both profile-opening paths set
        // to the user's decoded name.
        title.setText(text);
    }
}
