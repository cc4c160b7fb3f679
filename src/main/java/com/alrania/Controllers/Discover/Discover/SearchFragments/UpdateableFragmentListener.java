/*
 * Callback for passing a search tag and query text to a page.
 */
package com.alrania.Controllers.Discover.Discover.SearchFragments;

public interface UpdateableFragmentListener {
    public void update(String tag, String mQuery);
}
