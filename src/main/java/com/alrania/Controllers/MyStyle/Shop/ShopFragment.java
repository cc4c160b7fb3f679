/*
 * Shows the user's styled outfits as a swipeable image banner, and lets them add a whole outfit or
 * single items to a local cart that is then synced to the server. onCreateView binds the views,
 * shows a progress dialog and requests the styling session. A successful response is parsed into
 * stylingSession, and inflate() fills the banner, the dots and the item grid. currentPos is the
 * outfit on screen and is shared by the buy, detail and save paths, so it must match the banner
 * page. Each cart change is written to ItemsDB first and sent through saveApi, which undoes the
 * local insert if the request fails.
 */
package com.alrania.Controllers.MyStyle.Shop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alrania.Controllers.MyStyle.CancelSession.CancelSessionFragment;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.ItemsDetailed.ItemsDetailedFragment;
import com.alrania.Controllers.MyStyle.Models.Datum;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.MyStyle.Models.StylingSession;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.ReasonsModel;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.alrania.Utils.ImageOverlayView;
import com.alrania.Utils.layouts.StateProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the item grid adapter and for the full-screen image overlay, so
 * both call back into this fragment.
 */
public class ShopFragment extends BaseFragment implements RecyclerViewClickListener, ImageOverlayView.ImageOverlayVieListener {
    private StylingSession stylingSession;
    private RecyclerView recyclerView;
    private ShopItemsAdapter adapter;
    private TextView text;
    View view;
    private Button cancelSessionButton;

    private ProgressDialog progressDialog;
    /**
     * Step labels given to the StateProgressBar in the layout.
     */
    String[] descriptionData = {"Pick", "Style", "Shop"};
    private TextView description;
    private TextView price;
    private Button buyLook;
    /**
     * Index into stylingSession.getData() of the outfit now shown. It stays 0 until the banner
     * reports a page change.
     */
    private int currentPos;
    private ConvenientBanner<String> view_pager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private ItemsDB database;
    private ImageViewer imageViewer1;
    private int maxItems;
    private int minItems;
    /**
     * Items that the most recent whole-outfit add actually inserted, so a failed save can remove
     * just those rows.
     */
    private List<Item> addedOutfitItems = new ArrayList<>();
    private String normalText = "Your outfits are now ready. Pick xyz pieces for shipping. Scroll right to see more, and down to see details.";

