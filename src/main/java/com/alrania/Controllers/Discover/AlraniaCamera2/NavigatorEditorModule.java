package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.support.v4.app.FragmentManager;

import com.alrania.Controllers.Discover.AlraniaCamera2.Tags.TagsFragment;

/**
 * module navigator by opening a specific screen from public void goTo(Boolean checkFlag)
 */
public class NavigatorEditorModule {
    private FragmentManager fragmentManager;

    public NavigatorEditorModule(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * call this to open a screen
     *
     * @param checkFlag true opens the lookbook tags screen, false opens the tags screen.
     */
    public void goTo(Boolean checkFlag) {
        // checkFlag is unboxed here, so null throws NullPointerException. Either screen is added
        // over the content and pushed on the back stack under its TAG, so back pops it.
        if (checkFlag) {
            LookbookTags fragment = new LookbookTags();
            fragmentManager.beginTransaction().add(android.R.id.content, fragment)
                    .addToBackStack(fragment.getTAG()).commit();
        } else {

            TagsFragment fragment = new TagsFragment();
            fragmentManager.beginTransaction().add(android.R.id.content, fragment)
                    .addToBackStack(fragment.getTAG()).commit();
        }
    }
}
