/*
 * Shows each tag of a post as a row reading product type then brand, with a remove control.
 * setListItems shares the caller's list, and a remove deletes from that list, refreshes the rows,
 * then sends a message with what 0 to the callback given at construction.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrania.R;

import java.util.ArrayList;

/**
 * Lists the tags placed on a picture, one row each with a remove control. The list is the
 * caller's own, so a removal changes it too; the callback then hears of it.
 */
public class TagItemAdapter extends BaseAdapter {

    public ArrayList<AlraniaTagForPost> listItems = new ArrayList<>();
    private final Context context;
    private final Handler handler;

    public TagItemAdapter(Context context, Handler.Callback callback) {
        this.context = context;
        // Handler(Callback) binds to the constructing thread's Looper, so the adapter must be
        // built on a thread that has one.
        this.handler = new Handler(callback);
    }

    public void setListItems(ArrayList<AlraniaTagForPost> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_tag_item, parent, false);
        }
        AlraniaTagForPost tag = listItems.get(position);
        ((TextView) convertView.findViewById(R.id.tagItemText))
                .setText(tag.getProduct_type_name() + " " + tag.getBrand_name());
        // A new listener is set on every bind, so a recycled row removes the position it now
        // shows; removing row 1 of 3 leaves 2 rows, and the old index 2 moves to 1.
        convertView.findViewById(R.id.tagItemRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItems.remove(position);
                notifyDataSetChanged();
                // The callback runs later, from the Handler's queue, after the list and rows are
                // updated.
                handler.sendEmptyMessage(0);
            }
        });
        return convertView;
    }
}
