package com.alrania.Controllers.Discover.Discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.Controllers.Discover.AlraniaCamera2.PicturePickerActivity;
import com.alrania.Controllers.Discover.Discover.List.ListClass;
import com.alrania.Controllers.Discover.Discover.Trending.TrendingScreenFragment;
import com.alrania.R;

/**
 * Discover tab: the following feed and the trending screen under tabs, and the start of a new
 * post or lookbook post for a signed-in user.
 */
public class DiscoverFragment extends BaseFragment {

    /**
     * PicturePickerActivity ends with 7 after a post and 10 after a lookbook post.
     */
    private static final int NEW_POST_REQUEST = 11;
    private static final int POST_SHARED = 7;
    private static final int LOOKBOOK_POST_SHARED = 10;

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.discover_fragment, container, false);
        viewPager = ret.findViewById(R.id.pager);
        viewPager.setAdapter(new DiscoverPager(getChildFragmentManager()));
        TabLayout tabLayout = ret.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // A user id of "-1" is the signed-out user, who can't post.
        if (getUser() == null || getUser().getUserId().equals("-1")) {
            ret.findViewById(R.id.newPostBar).setVisibility(View.GONE);
        }
        ret.findViewById(R.id.newPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicturePicker(false);
            }
        });
        ret.findViewById(R.id.newLookbookPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicturePicker(true);
            }
        });
        return ret;
    }

    /**
     * checkFlag false shares a post, true a lookbook post.
     */
    private void startPicturePicker(boolean checkFlag) {
        Intent intent = new Intent(getActivity(), PicturePickerActivity.class);
        intent.putExtra("checkFlag", checkFlag);
        startActivityForResult(intent, NEW_POST_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_POST_REQUEST && (resultCode == POST_SHARED || resultCode == LOOKBOOK_POST_SHARED)) {
            // The feed page reloads page 1 in its onResume, which follows this callback; showing
            // it is all that is left to do here.
            viewPager.setCurrentItem(0);
        }
    }

    private class DiscoverPager extends FragmentPagerAdapter {

        DiscoverPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new ListClass();
            return new TrendingScreenFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.discover_following_tab : R.string.discover_trending_tab);
        }
    }
}
