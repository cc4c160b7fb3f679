/*
 * Runs the shopping cart screen: it loads cart items from the local ItemsDB, shows them in a list,
 * and asks the server for checkout figures that fill a receipt list and the order total. Removing
 * a row deletes it locally, refetches the figures and saves the cart to the server. Shipping first
 * saves the cart and, on success, sends the ship request, clears the local cart and opens the
 * tracking screen. One ProgressDialog is shared by all these requests. Saving only goes to the
 * server while the styling session state is 2.
 */
package com.alrania.Controllers.MyStyle.ShoppingCart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.CompleteOrder.OrderReceiptAdapter;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.ItemsDetailed.ItemsDetailedFragment;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.MyStyle.TrackingFragment.TrackingFragment;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.CheckoutModel;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.alrania.Utils.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cart rows, receiving image, name and remove clicks in
 * onViewClicked.
 */
public class ShoppingCartFragment extends BaseFragment implements RecyclerViewClickListener {

    private View                   view;
    private TextView               orderTotal;
    private RecyclerView           orderReceipt;
    private OrderReceiptAdapter    orderReceiptAdapter;
    private int                    numberOfItems;
    private int                    discountForNumberOfItems;
    private CheckoutModel          checkoutModel;
    private DecimalFormat          df;
    private Button                 shipIt;
    private Button                 continueShopping;
    private double                 taxesAmount;
    private RecyclerView           recyclerView;
    private ShoppingItemAdapter    adapter;
    /**
     * Cart rows read from ItemsDB. This same instance is given to the adapter and sent when
     * saving, so removals must update it along with the database.
     */
    private ArrayList<ShoppingCartModel> list;
    private TextView               textMessage;
    private ProgressDialog         progressDialog;
    private ItemsDB                database;
    private String                 discountValue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((NotificationSystem) getActivity()).showCart();

