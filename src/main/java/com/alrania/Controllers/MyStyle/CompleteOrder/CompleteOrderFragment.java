/*
 * Shows the final cart screen: the items the user keeps and the items being returned, read from
 * the local item database, plus a receipt and order total computed by the server, and controls for
 * a promo code, account credit and checkout. onCreateView builds the views; setItems fills the two
 * lists, and getItems then posts them to the server. The reply fills the receipt and sets
 * orderValue, which the promo handlers later lower. Applying credit runs getItems again with the
 * credit flag set. CheckOut posts the lists with the total on screen; on success it clears the
 * database, updates the cart badge and replaces this screen with PickFragment.
 */
package com.alrania.Controllers.MyStyle.CompleteOrder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.CheckoutModel;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderFragment extends BaseFragment implements RecyclerViewClickListener {

    private TextView returnCount, keepCount, orderTotal;
    private Button continueShopping, checkOut, apply_credit_balance, check_promo_button;
    private TextInputLayout promo_code_id;
    private RecyclerView recyclerView, recyclerView1;
    private RecyclerView orderReceipt;
    private ArrayList<ShoppingCartModel> keptList, returnedList;
    private CompleteOrderAdapter adapter, adapter1;
    private OrderReceiptAdapter orderReceiptAdapter;
    private EditText promoCode;
    /**
     * Last discount string from the promo check: it ends in "$" for a fixed amount and is read as
     * a percentage otherwise.
     */
    private String promoString = "";
    private ProgressDialog progressDialog;
    private ItemsDB database;
    private CheckoutModel checkoutModel;
    /**
     * Whole-number percentage taken from the user's payment discount; setPromoCalculations
     * subtracts it when at least numberOfItems items are kept.
     */
    private int discountForNumberOfItems;
    private int numberOfItems;
    /**
     * orderValue is the running total as a number: it starts from the server's total and the promo
     * handlers lower it.
     */
    private double orderValue, creditUsed;
    private DecimalFormat df;
    /**
     * Numeric part of the promo discount, in currency units or in percent depending on
     * promoString.
     */
    private double promoAmount = 0;
    private Double taxesAmount = 0.0;
    private String discountValue;
    /**
     * Sent as 1 or 0 with both the checkout-data request and the checkout request; the credit
     * button sets it.
     */
    private boolean usersCreditApplied;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        database = new ItemsDB(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.complete_cart_fragment, container, false);
        numberOfItems = getUser().getStylingPaymentData().getNumberOfItems();
        discountValue = getUser().getStylingPaymentData().getDiscount();
        // A value such as "15%" becomes 15; anything left that isn't a whole number makes
        // Integer.valueOf throw.
        discountForNumberOfItems = Integer.valueOf(discountValue.replace("%", ""));
        // ProgressDialog.show displays the dialog at once. Its content is then replaced by a bare
        // ProgressBar on a transparent window, so only a spinner shows.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        df = new DecimalFormat("0.00");

        // Views must be found before listeners are attached and lists filled, and setItems must
        // run before getItems because the request sends keptList and returnedList.
        findViewbyId();
        setListeners();
        setItems();
        getItems();
        return view;
    }

    private void setItems() {
        keptList = database.getKeepingItems();
        returnedList = database.getRetunringItems();

        // With nothing kept, the promo field, its button and the credit button are hidden along
        // with the kept list and its count.
        if (keptList != null && keptList.size() > 0) {
            apply_credit_balance.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            keepCount.setVisibility(View.VISIBLE);
            adapter = new CompleteOrderAdapter(keptList, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

        } else {
            check_promo_button.setVisibility(View.GONE);
            promo_code_id.setVisibility(View.GONE);
            apply_credit_balance.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            keepCount.setVisibility(View.GONE);
        }
        if (returnedList != null && returnedList.size() > 0) {
            recyclerView1.setVisibility(View.VISIBLE);
            returnCount.setVisibility(View.VISIBLE);
            adapter1 = new CompleteOrderAdapter(returnedList, this);
            recyclerView1.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView1.setAdapter(adapter1);

        } else {
            recyclerView1.setVisibility(View.GONE);
            returnCount.setVisibility(View.GONE);
        }
        // Dismissed here, but getItems shows the dialog again right after for its network call.
        progressDialog.dismiss();
    }

    private void getItems() {
        progressDialog.show();
        // The kept and returned lists and the credit choice as 1 or 0 go to the server, which
        // answers with the receipt and total.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getCheckoutData(getUser().getUserId()
                , getUser().getAuthKey(), getDeviceToken(), keptList, returnedList, usersCreditApplied ? 1 : 0), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "response" of "1" while the fragment is still attached counts as
                    // success; every other case takes the else branch and shows the server's
                    // "msg".
                    if (isAdded() && getActivity() != null && response.getString("response").equals("1")) {
                        progressDialog.dismiss();
                        Type type = new TypeToken<CheckoutModel>() {
                        }.getType();
                        // Gson maps the whole reply onto CheckoutModel, which supplies the receipt
                        // rows and the order total used by setMainCalculations.
                        checkoutModel = new Gson().fromJson(response.toString(), type);
                        checkOut.setVisibility(View.VISIBLE);
                        setMainCalculations();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    // Any failure while reading or mapping the reply, such as a missing key, only
                    // dismisses the spinner, so this call does not make the checkout button
                    // visible.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the item-count threshold and discount from the user's data on every resume, with
        // the same percent parsing as onCreateView.
        numberOfItems = getUser().getStylingPaymentData().getNumberOfItems();
        discountValue = getUser().getStylingPaymentData().getDiscount();
        discountForNumberOfItems = Integer.valueOf(discountValue.replace("%", ""));
    }

    private void checkPromoCode() {
        // An empty code is rejected locally with a field error and no request; a non-empty code
        // first clears any earlier error.
        if (promoCode.getText().toString().isEmpty()) {
            promo_code_id.setErrorEnabled(true);
            promo_code_id.setError("please Insert promo code");
            return;
        } else {

            promo_code_id.setErrorEnabled(false);
            promo_code_id.setError(null);
        }
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.checkPromoCode(getUser().getUserId()
                , getUser().getAuthKey(), promoCode.getText().toString(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (isAdded() && getActivity() != null && response.getString("response").equals("1")) {
                        promoString = response.getString("discount");
                        // A "$" discount is a fixed amount, anything else is a percentage
                        if (promoString.contains("$")) {
                            // For example, "$10" gives promoAmount 10.0, and "20%" on the other
                            // branch gives 20.0.
                            promoAmount = Double.parseDouble(promoString.replace("$", ""));
                            setPromoCalculations();
                        } else {
                            promoAmount = Double.parseDouble(promoString.replace("%", ""));
                            setPromoCalculationsPercentage();
                        }
                    } else {
                        // A non-success reply leaves the totals unchanged and marks the field
                        // invalid.
                        promo_code_id.setErrorEnabled(true);
                        promo_code_id.setError("Invalid promo code");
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

    private void setMainCalculations() {

        // Each count sits in its own try, so a null list leaves only that label unset and the
        // receipt and total still load.
        try {
            returnCount.setText("Returning " + returnedList.size() + " Items");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            keepCount.setText("Keeping " + keptList.size() + " Items");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            orderReceiptAdapter.updateList(checkoutModel.getCheckout());
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderTotal.setText(checkoutModel.getOrderTotal());
        // For example, "$84.50" gives 84.5. The promo handlers start from this number, so a promo
        // applied before the checkout reply arrives works from 0.
        orderValue = Double.parseDouble(checkoutModel.getOrderTotal().replace("$", ""));
    }

    private void setPromoCalculationsPercentage() {
        // Percent discount: with orderValue 80 and promoAmount 25, 80 - 80*25/100 = 60, shown as
        // "$60.00". The promo and credit controls are then hidden.
        orderValue = orderValue - ((orderValue * promoAmount) / 100);
        orderTotal.setText("$" + df.format(orderValue));
        check_promo_button.setVisibility(View.GONE);
        promo_code_id.setVisibility(View.GONE);
        apply_credit_balance.setVisibility(View.GONE);
    }

    private void setPromoCalculations() {
        // Fixed discount no larger than the current total: 50 minus 10 leaves 40, shown as
        // "$40.00".
        if (orderValue >= promoAmount) {
            orderValue = orderValue - promoAmount;
            orderTotal.setText("$" + df.format(orderValue));
            check_promo_button.setVisibility(View.GONE);
            promo_code_id.setVisibility(View.GONE);
            apply_credit_balance.setVisibility(View.GONE);
        } else {
            // When the amount exceeds the total, the code is cleared, the credit button shows
            // again and the total is rebuilt locally: kept-items sum minus session amount plus
            // taxesAmount, minus discountForNumberOfItems percent of the sum once at least
            // numberOfItems items are kept. With sum 100, session 20, taxes 0 and three kept
            // against a threshold of three at 10 percent: 100 - 20 + 0 - 10 = 70, shown as
            // "$70.00".
            apply_credit_balance.setVisibility(View.VISIBLE);
            promoCode.setText("");
            orderTotal.setText("$" + df.format(database.getKeepingProductSum()
                    - getUser().getSessionAmount()
                    + taxesAmount - (keptList.size() >= numberOfItems ? (database.getKeepingProductSum() * discountForNumberOfItems) / 100 : 0)));
        }
    }

    private void findViewbyId() {
        orderReceipt = view.findViewById(R.id.orderReceipt);
        orderReceipt.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView = view.findViewById(R.id.cartList);
        recyclerView1 = view.findViewById(R.id.cartList_);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView1.setNestedScrollingEnabled(false);
        orderReceipt.setNestedScrollingEnabled(false);
        // The receipt adapter starts empty; setMainCalculations fills it once checkout data
        // arrives.
        orderReceiptAdapter = new OrderReceiptAdapter(getContext(), new ArrayList<>());
        orderReceipt.setAdapter(orderReceiptAdapter);
        returnCount = view.findViewById(R.id.returnItems);
        keepCount = view.findViewById(R.id.keepItems);
        continueShopping = view.findViewById(R.id.continueShopping);
        checkOut = view.findViewById(R.id.checkOut);
        orderTotal = view.findViewById(R.id.orderTotal);
        promo_code_id = view.findViewById(R.id.promo_code_id);
        check_promo_button = view.findViewById(R.id.check_promo_button);
        apply_credit_balance = view.findViewById(R.id.apply_credit_balance);
        apply_credit_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A credit balance of exactly 0 blocks applying credit. Otherwise the flag is set,
                // getItems requests the totals again, and the promo and credit controls are
                // hidden.
                if (getUser().getStylingPaymentData().getCredit_balance() == 0) {
                    Toast.makeText(getContext(), "You don't have enough credit", Toast.LENGTH_SHORT).show();
                } else {
                    usersCreditApplied = true;
                    getItems();
                    promo_code_id.setVisibility(View.GONE);
                    check_promo_button.setVisibility(View.GONE);
                    apply_credit_balance.setVisibility(View.GONE);
                }

            }
        });
        promoCode = view.findViewById(R.id.promoCode);
        promoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returning true marks the Done action as handled, so its default handling does
                // not run; other actions fall through to it.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    return true;
                return false;
            }
        });
        check_promo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromoCode();
            }
        });
    }


    private void setListeners() {
        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOut();

            }
        });
        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });
    }

    private void CheckOut() {

        progressDialog.show();
        // The total sent is the text on screen with "$" removed, so it includes any promo
        // reduction, and the raw promo text goes with it. The lists are read fresh from the
        // database, not taken from keptList and returnedList.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.checkoutCart(getUser().getUserId()
                , getUser().getAuthKey(), database.getKeepingItems(), database.getRetunringItems(), orderTotal.getText().toString().replace("$", ""), getDeviceToken(), promoCode.getText().toString(), usersCreditApplied ? 1 : 0), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the reply arrives after the fragment has been detached, a success still
                    // clears the local database, but no UI is touched.
                    if (!isAdded() || getActivity() == null) {
                        progressDialog.dismiss();
                        if (response.getString("response").equals("1")) {
                            database.clear();
                        }
                        return;
                    }
                    if (response.getString("response").equals("1")) {
                        openDialog();
                        progressDialog.dismiss();
                        // The database is cleared before the cart badge is updated, so the count
                        // passed to updateCart reflects the emptied cart.
                        database.clear();
                        ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
                        ((NotificationSystem) getActivity()).showAlraniaLogo();
                        // The session state change is saved through setUser before the screen
                        // changes.
                        getUser().getStylingSession().setSessionState(5);
                        setUser(getUser());
                        PickFragment fragment = new PickFragment();

                        // Replacing the main content swaps this screen for PickFragment; the
                        // thank-you dialog opened above stays on top of it.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
                    } else {
                        progressDialog.dismiss();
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
                handleError(error, "Error retrieving cart");
            }

        });
    }

    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Thank you for trying Alrania.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onViewClicked(View view, int position, int button) {

        switch (view.getId()) {

            case R.id.itemName:


            case R.id.itemImage:

                break;

        }
    }
}
