/*
 * Screen where the user writes a request to a chosen stylist and starts a styling session. The
 * stylist comes in through the arguments set by getInstance, and onCreateView reads it before
 * findViewById and setData, which both use it. Pressing the style button checks for a description,
 * then a saved card, then a shipping address. Missing data opens the payment or address screen for
 * a result, and onActivityResult carries the chain on until sendRequest posts the session. On
 * success the user's session state is saved, the cart database is cleared and the waiting screen
 * replaces this one.
 */
package com.alrania.Controllers.MyStyle.Style;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.Address.AddressActivity;
import com.alrania.Controllers.MyStyle.InBetweenScreen.WaitingFragment;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.StylistModel;
import com.alrania.Controllers.MyStyle.Payment.StripePayment;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.WebViewActivity;
import com.alrania.Utils.layouts.StateProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleFragment extends BaseFragment {
    /**
     * Labels passed to the step progress bar in findViewById, one per step.
     */
    String[] descriptionData = {"Pick", "Style", "Shop"};
    /**
     * Bundle key under which getInstance stores the stylist and onCreateView reads it back.
     */
    public static String USER_KEY = "alrania_stylist_key";
    /**
     * Read from the arguments in onCreateView. setData, the link text, the profile tap and
     * sendRequest all dereference it, so the fragment needs a non-null model from getInstance.
     */
    private StylistModel stylist;
    private TextView message, howItWorks;
    private EditText description;
    private Button style;
    /**
     * Local cart store. Its product count feeds the cart badge on create, and it is cleared once a
     * session starts.
     */
    private ItemsDB database;
    private ImageView userImage;
    private View view;
    /**
     * Last string returned by the payment or address screen; only "done" and "notYet" change the
     * flow.
     */
    private String result = "";
    /**
     * Created in sendRequest and dismissed on each branch of both response listeners, including a
     * JSON parse failure.
     */
    private ProgressDialog progressDialog;


    /**
     * A null model leaves the bundle without the key, so onCreateView then keeps stylist null.
     */
    public static StyleFragment getInstance(StylistModel stylistModel) {
        StyleFragment fragment = new StyleFragment();
        Bundle bundle = new Bundle();
        if (stylistModel != null) {
            bundle.putSerializable(USER_KEY, stylistModel);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // If the host activity does not implement NotificationSystem, the cast fails and the
        // exception is only logged; view creation goes on.
        try {
            ((NotificationSystem) Objects.requireNonNull(getActivity()))
                    .showAlraniaLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must exist before the cart update below, which reads its product count.
        database = new ItemsDB(getActivity().getApplicationContext());
        try {
            ((NotificationSystem) getActivity()).updateCart(database.getProductsCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stylist has to be set before findViewById and setData, whose listeners and text read
        // it.
        if (getArguments() != null) {
            stylist = (StylistModel) getArguments().getSerializable(USER_KEY);
        }
        view = inflater.inflate(R.layout.style_fragment, container, false);
        // findViewById assigns message and userImage, which setData then fills, so these two calls
        // cannot be swapped.
        findViewById();
        setData();
        return view;
    }

    private void setHowItWorks() {
        // The link runs from the first "how it works" in the combined text to its end. If the
        // resource string ends with those words, only they are clickable.
        String message = "Alrania (" + stylist.getUserName() + ") " + getString(R.string.style_string);
        SpannableString spanned = new SpannableString(message);
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Nothing opens without a connection. Unlike the other link, the page address
                // comes from the user's CMS data.
                if (!checkInternetConnection())
                    return;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", getUser().getCmsData().getHowItWorks());
                startActivity(intent);
            }
        }, message.indexOf("how it works"), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.message.setText(spanned);
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
        this.message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setData() {
        // The placeholder shows while the stylist's image loads; the disk cache keeps the decoded
        // resource.
        GlideApp
                .with(getContext())
                .load(stylist.getUserImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(userImage);
        // Set how it works link
        setHowItWorks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the payment screen and code 2 the address screen, matching the
        // startActivityForResult calls in this class.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                result = data.getStringExtra("result");
                // After payment, "done" goes straight to the request, while "notYet" chains to the
                // address screen under code 2, the same code the style button uses.
                if (result.equals("done")) {
                    sendRequest();
                } else if (result.equals("notYet")) {
                    Intent intent = new Intent(getContext(), AddressActivity.class);
                    intent.putExtra("flag", false);
                    startActivityForResult(intent, 2);
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                result = data.getStringExtra("result");
                // The address screen only continues on "done"; any other result leaves the user on
                // this screen.
                if (result.equals("done")) {
                    sendRequest();
                }
            }
        }
    }


    private void findViewById() {
        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateProgress);
        stateProgressBar.setStateDescriptionData(descriptionData);
        description = (EditText) view.findViewById(R.id.description);
        description.setImeOptions(EditorInfo.IME_ACTION_DONE);
        message = (TextView) view.findViewById(R.id.message);
        howItWorks = view.findViewById(R.id.howItWorks);

        // The span ends at length - 1. For "How it works!" that is 13 - 1 = 12, so every character
        // except the final "!" is clickable.
        SpannableString spanned = new SpannableString("How it works!");
        spanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!checkInternetConnection())
                    return;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", "https://styling.example/pages/how_it_works");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, 0, spanned.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.howItWorks.setText(spanned);
        this.howItWorks.setMovementMethod(LinkMovementMethod.getInstance());

        userImage = view.findViewById(R.id.userImage);
        style = (Button) view.findViewById(R.id.style);
        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty description, no card (flag 0), no shipping address
                // (flag 0). Only when all three pass does the request go out directly. A
                // description of only spaces passes, since only isEmpty is tested.
                if (description.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please give your stylist a little more info about what you're looking for.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (getUser().getHasCreditCardSet() == 0) {
                        Intent intent = new Intent(getContext(), StripePayment.class);
                        intent.putExtra("shippingFlag", false);
                        // The result comes back to onActivityResult under code 1. shippingFlag is
                        // false here and true when the server answers "-2".
                        startActivityForResult(intent, 1);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
                    } else if (getUser().getHasShippingAddress() == 0) {
                        Intent intent = new Intent(getContext(), AddressActivity.class);
                        intent.putExtra("flag", false);
                        startActivityForResult(intent, 2);
                        ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
                    } else
                        sendRequest();
                }
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen gets a AlraniaUser built from only the stylist's id, name and
                // image.
                AlraniaUser alraniaUser = new AlraniaUser();
                alraniaUser.setUserId(stylist.getUserId());
                alraniaUser.setUserName(stylist.getUserName());
                alraniaUser.setUserImage(stylist.getUserImage());

                // The profile is added on top of this fragment and put on the back stack, so Back
                // returns here instead of rebuilding this screen.
                ProfileFragment profile = ProfileFragment.getInstance(alraniaUser);
                profile.setTAG("AlraniaHomePage");
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.main_content, profile, profile.TAG)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }


    private void sendRequest() {
        // A dialog with no title or message is turned into a bare spinner on a transparent window.
        progressDialog = ProgressDialog.show(getContext(), null, null);
        progressDialog.setContentView(new ProgressBar(getContext()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        String mEncodedUrl;
        try {
            // The description is URL-encoded as UTF-8 before it goes into the request, so "red
            // dress" is sent as "red+dress". The raw text is used only if encoding throws.
            mEncodedUrl = URLEncoder.encode(description.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mEncodedUrl = description.getText().toString();
            e.printStackTrace();
        }

        // The session ties together the signed-in user's id and auth key, the stylist's id and
        // this device's token.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.createStylingSession(getUser().getUserId(),
                getUser().getAuthKey(),
                mEncodedUrl,
                stylist.getUserId(),
                getDeviceToken()),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // "1" counts as success; the screen changes only while the fragment
                            // is attached. "-2" reopens the card screen, and any other code
                            // shows the server message.
                            if (response.getString("response").equals("1")) {
                                if (isAdded() && getActivity() != null)
                                    Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                                // Session state 1 is written into the user and saved with setUser
                                // even when the fragment is detached, so the saved user records
                                // the started session either way.
                                getUser().getStylingSession().setSessionState(1);
                                setUser(getUser());
                                if (isAdded() && getActivity() != null) {
                                WaitingFragment waitingFragment = new WaitingFragment();
                                // The tag lets the activity find the waiting screen under the same
                                // name the profile screen uses.
                                waitingFragment.TAG = "AlraniaHomePage";
                                ((FragmentActivity) getContext()).getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                        .replace(R.id.main_content, waitingFragment, waitingFragment.TAG)
                                        .commit();
                                }

                                try {
                                    // The cart is emptied after the session starts. A failure here
                                    // is only logged and does not undo the session.
                                    database.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else if (!isAdded() || getActivity() == null) {
                                // Once detached, only the dialog is closed, because the branches
                                // below need a context for toasts and activities.
                                progressDialog.dismiss();
                            }
                            else if(response.getString("response").equals("-2")) {
                                progressDialog.dismiss();
                                Intent intent = new Intent(getContext(), StripePayment.class);
                                intent.putExtra("shippingFlag", true);
                                // Reopens payment with shippingFlag true under code 1, so a "done"
                                // result leads back through onActivityResult to another
                                // sendRequest.
                                startActivityForResult(intent, 1);
                                ((Activity) getContext()).overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
                                Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response only closes the dialog and logs the error; the
                            // user sees no message.
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // handleError gets a fallback message to show for network failures.
                        handleError(error, "Failed to start a session, please try again.");
                    }
                }
        );
    }
}
