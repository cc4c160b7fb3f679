/*
 * Shows a look's main item and its suggested items, and adds chosen items to a local cart database
 * that is then synced to the server. onCreateView reads the look ID and optional item ID, shows a
 * progress dialog and requests the look details. The first entry of the returned list fills the
 * main views and the rest go to the adapter, so adapter position p maps to itemsList index p + 1.
 * A purchase inserts the item into the database first, then saveApi posts the whole stored item
 * list and removes the insert again if the server refuses or the request fails. Tapping a
 * suggested image reloads the details for that item.
 */
package com.alrania.Controllers.MyStyle.ItemsDetailed;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Utils.ImageOverlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemsDetailedFragment extends BaseFragment implements RecyclerViewClickListener, ImageOverlayView.ImageOverlayVieListener {

    /**
     * Argument keys; the factories store only non-null IDs, so an absent one reads back as null.
     */
    public static String ITEM_KEY = "itemID";
    public static String LOOK_KEY = "lookID";
    View view;
    private SimpleDraweeView itemImageView;
    private ProgressDialog progressDialog;
    private int currentPos;
    private TextView itemName, price, description;
    private Button buyLook;
    private RecyclerView recyclerView;
    private List<Item> itemsList;
    private ItemsDetailedAdapter adapter;
    private String lookID;
    private String itemID;
    private ItemsDB database;
    private ImageViewer imageViewer1;

    /**
     * No item ID is stored, so the details request is sent with a null itemID.
     */
    public static ItemsDetailedFragment getInstance(String lookID) {
        ItemsDetailedFragment fragment = new ItemsDetailedFragment();
        Bundle bundle = new Bundle();
        if (lookID != null) {
            bundle.putString(LOOK_KEY, lookID);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ItemsDetailedFragment getInstance(String lookID, String itemID) {
        ItemsDetailedFragment fragment = new ItemsDetailedFragment();
        Bundle bundle = new Bundle();
        if (lookID != null) {
            bundle.putString(LOOK_KEY, lookID);
        }
        if (itemID != null) {
            bundle.putString(ITEM_KEY, itemID);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cart badge is shown and set to the stored product count only when the host is Main,
        // which is then cast to NotificationSystem.
        database = new ItemsDB(getActivity());
        if (getActivity() instanceof Main) {
            ((NotificationSystem) getActivity()).showCart();
            ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
        }
        view = inflater.inflate(R.layout.item_detailed_fragment, container, false);
        // Both getInstance factories always set a Bundle, so getArguments is non-null for
        // fragments built through them.
        lookID = getArguments().getString(LOOK_KEY);
        itemID = getArguments().getString(ITEM_KEY);
        // ProgressDialog.show creates and shows the dialog. Its content is then replaced by a bare
        // spinner, and colour 0 makes the window background fully transparent.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Created before findviewById because that method attaches the adapter to the
        // RecyclerView.
        adapter = new ItemsDetailedAdapter(new ArrayList<Item>(), this);
        findviewById();
        progressDialog.show();
        getLookDetailed();
        return view;
    }

    // position -10 stands for the main item, any other value for an index in the suggested list
    private void saveApi(final int position) {
        // Posts every item in the local database, not only the new one, along with the session
        // state. The caller has already inserted the item, so the payload includes it.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.saveShoppingCart(
                getUser().getUserId(),
                getUser().getAuthKey(),
                database.getItems(),
                getDeviceToken(),
                getUser().getStylingSession().getSessionState()), new Response
                .Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("response") == 1) {
                        // Adapter positions skip the main item, so adapter position 2 refers to
                        // itemsList index 3.
                        if (position != -10) {
                            itemsList.get(position + 1).setIs_item_in_cart("1");
                            // setList rebuilds the adapter's list, so the suggested row re-binds
                            // and hides its buy button.
                            ItemsDetailedFragment.this.setList();
                            if (getActivity() != null) {
                                ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
                                StyleableToast.makeText(getContext(), "Item Added to Cart!", Toast.LENGTH_LONG, R.style.MyToast).show();
                            }
                        } else {
                            itemsList.get(0).setIs_item_in_cart("1");
                            ItemsDetailedFragment.this.setList();
                            if (getActivity() != null) {
                                ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
                            }
                        }
                    } else {
                        // A response other than 1 deletes the item inserted before the request,
                        // keeping the local cart in line with the server.
                        if (position == -10) {
                            database.delete(itemsList.get(0).getId());
                        } else {
                            database.delete(itemsList.get(position + 1).getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch, so the dialog closes on every response, including one
                // that fails to parse.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure rolls back the local insert in the same way as a refused
                // response.
                if (position == -10) {
                    database.delete(itemsList.get(0).getId());
                } else {
                    database.delete(itemsList.get(position + 1).getId());
                }
                progressDialog.dismiss();
            }
        });
    }

    private void findviewById() {
        itemName = view.findViewById(R.id.itemName);
        itemImageView = view.findViewById(R.id.itemImageView);
        itemImageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Suggested items scroll horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        buyLook = view.findViewById(R.id.buyLook);
        buyLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // The cart cap comes from the user's payment data. With a cap of 5 and 5 stored
                // items, nothing is inserted and the server-supplied error message is shown
                // instead.
                if (database.getCount() < getUser().getStylingPaymentData().getMax_number_of_items_to_ship()) {
                    database.insertProduct(itemsList.get(0), lookID);
                    saveApi(-10);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getUser().getStylingPaymentData().getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        price = view.findViewById(R.id.price);
        description = view.findViewById(R.id.description);
    }

    private void getLookDetailed() {
        // itemID is null on first load when only a look ID was given, and holds a suggested item's
        // ID after onViewClicked reloads.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getLookDetailed(getUser().getUserId(), getUser().getAuthKey(), lookID, itemID), new Response
                .Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Skips all view updates if the fragment is no longer attached to an activity.
                    if (isAdded() && getActivity() != null)
                        if (response.getString("response").equals("1")) {
                            System.out.println(response);
                            // The anonymous TypeToken subclass keeps the generic ArrayList<Item>
                            // type that erasure would otherwise drop, so Gson can build Item
                            // objects.
                            final Type itemArrayListType = new TypeToken<ArrayList<Item>>() {
                            }.getType();
                            // "data" is read as a string holding the JSON array. It replaces the
                            // whole list, and index 0 becomes the main item.
                            itemsList = new Gson().fromJson(response.getString("data"), itemArrayListType);
                            inflate();
                            progressDialog.dismiss();
                        } else {
                            // A response other than "1" leaves the views as they were.
                            progressDialog.dismiss();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Passes the error and a message to the base fragment's handler.
                handleError(error, "Error loading item");
            }
        });
    }

    /**
     * Opens a single-image viewer. The overlay's close button reaches onCloseButtonClicked through
     * the listener set on it.
     */
    private void showPicker(final String imageUrl) {
        ImageOverlayView overlayView = new ImageOverlayView(getContext());
        overlayView.setListener(this);

        String[] images = {imageUrl};

        imageViewer1 =
                new ImageViewer.Builder<>(getActivity(), images)
                        .hideStatusBar(false)
                        .setOverlayView(overlayView)
                        .setImageMargin(getActivity(), R.dimen.image_margin)
                        .show();
    }

    private void inflate() {
        // Spaces in the URL are encoded, so "a b.jpg" becomes "a%20b.jpg". A single space has no
        // special meaning in the regex, so it matches literally.
        itemImageView.setImageURI(itemsList.get(0).getImage().replaceAll(" ", "%20"));
        itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(itemsList.get(0).getImage().replaceAll(" ", "%20"));
            }
        });
        price.setText(itemsList.get(0).getCurrency() + itemsList.get(0).getPrice());
        // Html.fromHtml parses the markup, and toString keeps only the plain text.
        description.setText(Html.fromHtml(itemsList.get(0).getDescription()).toString());
        itemName.setText(itemsList.get(0).getName());
        if (itemsList.get(0).getIs_item_in_cart().equals("1")) {
            buyLook.setVisibility(View.GONE);
        } else {
            buyLook.setVisibility(View.VISIBLE);
        }
        setList();
    }

    // the adapter shows every item except the main one at index 0
    private void setList() {
        // Copying the list first means removing the main item does not alter itemsList, whose
        // indices the click handlers and saveApi rely on.
        List<Item> itemsList1 = new ArrayList<>();
        itemsList1.addAll(itemsList);
        itemsList1.remove(0);
        adapter.updateList(itemsList1);
    }

    @Override
    public void onViewClicked(View view, int pos, int type) {
        // Handlers are picked by the tapped view's ID; the type code the adapter sends is not used
        // here.
        switch (view.getId()) {
            case R.id.outlookImage:
                try {
                    progressDialog.show();
                    // Loads the tapped suggestion as the new main item under the same look. Any
                    // exception from the lookup or request is swallowed.
                    itemID = itemsList.get(pos + 1).getId();
                    getLookDetailed();
                } catch (Exception e) {
                }
                break;
            case R.id.buyLook:
                progressDialog.show();
                // Applies the same cart cap as the main item's buy button.
                if (database.getCount() < getUser().getStylingPaymentData().getMax_number_of_items_to_ship()) {
                    database.insertProduct(itemsList.get(pos + 1), lookID);
                    // Passes the adapter position unchanged; saveApi adds one to reach the
                    // itemsList index.
                    saveApi(pos);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getUser().getStylingPaymentData().getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCloseButtonClicked() {
        // imageViewer1 is assigned in showPicker, which opens the viewer whose overlay triggers
        // this callback.
        imageViewer1.onDismiss();
    }

}
