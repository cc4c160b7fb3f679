package com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController;

import android.os.Bundle;

import com.alrania.Controllers.Profile.PostController.ShareIntentActivity;

import java.net.URLDecoder;

/**
 * Shares a newly posted picture to the network in "sharePostOn". The work is ShareIntentActivity's;
 * this only hands it the posting screen's extras under the names it reads.
 */
public class UploadActivity extends ShareIntentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Bundle share = new Bundle(extras);
            share.putString("socialNetwork", extras.getString("sharePostOn"));
            share.putString("userId", extras.getString("user_id"));
            share.putString("authKey", extras.getString("user_auth_key"));
            share.putString("title", extras.getString("cate_list"));
            share.putString("city", extras.getString("postLocation"));
            try {
                // the caption comes URL-encoded, as it was sent to the server
                share.putString("EXTRA_TEXT", URLDecoder.decode(extras.getString("post_desc"), "UTF-8"));
            } catch (Exception e) {
                share.putString("EXTRA_TEXT", extras.getString("post_desc"));
            }
            getIntent().replaceExtras(share);
        }
        super.onCreate(savedInstanceState);
    }
}
