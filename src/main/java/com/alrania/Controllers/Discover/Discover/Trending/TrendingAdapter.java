/*
 * Shows a grid of post images, first drawing a low-resolution version as a thumbnail and replacing
 * it with the full image when that arrives. The flag given to the constructor picks one of two
 * item layouts and is also passed as "1" or "0" with every click, so the listener can tell the two
 * uses apart. Image URLs are each post's file name prefixed with a base path, and setList swaps
 * the posts and both base paths together.
 */
package com.alrania.Controllers.Discover.Discover.Trending;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.Discover.Discover.List.PostsController.RecyclerViewClickListener;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.GlideApp;
import com.alrania.GlideRequest;
import com.alrania.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder> {

    private RecyclerViewClickListener listener;
    private ArrayList<AlraniaPost> list;
    /**
     * Set in onCreateViewHolder from the parent view; RecyclerView creates a holder before binding
     * it, so onBindViewHolder finds it set.
     */
    private Context context;
    private boolean flag;
    private String imgUrl;
    private String lowimagePath;

    public TrendingAdapter(ArrayList<AlraniaPost> list, RecyclerViewClickListener listener, boolean flag, String imgUrl, String lowimagePath) {
        this.listener = listener;
        this.list = list;
        this.flag = flag;
        this.imgUrl = imgUrl;
        this.lowimagePath = lowimagePath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = null;
        if (flag) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_grid, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_grid_item, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both URLs are plain string concatenation: with lowimagePath "low/", imgUrl "full/" and
        // file name "a.jpg", the thumbnail loads "low/a.jpg" and the main request loads
        // "full/a.jpg".
        GlideRequest requestBuilder = GlideApp.with(context).load(lowimagePath + list.get(position).getPostFileName());
        // skipMemoryCache keeps these bitmaps out of Glide's memory cache while RESOURCE still
        // caches them on disk, and the error drawable appears when the main load fails.
        GlideApp.with(context)
                .load(imgUrl +
                        list.get(position).getPostFileName())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .thumbnail(requestBuilder)
                .dontAnimate()
                .skipMemoryCache(true)
                .apply(bitmapTransform(new RoundedCornersTransformation(8, 0)))
                .error(R.drawable.ic_alrania_error)
                .into(holder.imagePost);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public ArrayList<AlraniaPost> getList() {
        return list;
    }

    /**
     * Changing the list and both base paths in one call before notifyDataSetChanged means every
     * rebound row builds its URLs from matching values.
     */
    public void setList(ArrayList<AlraniaPost> list, String imgUrl, String lowimagePath) {
        this.list = list;
        this.imgUrl = imgUrl;
        this.lowimagePath = lowimagePath;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePost;

        public ViewHolder(View itemView, final RecyclerViewClickListener listener) {
            super(itemView);
            imagePost = (ImageView) itemView.findViewById(R.id.postimage);
            imagePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClicked(v, getAdapterPosition(), flag ? "1" : "0");
                    }
                }
            });
        }
    }
}
