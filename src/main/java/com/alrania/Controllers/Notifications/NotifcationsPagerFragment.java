/*
 * Shows the notification tabs: it inflates a layout holding a ViewPager and a TabLayout, backs the
 * pager with a NotificationsPager, and links the tabs to the pager so each tab's title comes from
 * the adapter's getPageTitle.
 */
package com.alrania.Controllers.Notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.R;

public class NotifcationsPagerFragment extends BaseFragment {
    private ViewPager viewPager;
    private NotificationsPager notificationsPager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.pager_fragment, container, false);
        viewPager = ret.findViewById(R.id.pager);
        // The child fragment manager ties the three list fragments to this fragment's lifecycle
        // instead of the activity's.
        notificationsPager = new NotificationsPager(getChildFragmentManager());
        viewPager.setAdapter(notificationsPager);
        tabLayout = ret.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        return ret;
    }
}
