/*
 * Binds one category's posts to image thumbnails. Each holder's click reports the fixed
 * categoryPosition together with the tapped post's current adapter position to the
 * CategoriesClickListener, so the outer list can tell which category and post were hit.
 */
package com.alrania.Controllers.Discover.Discover.Categories;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.AlraniaModel.CategoryPosts;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.ArrayList;

/**
 * One category's post thumbnails. A tap reports the category row and the post index.
 */
public class CategoryInnerRecyclerAdapter extends RecyclerView.Adapter<CategoryInnerRecyclerAdapter.ViewHolder> {

    private ArrayList<CategoryPosts> posts;
    private CategoriesClickListener listener;
    /**
     * Index of this category in the outer list, fixed for the adapter's life.
     */
    private int categoryPosition;
    private Context context;

    public CategoryInnerRecyclerAdapter(ArrayList<CategoryPosts> posts, CategoriesClickListener listener, int categoryPosition) {
        this.posts = posts;
        this.listener = listener;
        this.categoryPosition = categoryPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is taken from the parent here because onBindViewHolder, which uses it, always
        // runs after a holder has been created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RESOURCE caches the decoded image on disk, dontAnimate skips the fade on recycled cells,
        // and ic_alrania_error shows when the load fails.
        GlideApp.with(context)
                .load(posts.get(position).getPostFileName())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .error(R.drawable.ic_alrania_error)
                .into(holder.imagePost);
    }

    @Override
    public int getItemCount() {
        // A null list shows no thumbnails rather than throwing.
        return posts != null ? posts.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePost;

        public ViewHolder(View itemView) {
            super(itemView);
            imagePost = (ImageView) itemView.findViewById(R.id.postimage);
            imagePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at tap time, so it follows inserts and
                        // removals; it is NO_POSITION (-1) when the holder has no position.
                        listener.onViewClicked(v, categoryPosition, getAdapterPosition());
                    }
                }
            });
        }
    }
}
