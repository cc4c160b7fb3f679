/*
 * Supplies the three notification tabs: for each page it builds a new NotificationsListFragment
 * whose argument picks its kind, and gives the matching tab title. Page 0 is comments (value 1),
 * page 1 is likes (value 0) and page 2 is follows (value 2), so page order differs from the
 * LIST_VALUES numbers.
 */
package com.alrania.Controllers.Notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class NotificationsPager extends FragmentPagerAdapter {
    /**
     * Must equal NotificationsListFragment.LIST_KEY, the key the list fragment reads its kind
     * from.
     */
    public final String LIST_KEY = "alrania_notification_list_key";

    public NotificationsPager(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new NotificationsListFragment();
        Bundle bundle = new Bundle();
        // A position above 2 would get an empty bundle, which getInt reads as 0, likes; getCount
        // keeps positions within 0 to 2.
        if (position == 0)
            bundle.putInt(LIST_KEY, NotificationsListFragment.LIST_VALUES.COMMENTS.getValue());
        else if (position == 1)
            bundle.putInt(LIST_KEY, NotificationsListFragment.LIST_VALUES.LIKES.getValue());
        else if (position == 2)
            bundle.putInt(LIST_KEY, NotificationsListFragment.LIST_VALUES.FOLLOWS.getValue());

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the three branches in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return "Comments";
        else if (position == 1)
            return "Likes";
        else if (position == 2)
            return "Follows";
        else return null;
    }
}
