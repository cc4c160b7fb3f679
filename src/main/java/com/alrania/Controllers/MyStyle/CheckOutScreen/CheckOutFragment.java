/*
 * Shows the checkout screen: it fetches the items to be shipped from the server, stores them in
 * the local ItemsDB, lists them with CheckOutAdapter and shows totals computed from the items
 * marked to keep. onCreateView reads the discount rule from the user's payment data, opens a
 * spinner, binds views and listeners, and starts the request. The response fills the database,
 * after which setItems builds the adapter from the database rows. As the adapter's listener, the
 * fragment receives switch changes, writes each new state to the row model and to the database,
 * and recalculates the totals; review, feedback and checkout taps add new fragments over the main
 * content.
 */
package com.alrania.Controllers.MyStyle.CheckOutScreen;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.CompleteOrder.CompleteOrderFragment;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.MyStyle.RecyclerViewClickListener;
import com.alrania.Controllers.MyStyle.Reviews.ReviewItems;
import com.alrania.Controllers.MyStyle.Reviews.ReviewSession;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutFragment extends BaseFragment implements RecyclerViewClickListener {

    private Button checkOut;
    private DecimalFormat df;
    private View view;
    private TextView shippingPrice, orderTotal, orderSubtotal, sessionAmount, text;
    /**
     * These hold the number of kept items needed to earn the discount and the discount as a whole
     * percentage.
     */
    private int discountForNumberOfItems, numberOfItems;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private CheckOutAdapter adapter;
    private List<Item> itemsList;
    /**
     * These are the rows read back from the database; the adapter and onViewClicked both index
     * this same list by position.
     */
    private ArrayList<ShoppingCartModel> list;
    private ItemsDB database;
    private String discountValue;
    private Button leaveFeedback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((NotificationSystem) Objects.requireNonNull(getActivity())).showAlraniaLogo();
        database = new ItemsDB(getActivity().getApplicationContext());

        view = inflater.inflate(R.layout.check_out_fragment, container, false);
        // A bare ProgressBar on a transparent window, so only a spinner shows while the items
        // load.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        numberOfItems = getUser().getStylingPaymentData().getNumberOfItems();
        discountValue = getUser().getStylingPaymentData().getDiscount();
        // The discount arrives as text such as "15%"; stripping the percent sign leaves 15 for the
        // total calculation.
        discountForNumberOfItems = Integer.valueOf(discountValue.replace("%", ""));

        df = new DecimalFormat("0.00");

        // Views must be found before listeners are attached and before the request starts, because
        // the request's callback fills the recycler view and the totals.
        findViewbyId();
        setListeners();
        getItems();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the spinner when the fragment resumes, whether or not the request has
        // finished.
        progressDialog.dismiss();
    }


    private void getItems() {
        // Rows from an earlier visit are cleared first, so the database holds only the items from
        // this response.
        database.clear();
        itemsList = new ArrayList<>();

        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getItemsToBeShipped(getUser().getUserId(), getUser().getAuthKey(),
                getDeviceToken()), new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response can arrive after the fragment has left its activity; skipping
                    // it then avoids touching detached views.
                    if (isAdded() && getActivity() != null) {
                        // Only a response value of "1" is handled; any other value leaves the list
                        // and the totals unset.
                        if (response.getString("response").equals("1")) {

                            JSONArray jsonArray = response.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                System.out.println(response);
                                Item item = new Item();
                                item.setId(jsonArray.getJSONObject(i).getString("item_id"));
                                item.setImage(jsonArray.getJSONObject(i).getString("image"));
                                item.setPrice(jsonArray.getJSONObject(i).getString("purchase_price"));
                                item.setCurrency(jsonArray.getJSONObject(i).getString("currency"));
                                item.setName(jsonArray.getJSONObject(i).getString("name"));
                                item.setDescription(Html.escapeHtml(jsonArray.getJSONObject(i).getString("description")));
                                itemsList.add(item);
                                // itemsList is new for this request, so index i is the item just
                                // added; each item is stored with an empty second argument.
                                database.insertProduct(itemsList.get(i), "");
                            }
                            // The adapter is built from the database rows rather than from
                            // itemsList, so each row carries the product state stored in the
                            // database.
                            setItems();
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error retrieving cart");
            }

        });


    }

    private void setItems() {

        list = database.getItems();

        adapter = new CheckOutAdapter(list, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        setMainCalculations();
        progressDialog.dismiss();
    }


    /**
     * The total counts kept items only. When the kept sum is positive, the discount applies once
     * the number of kept items reaches numberOfItems; otherwise the session amount is shown
     * instead.
     */
    private void setMainCalculations() {
        double productSum = database.getKeepingProductSum();
        double orderTot;
        if (productSum > 0) {

            orderTot = database.getKeepingProductSum();

            // The percentage discount applies once enough items are kept
            double discount = 0;
            if (database.getKeepingItems().size() >= numberOfItems) {
                // Example: a kept sum of 120.0 with 3 kept items, numberOfItems 3 and a discount
                // of 10 gives 120.0 * 10 / 100 = 12.0, for a total of 108.0. With only 2 kept
                // items the discount stays 0.
                discount = database.getKeepingProductSum() * discountForNumberOfItems / 100;
            }

            orderTot = orderTot - discount;
            String str = df.format(orderTot);
            orderTotal.setText(String.format("$%s", str));
            orderSubtotal.setText(String.format("$%s", database.getKeepingProductSum()));
            // Subtotal minus total equals the discount just applied, 12.0 in the example above;
            // this value is not passed through df.
            shippingPrice.setText(String.format("$%s", (database.getKeepingProductSum() - orderTot)));


        } else {
            // When nothing is kept, the total falls back to the user's session amount.
            orderTot = getUser().getSessionAmount();

        }
        // Runs in both branches, so the total always ends up with two decimals, e.g. 108 becomes
        // 108.00.
        orderTotal.setText(String.format("$%s", df.format(orderTot)));


    }

    private void findViewbyId() {
        text = view.findViewById(R.id.text);
        shippingPrice = view.findViewById(R.id.shippingPrice);
        orderSubtotal = view.findViewById(R.id.orderSubtotal);
        sessionAmount = view.findViewById(R.id.sessionAmount);
        // %d needs an integer value, and Locale.getDefault picks the device's digit format.
        sessionAmount.setText(String.format(Locale.getDefault(), "$%d", getUser().getSessionAmount()));
        leaveFeedback = view.findViewById(R.id.feedBack);
        recyclerView = view.findViewById(R.id.cartList);
        checkOut = view.findViewById(R.id.checkOut);
        orderTotal = view.findViewById(R.id.orderTotal);
        recyclerView.setNestedScrollingEnabled(false);
        // A failure reading the checkout text is only printed, so the rest of the screen still
        // sets up.
        try {
            text.setText(getUser().getCheckout_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setListeners() {

        leaveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The feedback screen is added over this one without hiding it, and its back stack
                // entry lets Back remove it.
                ReviewSession fragment = new ReviewSession();
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.main_content, fragment, fragment.TAG)
                        .addToBackStack("")
                        .commit();
            }
        });

        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CompleteOrderFragment fragment = new CompleteOrderFragment();
                // This fragment is hidden, not removed, so popping the back stack shows it again
                // with its state intact.
                fragment.setTAG("AlraniaHomePage");
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.main_content, fragment, fragment.TAG)
                        .hide(CheckOutFragment.this)
                        .addToBackStack("")
                        .commit();
            }
        });

    }

    @Override
    public void onViewClicked(View view, int position, int buttonState) {
        switch (view.getId()) {
            
            // Taps on a row's name or image are received but do nothing.
            case R.id.itemName:
            case R.id.itemImage:
                
                break;
            case R.id.reviewItem:
                ReviewItems reviewItems = ReviewItems.getInstance(list.get(position));
                reviewItems.setTAG("AlraniaHomePage");
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in,R.anim.fade_out)
                        .add(R.id.main_content, reviewItems, reviewItems.TAG)
                        .addToBackStack("xuz")
                        .commit();
                break;

            case R.id.switch1:
                // buttonState is 1 for return and 0 for keep. Both the model and the database are
                // updated, so a rebind and the next total calculation read the same state.
                list.get(position).setProductState("" + buttonState);
                database.updateState(list.get(position).getProductID(), String.valueOf(buttonState));
                // Totals are recomputed from the database, so the kept sum reflects the toggle at
                // once.
                setMainCalculations();
                break;
            
            default:
                break;
        }

    }
}
