/*
 * Fragment that lets the user pick lookbook categories, restoring any earlier choice from the
 * Session singleton and writing the final choice back to it. onCreateView builds the picker items
 * through setItems, which marks items whose id is already in SelectedCategory, then shows the
 * picker and wires the click, back and save handlers. Each picker click toggles one id in
 * SelectedCategory, and the save button is shown only while at most one category is selected.
 * clickProcessed joins the chosen names, stores them in Session and in LookbookTags.addCats, then
 * removes the fragment. getCategories can instead load the list from a Session cache or from the
 * server.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anton46.collectionitempicker.CollectionPicker;
import com.anton46.collectionitempicker.Item;
import com.anton46.collectionitempicker.OnItemClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesLookBook extends BaseFragment {

    /**
     * Picker positions index into this list, so the click handler relies on it holding the same
     * items, in the same order, that were passed to setItems on the picker.
     */
    private List<Item> categoryList;
    private CollectionPicker collectionItemPicker;
    /**
     * Maps category id to display name for every currently chosen category.
     */
    private HashMap<String, String> SelectedCategory;
    private Session mSession = Session.getInstance();
    private ProgressBar progressBar;

    public CategoriesLookBook() {
        categoryList = new ArrayList<>();
        SelectedCategory = new HashMap<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category, container, false);
        collectionItemPicker = (CollectionPicker) v.findViewById(R.id.collection_item_picker);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // The restored selection must be in place before setItems runs, because setItems marks
        // items as selected by looking up their ids in this map.
        if (mSession.getSelectedCateogries() != null) {
            SelectedCategory = mSession.getSelectedCateogries();
        } else {
            SelectedCategory = new HashMap<>();
        }

        // setItems appends to categoryList rather than replacing it, so calling it again without
        // clearing the list would duplicate entries.
        setItems();
        collectionItemPicker.setItems(categoryList);
        showRecyclerView();
        final ImageView back = (ImageView) v.findViewById(R.id.back);
        final TextView save = (TextView) v.findViewById(R.id.save);
        // only a single category may be saved; hide the save button otherwise
        collectionItemPicker.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                try {
                    // Clicking toggles the id: for example, with {"1"} selected, clicking id "2"
                    // makes the size 2, which shows a toast and hides save; clicking "2" again
                    // removes it, the size drops to 1 and save reappears.
                    if (!SelectedCategory.containsKey(categoryList.get(position).id)) {
                        SelectedCategory.put(categoryList.get(position).id, categoryList.get(position).text);

                        if (SelectedCategory.size() > 1) {
                            Toast.makeText(getContext(), R.string.select_one_category, Toast.LENGTH_LONG).show();
                            save.setVisibility(View.GONE);
                        } else {
                            save.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SelectedCategory.remove(categoryList.get(position).id);
                        if (SelectedCategory.size() > 1) {
                            save.setVisibility(View.GONE);
                        } else {
                            save.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(CategoriesLookBook.this).commit();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProcessed();
            }
        });
        // The prompt appears each time the view is created.
        Toast.makeText(getContext(), R.string.please_select_one_category, Toast.LENGTH_LONG).show();
        return v;
    }

    /**
     * Uses the Session's cached list when there is one; otherwise it requests the list from the
     * server and falls back to the built-in list from setItems on a non-"1" response or a parse
     * failure. Network errors go to handleError and leave the picker unchanged.
     */
    private void getCategories() {
        if(mSession.getCategoriesList() != null)
        {
            categoryList = mSession.getCategoriesList();
            showRecyclerView();
            collectionItemPicker.setItems(categoryList);
        }
        else
        {
            // A fresh list keeps server items from being appended to earlier entries.
            categoryList = new ArrayList<>();
            makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getLookbookCategories(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.getString("response").equals("1")) {
                            System.out.println(response);
                            showProgressBar();
                            JSONArray Jsonarray = response.getJSONArray("data");

                            for (int i = 0; i < Jsonarray.length(); i++) {
                                // optString keeps a missing key from throwing, so a malformed
                                // entry still produces an item.
                                Item item = new Item(Jsonarray.getJSONObject(i).optString("id"), Jsonarray.getJSONObject(i).optString("name"));
                                categoryList.add(item);
                            }
                            showRecyclerView();
                            collectionItemPicker.setItems(categoryList);
                            // The server list is cached so later calls skip the request; unlike
                            // setItems, these items are not pre-marked as selected.
                            mSession.setCategoriesList(categoryList);
                        }
                        else
                        {
                            showProgressBar();
                            setItems();
                            showRecyclerView();
                            collectionItemPicker.setItems(categoryList);
                        }
                    }catch (Exception e)
                    {
                        showProgressBar();
                        setItems();
                        showRecyclerView();
                        collectionItemPicker.setItems(categoryList);

                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { handleError(error, getString(R.string.failed_request)); } });

        }

    }
    /**
     * Joins the chosen names with ", " and then trims the trailing separator; for example,
     * {"1":"Business","7":"Party"} becomes "Business, Party". The order follows HashMap iteration,
     * not click order. With nothing selected it does nothing and the fragment stays open.
     */
    private void clickProcessed() {
        if (SelectedCategory.size() > 0) {
            String textCategories = "";

            for (String key : SelectedCategory.keySet()) {
                textCategories = textCategories + SelectedCategory.get(key) + ", ";
            }
            if(textCategories.endsWith(", "))
            {
                textCategories = textCategories.substring(0,textCategories.length() - 2);
            }
            mSession.setSelectedCateogries(SelectedCategory);
            mSession.setStringCateogries(textCategories);
            // Writes straight into a static view on LookbookTags, so that view must already exist
            // when save is pressed.
            LookbookTags.addCats.setText(textCategories);
            LookbookTags.addCats.setTextColor(Color.BLACK);
            getActivity().getSupportFragmentManager().beginTransaction().remove(CategoriesLookBook.this).commit();
        }

    }
    /**
     * The catch covers a progressBar that is not yet bound; collectionItemPicker gets no such
     * guard and must already be set.
     */
    private void showRecyclerView() {
        try {
            progressBar.setVisibility(View.GONE);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        collectionItemPicker.setVisibility(View.VISIBLE);

    }
    private void showProgressBar() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        collectionItemPicker.setVisibility(View.GONE);


    }

    /**
     * Appends the nine built-in categories (ids "1" to "9") to categoryList, setting isSelected on
     * each one whose id is a key in SelectedCategory.
     */
    private void setItems() {
        if (SelectedCategory != null)
            System.out.println(SelectedCategory.size());
        try {
            JSONArray Jsonarray = new JSONArray("[{\"id\":\"1\",\"name\":\"Business\"},{\"id\":\"2\",\"name\":\"Business Casual\"},{\"id\":\"3\",\"name\":\"Business Formal\"},{\"id\":\"4\",\"name\":\"Everyday\"},{\"id\":\"5\",\"name\":\"Casual Daytime\"},{\"id\":\"6\",\"name\":\"Date Night\"},{\"id\":\"7\",\"name\":\"Party\"},{\"id\":\"8\",\"name\":\"Wedding\"},{\"id\":\"9\",\"name\":\"Maternity\"}]");

            for (int i = 0; i < Jsonarray.length(); i++) {
                JSONObject jsonObject = Jsonarray.getJSONObject(i);
                Item item = new Item(jsonObject.optString("id"), jsonObject.optString("name"));
                if (!SelectedCategory.isEmpty()) {
                    if (SelectedCategory.containsKey(item.id)) {
                        item.isSelected = true;
                    } else {
                        System.out.println(item.text);
                    }
                }
                categoryList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
