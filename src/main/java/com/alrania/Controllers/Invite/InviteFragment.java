/*
 * Shows a referral screen: on creation it fetches the user's credit and referral figures from the
 * server, stores them on the user's payment data and fills three text views from that stored data.
 * Four share rows each call createUrl with a code from 0 to 3. createUrl asks Branch for a short
 * referral link carrying the user's name, image and invite code, falls back to a plain invite URL
 * on error, and hands the link to email, clipboard, Facebook or SMS. One progress dialog is shared
 * by the fetch and each link request: each shows it when it starts and dismisses it in its
 * callback.
 */
package com.alrania.Controllers.Invite;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends BaseFragment {

    private TextView giveText;
    private LinearLayout emailLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout facebookLayout;
    private LinearLayout messageLayout;
    private TextView currentCreditBalance;
    private TextView userSignedupCount;
    /**
     * Built once in onCreateView; connect and createUrl both show it and dismiss it in their
     * callbacks, so it must exist before setListners or connect run.
     */
    private ProgressDialog progressDialog;
    /**
     * Root of the inflated layout; findViewById looks up every child through it, so it is set
     * first.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.invite_fragment, container, false);
        // Views are looked up before setListners attaches click handlers to them.
        findViewById();
        //set progress loading dialog
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        // A bare ProgressBar on a transparent window replaces the default dialog content, so only
        // a spinner shows.
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // setListners ends by dismissing the dialog that ProgressDialog.show just opened; connect
        // then shows it again for the fetch.
        setListners();
        connect();
        return view;
    }

    private void connect() {
        progressDialog.show();
        // The request is built from the user's id, auth key and device token; the first listener
        // handles any answer and the second handles a failed request.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getPaymentDatum(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success needs the string "response" to equal "1" while the fragment is still
                    // attached and a user exists; otherwise the server's "msg" is toasted.
                    if (isAdded() && getActivity() != null && (jsonObject.getString("response").equals("1")) && getUser() != null) {
                        // Four numbers from the "data" object are copied onto the user's payment
                        // data, which inflate then reads; a missing key throws JSONException and
                        // skips the copies after it.
                        getUser().getStylingPaymentData().setCredit(jsonObject.getJSONObject("data").getDouble("credit_balance"));
                        getUser().getStylingPaymentData().setInvites_accepted(jsonObject.getJSONObject("data").getInt("invites_accepted"));
                        getUser().getStylingPaymentData().setReferral_purchase_bonus(jsonObject.getJSONObject("data").getInt("referral_purchase_bonus"));
                        getUser().getStylingPaymentData().setReferral_sign_up_bonus(jsonObject.getJSONObject("data").getInt("referral_sign_up_bonus"));
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        // A screen left before the answer came shows nothing.
                        if (isAdded())
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
                // Runs after success, rejection or a parse error alike, so the views show whatever
                // figures the user's payment data holds at that moment.
                inflate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // On a network error the views are still filled, from the figures already stored.
                inflate();
                handleError(volleyError, "");
            }
        });
    }

    private void setListners() {
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUrl(2);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUrl(3);
            }
        });

        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUrl(1);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUrl(0);
            }
        });
        progressDialog.dismiss();
    }

    private void inflate() {
        // The sign-up bonus comes first and the purchase bonus second; with 15 and 10 the text
        // reads "Give $15,Get $10".
        giveText.setText(String.format(Locale.getDefault(), "Give $%d,Get $%d", getUser().getStylingPaymentData().getReferral_sign_up_bonus(), getUser().getStylingPaymentData().getReferral_purchase_bonus()));
        // A count of 0 picks the no-friends sentence; any other count, such as 3, gives "3 Friends
        // have accepted the invitation..." instead.
        userSignedupCount.setText((getUser().getStylingPaymentData().getInvites_accepted() == 0 ? " No Friends have signed up yet. Share your link & watch the credits roll in" : getUser().getStylingPaymentData().getInvites_accepted() + " Friends have accepted the invitation. Share your link & watch the credits roll in"));
        // %s prints the balance through its string form after a dollar sign, with no rounding
        // applied.
        currentCreditBalance.setText(String.format("$%s", (getUser().getStylingPaymentData().getCredit_balance())));
    }

    private void findViewById() {
        giveText = (TextView) view.findViewById(R.id.giveText);
        emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
        copyLinkLayout = (LinearLayout) view.findViewById(R.id.copyLinkLayout);
        facebookLayout = (LinearLayout) view.findViewById(R.id.facebookLayout);
        messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
        currentCreditBalance = (TextView) view.findViewById(R.id.currentCreditBalance);
        userSignedupCount = (TextView) view.findViewById(R.id.userSignedupCount);
    }

    //pos = 0 for Email
    //pos = 1 for Copy url
    //pos = 2 for Facebook
    //pos = 3 for Message/SMS

    private void createUrl(final int pos) {
        progressDialog.show();
        String channel = "";
        // Only code 2 tags the link with the facebook channel; codes 0, 1 and 3 tag it sms, and
        // any other code leaves the channel empty.
        switch (pos) {
            case 0:
                channel = "sms";
                break;
            case 1:
                channel = "sms";
                break;
            case 2:
                channel = "facebook";
                break;
            case 3:
                channel = "sms";
                break;
        }
        // The link carries the user's full name, image and invite code, plus an Open Graph title
        // and description taken from string resources for link previews.
        BranchShortLinkBuilder shortLinkBuilder = new BranchShortLinkBuilder(getActivity())
                .addParameters("name", getUser().getFirstName() + " " + getUser().getLastName())
                .addParameters("$og_image_url", getUser().getUserImage())
                .setChannel(channel)
                .addParameters("referral_code", getUser().getInviteCode())
                .addParameters("desktop_url", "http://www.stylebox.example")
                .addParameters("$og_title", getString(R.string.alrania_referral))
                .addParameters("$og_description", getString(R.string.alrania_awesome));
        shortLinkBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // The dialog shown at the start is closed whether or not Branch produced a link.
                progressDialog.dismiss();
                if (error == null) {
                    Log.i("Branch", "Got a Branch URL " + url);
                } else {
                    Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                    System.out.println(url);
                    url = Uri.parse("http://invite.stylebox.example/" + getUser().getInviteCode()).buildUpon().toString();
                    Log.e("Branch Error", "Got a Branch URL " + url);
                }
                url = url.replace("https", "http");
                // The same code that picked the channel now picks where the link goes.
                switch (pos) {
                    case 0:
                        emailShare(url);
                        break;
                    case 1:
                        // The toast only appears when copyToClipboard reports success.
                        if (copyToClipboard(url)) {
                            Toast.makeText(getContext(), "Url is copied", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        facebookShare(url);
                        break;
                    case 3:
                        sendSMS(url);
                        break;
                }
            }
        });
    }

    private void emailShare(String url) {
        // ACTION_SENDTO with a mailto: URI limits the match to email apps. resolveActivity is
        // checked first, so a device without an email app shows a toast instead of startActivity
        // throwing.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Stylebox signup Invite");
        intent.putExtra(Intent.EXTRA_TEXT, url + "\nSign up for STYLEBOX, a brand new online styling service, & get $15 off your first order! Plus, an extra 25% off when you buy 3+ items from your box. FREE shipping & returns. NO subscription.");
        intent.setData(Uri.parse("mailto:"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "No email client installed in this device.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSMS(String url) {
        // The sms: URI targets messaging apps, and the sms_body extra pre-fills the message with
        // the link followed by the invitation text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", url + "\n Sign up for STYLEBOX, a brand new online styling service, & get $15 off your first order! Plus, an extra 25% off when you buy 3+ items from your box. FREE shipping & returns. NO subscription.");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "No messaging app installed in this device.", Toast.LENGTH_SHORT).show();
        }
    }

    private void facebookShare(String url) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        boolean facebookAppFound = false;
        // Every activity that accepts a plain-text send is scanned, and the first whose
        // lower-cased package name starts with com.facebook.katana is pinned as the target.
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        // With no matching Facebook package, the link is appended to the web sharer address and
        // opened with a view intent.
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        startActivity(shareIntent);
    }

    public boolean copyToClipboard(String url) {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
