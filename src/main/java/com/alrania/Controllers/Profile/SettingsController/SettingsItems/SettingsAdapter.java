/*
 * Binds SettingsModel rows to setting_row_item views, showing only each row's title, and passes
 * taps on to a RecyclerViewClickListener.
 */
package com.alrania.Controllers.Profile.SettingsController.SettingsItems;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.R;

import java.util.ArrayList;

/**
 * Settings rows. A tap reports the row's own number, not its position, because the shop rows 0 to
 * 3 are left out for some users. The adapter position follows as the third argument.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsHolder> {

    private ArrayList<SettingsModel> list;
    private RecyclerViewClickListener listener;

    public SettingsAdapter(ArrayList<SettingsModel> list, RecyclerViewClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public SettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingsHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    public class SettingsHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public SettingsHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textViewItemName);
            // The click listener is attached once per holder and reads the position only at tap
            // time, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION (-1) while a row is being removed or
                    // not yet laid out; skipping that case keeps list.get from failing.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // For example, a row built with number 5 that sits at position 1 reports
                        // (v, 5, 1).
                        listener.onViewClicked(v, list.get(position).getNumber(), position);
                    }
                }
            });
        }
    }
}
