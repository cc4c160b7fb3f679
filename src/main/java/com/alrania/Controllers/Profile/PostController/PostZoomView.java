/*
 * Shows one post's image full-screen in a zoomable TouchImageView. The post comes in as the
 * Serializable intent extra "post". If that extra is missing, the activity finishes before any
 * image is loaded.
 */
package com.alrania.Controllers.Profile.PostController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.TouchImageView;

public class PostZoomView extends Base {
     private TouchImageView touchImageView;
     private AlraniaPost post;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_zoom);
        touchImageView = findViewById(R.id.imgvw_zoom);

        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("post") != null) {
            post = (AlraniaPost) getIntent().getExtras().getSerializable("post");
            Log.v("post", post + "");
        }else{
            // finish() does not stop onCreate, so the return is needed to keep the code below from
            // reading a null post.
            finish();
            return;
        }


        // The image URL is the base path joined directly to the file name. On a load failure,
        // ic_alrania_error is shown.
        GlideApp.with(this).load(post.getImage_base_path()+post.getPostFileName()).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().fitCenter()
                .error(R.drawable.ic_alrania_error).into(touchImageView);
    }
}
