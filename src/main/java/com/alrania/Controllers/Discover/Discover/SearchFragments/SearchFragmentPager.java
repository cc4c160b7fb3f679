/*
 * Hosts a four-page tabbed search screen where one SearchView drives whichever SearchFragment page
 * is selected. The four fragments are built once and handed to a FragmentPagerAdapter that serves
 * them by index, and TabLayout takes its tab titles from that adapter. Selecting a page updates
 * the shared tag and query hint, then pushes the last query to the new page. Typing or submitting
 * stores the query and pushes it to the current page. The fields pos, mTag and mQuery are the
 * state shared by both listener sets, and setListeners must run after searchEditText, adapter and
 * fragments are assigned.
 */
package com.alrania.Controllers.Discover.Discover.SearchFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.alrania.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentPager extends Fragment {

    private TabLayout tabs;
    private ViewPager pager;
    /**
     * The adapter serves this same list, so index i here and adapter.getItem(i) are the same
     * fragment instance; its size bounds the loops in the query listener.
     */
    List<SearchFragment> fragments;
    private MyPageAdapter adapter;
    private SearchView searchEditText;
    /**
     * Index of the selected page; it starts at 0 to match the first tab until onPageSelected
     * fires.
     */
    private int pos;
    private int previousPage = 0;
    /**
     * Last query text; it is null until the user types, so a page selected before any input
     * receives a null query.
     */
    private String mQuery;
    private View view;
    /**
     * Search category sent with each query; its initial value matches page 0, and onPageSelected
     * keeps it in step with pos.
     */
    private String mTag = "Users";

    /**
     * Builds four fresh fragment instances, one per tab; the count must agree with getCount, which
     * is fixed at 4.
     */
    private List<SearchFragment> getFragments() {
        List<SearchFragment> results = new ArrayList<SearchFragment>();
        results.add(new SearchFragment());
        results.add(new SearchFragment());
        results.add(new SearchFragment());
        results.add(new SearchFragment());

        return results;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout
        view = inflater.inflate(R.layout.newsearch_layout, container, false);
        searchEditText = view.findViewById(R.id.search);
        searchEditText.setQueryHint(getString(R.string.search_alrania_users));
        pager = view.findViewById(R.id.pager);
        fragments = getFragments();
        adapter = new MyPageAdapter(getChildFragmentManager(), fragments);

        pager.setAdapter(adapter);
        // A limit of 4 exceeds the three neighbours a four-page pager can have, so every page
        // stays alive and keeps its state while the user switches tabs.
        pager.setOffscreenPageLimit(4);
        pager.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Log.e("EVENT", event.getAction() + "");
                return false;//return false so that it works normally
            }
        });
        tabs = view.findViewById(R.id.tabs);
        // Tabs are created from the adapter's count and getPageTitle, so the pager must already
        // have its adapter at this point.
        tabs.setupWithViewPager(pager);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                previousPage = position;
                pos = position;
                // Example: choosing the third tab gives position 2, so mTag becomes "Tags" and the
                // hint switches to the tags string before the query is pushed.
                if (position == 0) {
                    mTag = "Users";
                    searchEditText.setQueryHint(getString(R.string.search_alrania_users));
                } else if (position == 1) {
                    mTag = "Stylist";
                    searchEditText.setQueryHint(getString(R.string.search_stylist));
                } else if (position == 2) {
                    mTag = "Tags";
                    searchEditText.setQueryHint(getString(R.string.search_tags));
                } else if (position == 3) {
                    searchEditText.setQueryHint(getString(R.string.search_categoriess));
                    mTag = "Category";
                }

                ((SearchFragment) adapter.getItem(position)).setNewQuery(mTag, mQuery);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after searchEditText, adapter and fragments are set, because the listeners read all
        // three.
        setListeners();
        ImageView goBack = view.findViewById(R.id.back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen off the activity's back stack, then hides the soft keyboard
                // only when some view still holds focus, since that view's window token is needed.
                getActivity().getSupportFragmentManager().popBackStack();
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        return view;
    }

    private void setListeners() {

        // Both callbacks do the same work: store the text, send it with the current tag to the
        // page at pos, then call cleanup on that same page once for each other page index.
        searchEditText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                mQuery = newText;
                ((SearchFragment) adapter.getItem(pos)).setNewQuery(mTag, mQuery);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i != pos) {
                        ((SearchFragment) ((SearchFragment) adapter.getItem(pos))).cleanup(searchEditText.getQuery().toString(), i);
                    }
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQuery = newText;
                ((SearchFragment) adapter.getItem(pos)).setNewQuery(mTag, mQuery);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i != pos) {
                        ((SearchFragment) ((SearchFragment) adapter.getItem(pos))).cleanup(searchEditText.getQuery().toString(), i);
                    }
                }
                return false;
            }
        });
    }


    private class MyPageAdapter extends FragmentPagerAdapter {


        private List<SearchFragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<SearchFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * FragmentPagerAdapter uses this id to tag and find each page fragment, so ids must stay
         * unique and stable per position; positions 0 to 3 map to 10 to 13, and any other position
         * falls back to its own index.
         */
        @Override
        public long getItemId(int position) {
            switch (position) {
                case 0:
                    return 10;
                case 1:
                    return 11;
                case 2:
                    return 12;
                case 3:
                    return 13;
            }
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Users";
                case 1:
                    return "Stylist";
                case 2:
                    return "Tags";
                case 3:
                    return "Category";
                default:
                    return "Users";
            }
        }
    }
}
