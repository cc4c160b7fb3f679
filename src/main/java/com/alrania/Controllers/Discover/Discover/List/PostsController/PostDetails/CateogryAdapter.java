/*
 * Shows category names as single text rows and reports a tap on a name to the listener with that
 * row's position. The list may be null or swapped wholesale through updateList.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaModel.Cateogries;
import com.alrania.R;

import java.util.List;

public class CateogryAdapter extends RecyclerView.Adapter<CateogryAdapter.CategoryViewHolder> {

    private List<Cateogries> list;
    private RecyclerViewClickListener listener;

    public CateogryAdapter(List<Cateogries> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_textview,
                parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Any exception while reading a row's name, such as one from a null entry, is only logged,
        // and the recycled view keeps whatever text it last held.
        try {
            holder.category.setText((list.get(position).getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    /**
     * this method replaces the adapter list with a new one and refreshes the view.
     *
     * @param list new list.
     */
    public void updateList(List<Cateogries> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it matches the row's current
                    // place after updates.
                    if (listener != null)
                        listener.onViewClicked(view, getAdapterPosition());
                }
            });
        }
    }

}