    @Override
    public void onDestroy() {
        // progressDialog is created in onCreateView, so any exception from dismissing it here is
        // printed and super.onDestroy still runs.
        try {
            progressDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Redraws one dot per outfit and highlights the dot at currentPage. The colour arrays are
     * indexed by the page, so they need at least as many entries as there are outfits. Otherwise
     * the exception is caught and the dots stay partly drawn.
     */
    private void addBottomDots(int currentPage) {
        try {
            dots = new TextView[stylingSession.getData().size()];

            int[] colorsActive = getResources().getIntArray(R.array.array_shop_active);
            int[] colorsInactive = getResources().getIntArray(R.array.array_shop_inactive);
            // Clears the previous dots, since this runs again on every page change.
            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(getContext());
                // The HTML entity renders as a bullet character.
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(35);
                dots[i].setTextColor(colorsInactive[currentPage]);
                dotsLayout.addView(dots[i]);
            }

            // Guards the highlight for a session with no outfits, where dots[0] would not exist.
            if (dots.length > 0)
                dots[currentPage].setTextColor(colorsActive[currentPage]);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((NotificationSystem) getActivity()).showCart();
        // The cart badge is set from the local database before any network call, so it shows items
        // saved in earlier visits.
        database = new ItemsDB(getActivity());
        ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
        view = inflater.inflate(R.layout.shop_layout, container, false);
        // The dialog is shown at once and is dismissed by each branch of the getStylingSession
        // response and error handlers.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Starts with an empty list. inflateByPostion later swaps in the items of the shown
        // outfit.
        adapter = new ShopItemsAdapter(new ArrayList<>(), this);
        // Views must be bound before the session request, because its response handler writes to
        // text and buyLook.
        findviewById();
        getStylingSession();
        return view;
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    public void onResume() {
        super.onResume();
        // Reattaches the adapter when the fragment resumes, keeping the grid tied to the current
        // item list.
        recyclerView.setAdapter(adapter);
    }

    private void findviewById() {
        text = view.findViewById(R.id.text);
        cancelSessionButton = view.findViewById(R.id.cancelSession);
        cancelSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cancel screen on top of this one and adds it to the back stack, so
                // Back returns here.
                CancelSessionFragment cancelSessionFragment = new CancelSessionFragment();
                cancelSessionFragment.setTAG("cancelSession");
                ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.main_content, cancelSessionFragment, cancelSessionFragment.TAG)
                        .addToBackStack("")
                        .commit();
            }
        });
        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateProgress);
        stateProgressBar.setStateDescriptionData(descriptionData);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridDividerDecoration(getContext()));
        dotsLayout = view.findViewById(R.id.layoutDots);

        recyclerView.setAdapter(adapter);
        view_pager = view.findViewById(R.id.view_pager);
        buyLook = view.findViewById(R.id.buyLook);
        // Hidden until a session loads, since the click handler reads stylingSession.
        buyLook.setVisibility(View.INVISIBLE);
        buyLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // Counts the whole cart after the add: rows already stored plus the outfit's items
                // not yet flagged as in the cart. Example: 3 rows, 2 new items and a maximum of 5
                // gives 5 and passes. A maximum of 4 shows the error message.
                int total = database.getCount() + getCountOfCurrentOutfitNotInCart();
                if (total <= getUser().getStylingPaymentData().getMax_number_of_items_to_ship()) {
                    addedOutfitItems.clear();
                    for (int i = 0; i < stylingSession.getData().get(currentPos).getItems().size(); i++) {
                        Item item = stylingSession.getData().get(currentPos).getItems().get(i);
                        // Only items for which insertProduct returns an empty string are recorded
                        // for rollback. Every item is flagged "1" regardless.
                        if (database.insertProduct(item, stylingSession.getData().get(currentPos).getOutfitId()).isEmpty()) {
                            addedOutfitItems.add(item);
                        }
                        item.setIs_item_in_cart("1");
                    }
                    // Flags are set before the request, so the rollback in saveApi has to reset
                    // them to "0".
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

    /**
     * Counts items of the current outfit whose flag is exactly "0". Any other value counts as
     * already in the cart.
     */
    private int getCountOfCurrentOutfitNotInCart() {
        int total = 0;
        for (int i = 0; i < stylingSession.getData().get(currentPos).getItems().size(); i++) {
            if (stylingSession.getData().get(currentPos).getItems().get(i).getIs_item_in_cart().equals("0")) {
                total++;
            }
        }
        return total;
    }

    // position -10 stands for the whole current outfit, otherwise it is the index of a single item
    private void saveApi(final int position) {
        // Sends every row from ItemsDB, not only the new ones, so the server receives the full
        // local cart each time.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.saveShoppingCart(getUser().getUserId(), getUser().getAuthKey(), database.getItems(), getDeviceToken(), getUser().getStylingSession().getSessionState()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Prints the raw response to standard output.
                System.out.println(response);
                try {
                    // A response other than 1 goes to the rollback branch below.
                    if (response.getInt("response") == 1) {
                        if (position == -10) {
                            ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
                            // Refreshes the grid so the items just flagged show as in the cart,
                            // then hides the buy button once every item is in.
                            adapter.updateList(stylingSession.getData().get(currentPos).getItems());
                            if (areAllTrue(stylingSession.getData().get(currentPos).getItems())) {
                                buyLook.setVisibility(View.INVISIBLE);
                            } else {
                                buyLook.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // In the single-item path the flag is set only after the server
                            // accepts the save, so the failure paths just delete the row.
                            stylingSession.getData().get(currentPos).getItems().get(position).setIs_item_in_cart("1");
                            adapter.updateList(stylingSession.getData().get(currentPos).getItems());
                            ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
                            if (areAllTrue(stylingSession.getData().get(currentPos).getItems())) {
                                buyLook.setVisibility(View.INVISIBLE);
                            } else {
                                buyLook.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Any response other than 1 undoes the local insert. For the whole outfit,
                        // every item inserted by this add has its row deleted by id and its flag set back to "0".
                        if (position == -10) {
                            for (Item item : addedOutfitItems) {
                                database.delete(item.getId());
                                item.setIs_item_in_cart("0");
                            }
                        } else
                            database.delete(stylingSession.getData().get(currentPos).getItems().get(position).getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed after the try block, so a malformed response still clears the dialog.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The network-error path runs the same rollback as a server rejection.
                if (position == -10) {
                    for (Item item : addedOutfitItems) {
                        database.delete(item.getId());
                        item.setIs_item_in_cart("0");
                    }
                } else
                    database.delete(stylingSession.getData().get(currentPos).getItems().get(position).getId());

                progressDialog.dismiss();
            }
        });
    }


    /**
     * Rejects the styling session with the chosen reason id. On success it resets local state and
     * returns to the pick screen.
     */
    private void cancelSession(String reasonId) {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.rejectSession(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), reasonId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response can arrive after the fragment has been detached, and then
                    // getActivity() and the fragment manager are unusable.
                    if (isAdded() && getActivity() != null) {
                        if (response.getString("response").equals("1")) {
                            // Empties the local cart and sets the session state to -1 before
                            // leaving, so later screens see no active session.
                            database.clear();
                            getUser().getStylingSession().setSessionState(-1);
                            ((NotificationSystem) getActivity()).showAlraniaLogo();
                            // Replace is used without the back stack, so Back cannot return to the
                            // cancelled shop screen.
                            PickFragment pickFragment = new PickFragment();
                            pickFragment.setTAG("AlraniaHomePage");
                            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                    .replace(R.id.main_content, pickFragment, pickFragment.TAG)
                                    .commit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, "Error canceling session");
            }
        });
    }

    private void getStylingSession() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getStylingSession(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dispatches on the response code as a string: "1" loads outfits, "-1" means
                    // none are assigned, and any other code shows the server's msg.
                    switch (response.getString("response")) {
                        case "1":
                            text.setText(getUser().getShipping_text());
                            Type type = new TypeToken<StylingSession>() {
                            }.getType();
                            // The whole response object is parsed into StylingSession, so its
                            // fields must sit at the top level of the JSON.
                            stylingSession = new Gson().fromJson(response.toString(), type);
                            buyLook.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                            // inflate() dismisses the dialog again only if it is still showing, so
                            // the call above is harmless.
                            inflate();
                            break;
                        case "-1":
                            text.setText("You have no assigned outfits, check back later");
                            progressDialog.dismiss();
                            break;
                        default:
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A parse failure dismisses the dialog but leaves the screen empty, with
                    // stylingSession unset.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error loading outfits");
            }
        });
    }


    /**
     * Returns true when no item has the flag "0", which includes an empty list. The
     * buy-whole-outfit button is hidden in that case.
     */
    public boolean areAllTrue(List<Item> array) {
        for (Item b : array) {
            if (b.getIs_item_in_cart().equals("0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the price, description and items of the outfit at position, and shows the buy button
     * only while some item is not yet in the cart.
     */
    private void inflateByPostion(int position) {
        // Currency and price are joined with no separator, so "USD" and "50" display as "USD50".
        price.setText(stylingSession.getData().get(position).getOutFitCurrency() + stylingSession.getData().get(position).getOutfitPrice());
        description.setText(stylingSession.getData().get(position).getDescription());
        adapter.updateList(stylingSession.getData().get(position).getItems());
        if (areAllTrue(stylingSession.getData().get(position).getItems())) {
            buyLook.setVisibility(View.INVISIBLE);
        } else {
            buyLook.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the banner from the parsed session. The first outfit is drawn before the pages are
     * set, because the banner reports only later page changes.
     */
    private void inflate() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        List<String> networkImages;
        networkImages = new ArrayList<>();
        for (int i = 0; i < stylingSession.getData().size(); i++) {
            // Each image URL is the session's base path followed by the outfit's image name.
            networkImages.add(stylingSession.getImageBasePath() + stylingSession.getData().get(i).getOutfitImage());
        }
        addBottomDots(0);
        inflateByPostion(0);
        view_pager.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                // currentPos is updated before the redraw so later clicks act on the selected
                // outfit.
                currentPos = pos;
                inflateByPostion(pos);
                addBottomDots(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    /**
     * Handles clicks from the item grid, where position is the item's index within the current
     * outfit.
     */
    @Override
    public void onViewClicked(View v, int position, int from) {
        switch (v.getId()) {
            // The per-item add button shares this id with the whole-outfit button, but here it
            // adds one item.
            case R.id.buyLook:
                try {
                    progressDialog.show();
                    // A strict check: with a maximum of 5, adding is allowed while the cart holds
                    // 4 rows or fewer.
                    if (database.getCount() < getUser().getStylingPaymentData().getMax_number_of_items_to_ship()) {
                        database.insertProduct(stylingSession.getData().get(currentPos).getItems().get(position), stylingSession.getData().get(currentPos).getOutfitId());
                        saveApi(position);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), getUser().getStylingPaymentData().getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "There was an error adding outfit to cart", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
                break;
            case R.id.outlookImage:
                // Both bounds are checked before the item id is read, because the grid can still
                // show a list from an earlier outfit.
                if (currentPos < stylingSession.getData().size()) {
                    if (stylingSession.getData().get(currentPos).getItems().size() > position) {
                        ItemsDetailedFragment itemsDetailedFragment = ItemsDetailedFragment.getInstance(stylingSession.getData().get(currentPos).getOutfitId(), stylingSession.getData().get(currentPos).getItems().get(position).getId());
                        itemsDetailedFragment.setTAG("AlraniaHomePage");
                        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, itemsDetailedFragment, itemsDetailedFragment.TAG).addToBackStack("n")
                                .commit();
                    }
                }
                break;
        }

    }


    /**
     * Opens a full-screen viewer for a single image with this fragment's overlay. Its close button
     * reaches onCloseButtonClicked.
     */
    private void showPicker(String link) {
        ImageOverlayView overlayView = new ImageOverlayView(getContext());
        overlayView.setListener(this);
        String[] url = {link};
        imageViewer1 = new ImageViewer.Builder<>(getActivity(), url)
                .hideStatusBar(false)
                .setOverlayView(overlayView)
                .setImageMargin(getActivity(), R.dimen.image_margin)
                .show();
    }


    /**
     * Banner page holder: each instance owns one image view and rebinds it when the banner assigns
     * a URL.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Spaces become %20 so the URL loads, for example "a b.jpg" becomes "a%20b.jpg". The
            // same link is passed to the viewer.
            String link = data.replaceAll(" ", "%20");
            imageView.setImageURI(link);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker(link);
                }
            });
        }

    }

    /**
     * Lists the reason texts with nothing preselected. Ok passes the id at the checked index to
     * cancelSession, and no selection gives a toast.
     */
    private void showRadioButtonDialog(final List<ReasonsModel> reasonsModels) {
        CharSequence[] reasons1 = new CharSequence[reasonsModels.size()];
        for (int index = 0; index < reasonsModels.size(); index++)
            reasons1[index] = reasonsModels.get(index).getText();
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(reasons1, -1, null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition == -1) {
                            Toast.makeText(getContext(), "Please select a reason", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            cancelSession(reasonsModels.get(selectedPosition).getId());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Fetches the "cancel" reasons and opens the selection dialog. A code other than "1" is
     * ignored without feedback.
     */
    public void getReasons() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getReasons(getUser().getUserId(), getUser().getAuthKey(), "cancel"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("response").equals("1")) {
                        Type listType = new TypeToken<List<ReasonsModel>>() {
                        }.getType();
                        // The "data" field is parsed as a list of ReasonsModel, whose order
                        // matches the dialog rows.
                        ArrayList<ReasonsModel> reasonsModels = new Gson().fromJson(response.get("data").toString(), listType);
                        showRadioButtonDialog(reasonsModels);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, "Failed to load reasons");
            }
        });
    }

    @Override
    public void onCloseButtonClicked() {
        // imageViewer1 holds the viewer most recently opened by showPicker.
        imageViewer1.onDismiss();
    }


}
