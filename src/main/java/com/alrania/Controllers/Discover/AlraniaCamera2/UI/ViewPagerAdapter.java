/*
 * Supplies the two pages of a tabbed pager, gallery picking and photo capture, with tab labels
 * taken from the titles array.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.UI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrania.Controllers.Discover.AlraniaCamera2.CapturePhotoFragment;
import com.alrania.Controllers.Discover.AlraniaCamera2.GalleryPickerFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from the titles, so the array's length and order must match the
        // positions handled in getItem.
        return mTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 builds the gallery picker page and position 1 the photo capture page.
        switch (position) {
            case 0:
                return GalleryPickerFragment.newInstance();
            case 1:
                return CapturePhotoFragment.newInstance();

        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
