/*
 * Shows a vertical list of categories where each row holds the category name, a "view all" text
 * and a nested horizontally scrolling list of that category's posts. The outer adapter builds each
 * row and gives the inner list a new CategoryInnerRecyclerAdapter with the same click listener and
 * the row position. Clicks on "view all" go to the shared CategoriesClickListener with the row's
 * position.
 */
package com.alrania.Controllers.Discover.Discover.Categories;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaModel.AlraniaCategory;
import com.alrania.R;

import java.util.ArrayList;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.AlraniaViewHolder> {
    private ArrayList<AlraniaCategory> mListItems;
    private Context context;
    private CategoriesClickListener listener;

    public CategoryRecyclerAdapter(ArrayList<AlraniaCategory> listItems, CategoriesClickListener listener) {
        mListItems = listItems;
        this.listener=listener;
    }

    @Override
    public AlraniaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card_view, parent, false);
        // Kept so onBindViewHolder can build layout managers; RecyclerView always creates a holder
        // before binding one.
        context = parent.getContext();
        return new AlraniaViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(AlraniaViewHolder holder, int position) {

        holder.tvCategoryName.setText(mListItems.get(position).getCategoryName());

        // One span with horizontal orientation puts the inner items in a single scrolling row. A
        // new manager and adapter are set on every bind, so a recycled row drops the previous
        // category's posts.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        holder.categoryRecycler.setLayoutManager(gridLayoutManager);
        CategoryInnerRecyclerAdapter categoryInnerRecyclerAdapter = new CategoryInnerRecyclerAdapter(mListItems.get(position).getCategoryPostArrayList(),listener,position);
        holder.categoryRecycler.setAdapter(categoryInnerRecyclerAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setListItems supplies
        // data.
        if (mListItems == null)
            return 0;
        else
            return mListItems.size();
    }

    public void setListItems(ArrayList<AlraniaCategory> listItems) {
        mListItems = listItems;
        // Rebinds every visible row, since no difference between the old and new lists is
        // computed.
        notifyDataSetChanged();
    }

    public class AlraniaViewHolder extends RecyclerView.ViewHolder {


        private TextView tvCategoryName, tvViewAll;

        private RecyclerView categoryRecycler;


        public AlraniaViewHolder(View itemView, final CategoriesClickListener listener) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvViewAll = itemView.findViewById(R.id.tvViewAll);
            tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it follows later moves; it can be
                        // RecyclerView.NO_POSITION while a row is pending layout.
                        listener.onViewClicked(v, getAdapterPosition());
                    }

                }
            });
            categoryRecycler = itemView.findViewById(R.id.categoryRecycler);
        }



    }
}
