/*
 * Shows a horizontal row of photo thumbnails, loading each one with Glide from imgPath joined with
 * a list entry, with a placeholder until the image arrives. setData swaps in a new list and
 * redraws, and a null list shows no rows.
 */
package com.alrania.MainController.PersonalDetailsChat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.GlideApp;
import com.alrania.R;

import java.util.List;

public class HoriozntalPhotosAdapter extends RecyclerView.Adapter<HoriozntalPhotosAdapter.ItemViewHolder> {

    private List<String> photoViews;
    private String imgPath;
    private Context context;

    public HoriozntalPhotosAdapter(List<String> photoViews, String imgPath, Context context) {
        this.photoViews = photoViews;
        this.imgPath = imgPath;
        this.context = context;
    }

    /**
     * The check compares list identity, not contents, so passing the same list object again after
     * changing it does not trigger a redraw.
     */
    public void setData(List<String> photoViews) {
        if (this.photoViews != photoViews) {
            this.photoViews = photoViews;
            notifyDataSetChanged();
        }
    }

    @Override
    public HoriozntalPhotosAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_imageview, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The address is plain string concatenation: imgPath "photos/" and entry "a.jpg" load
        // "photos/a.jpg".
        GlideApp.with(context)
                .load(imgPath + photoViews.get(position))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.placeholder)
                .into(holder.imageViewPreview);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (photoViews == null) ? 0 : photoViews.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageViewPreview;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageViewPreview = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
