/*
 * Callbacks for taps on chat answer rows. HorizontalChatAdapter calls the four-argument
 * onViewClicked for text rows and onImageViewClicked for image rows.
 */
package com.alrania.MainController.PersonalDetailsChat;

import android.view.View;

public interface RecyclerViewClickListener {
    public void onViewClicked(View v, String name, String header, boolean isHeader);

    public void onViewClicked(View v, String name);

    public void onCheckBoxClicked();

    public void onImageViewClicked(View v, String name, String name1, String header, boolean isHeader, boolean single);

}