        database = new ItemsDB(getActivity().getApplicationContext());
        ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
        view = inflater.inflate(R.layout.cart_fragment, container, false);
        // show() creates and displays a bare dialog whose content is then replaced by a plain
        // ProgressBar on a transparent background, giving a spinner with no dialog frame.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views must be looked up before listeners are attached and before setItems configures the
        // RecyclerViews.
        findViewbyId();
        setListeners();
        progressDialog.show();
        df = new DecimalFormat("0.00");
        numberOfItems = getUser().getStylingPaymentData().getNumberOfItems();
        discountValue = getUser().getStylingPaymentData().getDiscount();
        // The percent sign is stripped before parsing, so "15%" becomes 15; any other non-digit
        // text makes Integer.valueOf throw.
        discountForNumberOfItems = Integer.valueOf(discountValue.replace("%", ""));
        setItems();
        return view;
    }

    /**
     * Builds both lists: the cart list from the database, and the receipt with an empty list that
     * the checkout response fills later.
     */
    private void setItems() {
        list = database.getItems();
        adapter = new ShoppingItemAdapter(list, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        orderReceipt.setLayoutManager(new LinearLayoutManager(getContext()));
        orderReceiptAdapter = new OrderReceiptAdapter(getContext(), new ArrayList<>());
        orderReceipt.setAdapter(orderReceiptAdapter);
        getItems();
    }

    private void getItems() {
        // Sends the items currently in the database, not the in-memory list, to get checkout
        // figures; the trailing null and 0 are passed as they stand.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getCheckoutData(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(),
                database.getItems(), null, 0), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A "response" of "1" means success. The isAdded and activity checks keep the
                    // callback from touching views after the fragment has been detached.
                    if (isAdded() && getActivity() != null && response.getString("response").equals("1")) {
                        progressDialog.dismiss();
                        Type type = new TypeToken<CheckoutModel>() {
                        }.getType();
                        // The whole response object is mapped to CheckoutModel, so its fields are
                        // read from the response's top-level keys.
                        checkoutModel = new Gson().fromJson(response.toString(), type);
                        setMainCalculations();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error canceling session");
            }
        });
    }

    private void setMainCalculations() {
        try {
            // A failure while filling the receipt is only logged, so the order total below is
            // still shown.
            orderReceiptAdapter.updateList(checkoutModel.getCheckout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderTotal.setText(checkoutModel.getOrderTotal());
    }

    private void findViewbyId() {
        orderTotal = (TextView) view.findViewById(R.id.orderTotal);
        orderReceipt = (RecyclerView) view.findViewById(R.id.orderReceipt);
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.cartList);
        continueShopping = (Button) view.findViewById(R.id.continueShopping);
        shipIt = (Button) view.findViewById(R.id.checkOut);
        // Turns off nested scrolling for the cart list, so it does not take part in nested
        // scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        setHowItWorks();
    }

    private void setHowItWorks() {

        // The message comes from the user data. The clickable span runs from the phrase "how it
        // works" to the end of the message.
        String message = getUser().getShopping_cart_text();
        SpannableString ss = new SpannableString(message);

        ClickableSpan span1 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                // Taps are ignored when checkInternetConnection reports no connection.
                if (!checkInternetConnection()) {
                    return;
                }
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", getUser().getCmsData().getHowItWorks());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        try {
            // If the phrase is missing, indexOf gives -1 and setSpan throws; the catch leaves the
            // message as plain text with no link.
            ss.setSpan(span1, message.indexOf("how it works"), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textMessage.setText(ss);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps, and the transparent
        // highlight hides the tap colour.
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        textMessage.setHighlightColor(Color.TRANSPARENT);
    }

    private void setListeners() {
        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack to return to the previous screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        shipIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shipping is allowed only when the cart size lies between the minimum and maximum
                // from the payment data, both inclusive. For example, with a minimum of 3 and a
                // maximum of 5, carts of 3, 4 or 5 items pass and any other size shows the error
                // message.
                if (list.size() <= getUser().getStylingPaymentData().getMax_number_of_items_to_ship()
                        && list.size() >= getUser().getStylingPaymentData().getNumberOfItemsToShip()) {
                    progressDialog.show();
                    // The cart is saved first, and shipPackage runs only from the save callback,
                    // so the server has the current cart before shipping.
                    saveApi(true);
                } else {
                    Toast.makeText(getContext(), getUser().getStylingPaymentData().getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Asks the server to ship the saved cart. On success the local cart is cleared, the session
     * state moves to 3 and the tracking screen replaces this one.
     */
    private void shipPackage() {

        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.shipIt(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed before any check, so the spinner closes whatever the result.
                    progressDialog.dismiss();
                    if (isAdded() && getActivity() != null && response.getString("response").equals("1")) {
                        database.clear();
                        getUser().getStylingSession().setSessionState(3);
                        TrackingFragment fragment = new TrackingFragment();
                        fragment.setTAG("AlraniaHomePage");
                        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(
                                R.id.main_content, fragment, fragment.TAG).commit();
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error Shipping item, please retry again!");
            }
        });

    }

    /**
     * isShipIt chooses what follows a successful save: the ship request, or just closing the
     * spinner.
     */
    private void saveApi(final boolean isShipIt) {
        // Outside session state 2 nothing is sent. The spinner is closed here only on the ship
        // path, because on the remove path the checkout refetch closes it.
        if (getUser().getStylingSession().getSessionState() != 2) {
            if (isShipIt)
                progressDialog.dismiss();
            return;
        }
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.saveShoppingCart(getUser().getUserId(), getUser().getAuthKey(), list, getDeviceToken(), getUser().getStylingSession().getSessionState()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (isAdded() && getActivity() != null) {
                        if (response.getString("response").equals("1")) {
                            if (isShipIt)
                                shipPackage();
                            else
                                progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error saving cart");
            }
        });
    }

    @Override
    public void onViewClicked(View v, int position, int data) {
        // Rows are told apart by the clicked view's id, not by the data code, which the cart
        // adapter sends as 0 for every view.
        switch (v.getId()) {
            case R.id.itemImage:
            case R.id.itemName: {
                // The detail screen is opened with the row's outlook id and product id.
                ItemsDetailedFragment fragment = ItemsDetailedFragment.getInstance(list.get(position).getProductOutlookID(), list.get(position).getProductID());
                fragment.setTAG("AlraniaHomePage");
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(
                        R.id.main_content, fragment, fragment.TAG).commit();
            }
            break;
            case R.id.remove: {
                // The item leaves the database first, so getItems, which reads the database,
                // requests figures only for the remaining items. Next the in-memory list and
                // adapter are updated, the cart badge gets the new count, and the trimmed list is
                // saved.
                progressDialog.show();
                database.delete(list.get(position).getProductID());
                // position comes from getAdapterPosition in the row holder, so it matches the row
                // that was tapped.
                list.remove(position);
                adapter.updateList(list);
                getItems();
                ((NotificationSystem) getActivity()).updateCart(list.size());
                saveApi(false);
            }
            break;
            default:
                break;
        }
    }

}
