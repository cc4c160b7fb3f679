/*
 * Shows a picker of categories for tagging a post, lets the user toggle them, and writes the
 * chosen ones back to the shared Session. On creation it restores earlier choices from the
 * Session, then takes the category list from the Session cache or fetches it from the server,
 * marking items already chosen. Taps toggle entries in an id-to-name map, and Save joins the names
 * into one string for the Session and the tags screen, then removes this fragment.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.Tags;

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
import com.alrania.Controllers.Discover.AlraniaCamera2.Session;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDialog extends BaseFragment {
    private List<Item> categoryList=new ArrayList<>();
    /**
     * Chosen categories, keyed by category id with the display name as value; the ids match
     * Item.id of the entries in categoryList.
     */
    private HashMap<String,String> SelectedCategory=new HashMap<>();
    private Session mSession = Session.getInstance();
    private CollectionPicker collectionItemPicker;
    private ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category, container, false);
        collectionItemPicker = (CollectionPicker) view.findViewById(R.id.collection_item_picker);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The progress bar stays up until showRecyclerView runs, either below with cached data or
        // later from a network callback.
        showProgressBar();
        // Earlier choices must be loaded before getCategories, because setItems reads this map to
        // pre-mark items as selected.
        if (mSession.getSelectedCateogries()!=null){
            SelectedCategory=mSession.getSelectedCateogries();
        }else{
            SelectedCategory = new HashMap<>();
        }
        getCategories();
        // With a cached list, getCategories has already filled categoryList; on the network path
        // the list is still empty here and the callbacks switch the views later.
        if (!categoryList.isEmpty()) {
            showRecyclerView();
        }
        final TextView save=(TextView)view.findViewById(R.id.save);
        ImageView back=(ImageView) view.findViewById(R.id.back);

        collectionItemPicker.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
             try{
                 // The tapped entry is looked up in categoryList by position, so the picker must
                 // be showing that same list. A tap toggles membership: an unknown id is added and
                 // a known one is removed.
                 if (!SelectedCategory.containsKey(categoryList.get(position).id)){
                     SelectedCategory.put(categoryList.get(position).id,categoryList.get(position).text);
                     // More than five choices hides Save and warns the user; for example, adding a
                     // sixth id gives size 6 and hides it, and removing one back to 5 shows it
                     // again.
                     if (SelectedCategory.size()>5){
                         Toast.makeText(getContext(), R.string.select_5_items, Toast.LENGTH_LONG).show();
                         save.setVisibility(View.GONE);
                     }else {
                         save.setVisibility(View.VISIBLE);
                     }
                 }else{
                     SelectedCategory.remove(categoryList.get(position).id);
                     if (SelectedCategory.size()>5){
                         save.setVisibility(View.GONE);
                     }else {
                         save.setVisibility(View.VISIBLE);
                     }
                 }

             }catch (Exception e){
                 e.printStackTrace();
             }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without writing the joined string to the Session or to the tags screen.
                getFragmentManager().beginTransaction().remove(CategoryDialog.this).commit();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickProcessed();
            }
        });
        return view;
    }
    private void getCategories(){
        // A non-empty cached list skips the request; later opens reuse the list that the first
        // successful fetch stores at the end of onResponse.
        if (mSession.getCategoriesList()!=null && !mSession.getCategoriesList().isEmpty()){
            categoryList=mSession.getCategoriesList();
            showRecyclerView();
            collectionItemPicker.setItems(categoryList);

        }else{
            // A fresh list, so that setItems appends to an empty one.
            categoryList = new ArrayList();
            makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getPostAutoCompleteValues(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray jsonArray;

                            try {
                                String data = response.toString();
                                // Each character is written as its ISO-8859-1 byte and those bytes
                                // are then read as UTF-8, so text whose UTF-8 bytes were taken as
                                // single Latin-1 characters is rebuilt before parsing.
                                data=URLEncoder.encode(data,"iso8859-1");
                                data=URLDecoder.decode(data,"UTF-8");


                                JSONObject jsonObject = new JSONObject(data);
                                // Only a "response" value of "1" counts as success; the
                                // "categories" array is then turned into items, shown, redrawn and
                                // cached in the Session. Any other value just hides the progress
                                // bar and leaves the picker empty.
                                if (jsonObject.getString("response").equals("1")) {
                                    System.out.println("got it");
                                    jsonArray = jsonObject.getJSONArray("categories");
                                    setItems(jsonArray);
                                    showRecyclerView();
                                    collectionItemPicker.setItems(categoryList);
                                    collectionItemPicker.drawItemView();
                                    mSession.setCategoriesList(categoryList);




                                } else {
                                    showRecyclerView();
                                }
                            } catch (Exception e) {
                                // A failure while parsing stops the progress bar and tells the
                                // user the request failed.
                                showRecyclerView();
                                Toast.makeText(getContext(), R.string.failed_request, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showRecyclerView();
                            // handleError gets the fallback message to show for this failed
                            // request.
                            handleError(error, getString(R.string.failed_request));
                        }
                    }
            );
        }
    }
    private void clickProcessed() {

        // Nothing happens with an empty selection, so the fragment stays open.
        if (SelectedCategory.size()>0){
            String desc = "";
            Iterator<String> iter1 = SelectedCategory.keySet().iterator();
            while (iter1.hasNext()) {
                String code = iter1.next();
                // Names are joined in HashMap key order, which is not the tap order; for example,
                // names Food and Art give "Food, Art, ", and the trailing separator is then cut to
                // leave "Food, Art".
                desc = desc + SelectedCategory.get(code) + ", ";
            }
            if (desc.endsWith(", ")) {
                desc = desc.substring(0, desc.length() - 2);
            }
            mSession.setSelectedCateogries(SelectedCategory);
            mSession.setStringCateogries(desc);
            // Writes the joined names into the tags screen's addCats text view and sets its text
            // to black.
            TagsFragment.addCats.setText(desc);
            TagsFragment.addCats.setTextColor(Color.BLACK);
            getFragmentManager().beginTransaction().remove(CategoryDialog.this).commit();
        }

    }
    private void showRecyclerView() {
        // The catch lets the picker still be shown when progressBar is null.
        try {
            progressBar.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        collectionItemPicker.setVisibility(View.VISIBLE);
    }

    private void showProgressBar() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        collectionItemPicker.setVisibility(View.GONE);
    }
    /**
     * Builds one Item per array element from its "id" and "name" fields and appends it to
     * categoryList. optString gives an empty string for a missing field rather than throwing.
     */
    private void setItems(JSONArray jsonArray){

        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject event = jsonArray.getJSONObject(i);
                Item item = null;
                try {
                    item = new Item(event.optString("id"), event.optString("name"));
                }catch (Exception e){
                    e.printStackTrace();
                    item = new Item(event.optString("id"), event.optString("name"));
                }
                // Ids already in the selection start as selected, so the picker shows earlier
                // choices.
                if (!SelectedCategory.isEmpty()){
                    if (SelectedCategory.containsKey(item.id)){
                        item.isSelected=true;
                    }
                }

                categoryList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
