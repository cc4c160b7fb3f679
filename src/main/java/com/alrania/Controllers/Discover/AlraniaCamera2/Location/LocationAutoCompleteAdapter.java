/*
 * Lists place suggestions in a drop-down; the rows are a copy of the given list, and the filter
 * never narrows them.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.Location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Drop-down of place suggestions. The service has already matched them to the typed text, so the
 * filter keeps every one of them.
 */
public class LocationAutoCompleteAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> allItems;

    public LocationAutoCompleteAdapter(Context context, int resource, ArrayList<String> places) {
        // A null list becomes empty; otherwise the rows are a copy, so later edits to the caller's
        // list don't change the rows.
        super(context, resource, places == null ? new ArrayList<String>() : new ArrayList<>(places));
        // allItems keeps the caller's own list, which getAllItems shares and every filter run
        // returns.
        allItems = places == null ? new ArrayList<String>() : places;
    }

    public ArrayList<String> getAllItems() {
        return allItems;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Every constraint, empty or not, yields all items; for example, typing "par" with
                // 5 suggestions reports count 5.
                results.values = allItems;
                results.count = allItems.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
