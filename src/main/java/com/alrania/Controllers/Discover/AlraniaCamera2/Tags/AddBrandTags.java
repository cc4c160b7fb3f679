/*
 * Lets the user pin product tags onto the image that the session holds as the file to upload. A
 * touch on the preview stores the touch point in x1 and y1 and opens a full-screen dialog. There
 * the user picks a product type and a brand from auto-complete lists and may add a price with a
 * currency symbol and a website. A valid save appends an AlraniaTagForPost to tags and adds a pin
 * ImageView at that point. The product and brand lists come from the session when both are set, or
 * else from a request whose reply fills the session. Next copies the pins and tags into the
 * session, writes a summary into a static addTags view chosen by checkFlag, and removes the
 * fragment.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.Tags;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.AlraniaCamera2.LookbookTags;
import com.alrania.Controllers.Discover.AlraniaCamera2.Session;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.AlraniaTagForPost;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.TagItemAdapter;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.Tags;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.android.gms.analytics.HitBuilders;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBrandTags extends BaseFragment {

    private View view;
    private ImageView imagePreview;
    private ImageView tagPinImageView;
    private AutoCompleteTextView kindAutoCompleteTextView;
    private AutoCompleteTextView fromWhereAutoCompleteTextView;
    private RelativeLayout mainLayout;
    private TextView next;
    private View.OnTouchListener imagePreviewClickListener;
    /**
     * Tags saved through the dialog in this instance; the save button appends to it and
     * updateTagViews matches its x1/y1 strings against pin positions. Nothing here reads it back
     * from the session.
     */
    private ArrayList<AlraniaTagForPost> tags = new ArrayList<>();
    /**
     * Stays null until onCreateView restores it from the session or the first save creates it.
     * Pins that updateTagViews takes off the layout stay in this list.
     */
    private ArrayList<ImageView> pinsArrayList;
    /**
     * x1 and y1 hold the last touch point on the preview as String.valueOf(float) text, for
     * example "120.5". The save button parses them back with Float.valueOf to place the pin.
     */
    private String x1, y1, URL;
    private TagItemAdapter tagsListAdapter;
    private ListView tagsListView;
    private Session mSession = Session.getInstance();
    /**
     * Post-incremented on each save, so the first tag gets id "0", the next "1", and so on for the
     * life of this instance.
     */
    private int tagID = 0;
    /**
     * Read from the arguments, default false. When true, a website is required to save and the
     * summary goes to LookbookTags instead of TagsFragment.
     */
    private boolean checkFlag;
    private ImageView back;
    private TagDialog dialog;
    public ArrayAdapter<Tags> brandsAdapter;
    ArrayAdapter<Tags> productsAdapter;

    @Override
    public void onResume() {
        // Reloads the preview from the session's upload file on every resume. Any exception thrown
        // on the way is printed, and the fragment carries on.
        System.out.println(mSession.getFileToUpload().getAbsolutePath());
        System.out.println(URL);
        try {
            Bitmap bitmap = (BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath()));
            imagePreview.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_tags_layout, container, false);


        // getArguments() is dereferenced directly, so arguments must be supplied. URL may be
        // absent; here it is only printed in onResume.
        checkFlag = getArguments().getBoolean("checkFlag",false);
        URL = this.getArguments().getString("URL");
        imagePreview = (ImageView) view.findViewById(R.id.imgPreviewmain);
        tagPinImageView = (ImageView) view.findViewById(R.id.toptouchicon);
        mainLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        next= (TextView)view.findViewById(R.id.next);
        back = (ImageView) view.findViewById(R.id.back);




        // The preview is decoded here once and again in onResume, which runs after this on the
        // same resume.
        Bitmap bitmap = (BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath()));
        imagePreview.setImageBitmap(bitmap);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by removing only this fragment. The session is not written, so tags saved
                // during this visit are not handed on.
                getFragmentManager().beginTransaction().remove(AddBrandTags.this).commit();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The session receives the live lists themselves. Next stays hidden until tags has
                // at least one entry, since updateTagViews controls its visibility.
                mSession.setSelectedTags(pinsArrayList);
                mSession.setSelectedTagsToshare(tags);
                TagItemAdapter adapter = (TagItemAdapter) tagsListView.getAdapter();
                String list_tags = getString(R.string.tags_added);
                // Appends " <type> <brand>, " for each adapter item to the tags_added prefix.
                // Items Shirt/BrandA and Shoes/BrandB give "<prefix> Shirt BrandA,  Shoes BrandB,
                // ". The adapter's items are the tags list set on each save.
                for (int i = 0; i < adapter.listItems.size(); i++) {

                    list_tags = list_tags + " " + adapter.listItems.get(i).getProduct_type_name() + " " + adapter.listItems.get(i).getBrand_name() + ", ";

                }
                // checkFlag decides which screen's static addTags view receives the summary and
                // turns black.
                if(checkFlag){

                    LookbookTags.addTags.setText(list_tags);
                    LookbookTags.addTags.setTextColor( Color.BLACK);

                }
                else {
                    TagsFragment.addTags.setText(list_tags);
                    TagsFragment.addTags.setTextColor(Color.BLACK);
                }

                getFragmentManager().beginTransaction().remove(AddBrandTags.this).commit();


            }
        });

        // The dialog is created once per view. Its constructor assigns kindAutoCompleteTextView
        // and fromWhereAutoCompleteTextView before it may start getBrandsList, whose reply writes
        // to both views.
        dialog = new TagDialog();
        tagsListView = (ListView) view.findViewById(R.id.tagsListView);
        tagsListAdapter = new TagItemAdapter(getActivity(), new TagsListCallBack());
        tagsListView.setAdapter(tagsListAdapter);

        // Runs for every touch event on the preview, not only taps. Each call overwrites x1 and y1
        // with coordinates relative to the preview. Returning true consumes the gesture, so its
        // later events keep arriving here.
        imagePreviewClickListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getTracker().send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Click").setLabel("Show add tags dialog in add tags view").build());

                if (!dialog.isShowing()) {
                    dialog.show();
                }


                x1 = String.valueOf(event.getX());
                y1 = String.valueOf(event.getY());


                return true;
            }
        };

        imagePreview.setOnTouchListener(imagePreviewClickListener);

        // When tags is empty, as on a new instance, updateTagViews hides next and calls removeView
        // for every restored pin.
        if (null != mSession.getSelectedTags()) {
            pinsArrayList = mSession.getSelectedTags();

            updateTagViews();

        }

        return view;
    }

    /**
     * Shows next only when tags is non-empty. Then it removes from mainLayout each pin whose X and
     * Y equal no tag's parsed x1/y1. It needs pinsArrayList to be non-null. It runs after each
     * save and whenever the list adapter sends a message through TagsListCallBack.
     */
    public void updateTagViews() {
        if (tags.size() == 0 ) {   //no tags added
             next.setVisibility(View.GONE);
        }
        else{
             next.setVisibility(View.VISIBLE);

        }
        for (int i = 0; i < pinsArrayList.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < tags.size(); j++) {
                // The floats are compared exactly, which matches because each pin's X and Y were
                // set from Float.valueOf of the same x1/y1 strings. A string "120.5" yields the
                // same float on both sides.
                if (pinsArrayList.get(i).getX() == Float.valueOf(tags.get(j).getX1()) && pinsArrayList.get(i).getY() == Float.valueOf(tags.get(j).getY1())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {

                mainLayout.removeView(pinsArrayList.get(i));
            }
        }

    }

    /**
     * Posts the user id, auth key and device token, and on reply fills the product and brand
     * auto-complete lists. All parse failures are caught and printed, leaving the current adapters
     * in place.
     */
    private void getBrandsList() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getPostAutoCompleteValues(
                    getUser().getUserId(),
                    getUser().getAuthKey(),
                    getDeviceToken()), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                System.out.println("hi");
                                // Encodes each char up to U+00FF as one percent-escaped byte, then
                                // decodes those bytes as UTF-8. Text whose UTF-8 bytes were read
                                // one byte per char is rebuilt this way: the chars Ã© (0xC3 0xA9)
                                // become é.
                                String data = URLDecoder.decode(URLEncoder.encode(response.toString(), "iso8859-1"), "UTF-8");
                                System.out.print("go " + data);
                                JSONObject jsonObject = new JSONObject(data);
                                // Both keys are read with getString and reparsed, so the value may
                                // be a JSON array or a string holding array text. A missing key
                                // throws, and the catch below handles it.
                                JSONArray products = new JSONArray(jsonObject.getString("products"));
                                JSONArray brands = new JSONArray(jsonObject.getString("brands"));
                                JSONObject[] productstagsArray = new JSONObject[products.length()];
                                JSONObject[] brandstagsArray = new JSONObject[brands.length()];
                                List<Tags> productsTags = new ArrayList<>();
                                if (products.length() > 0) {

                                    for (int i = 0; i < products.length(); i++) {


                                        productstagsArray[i] = products.getJSONObject(i);
                                        System.out.println(productstagsArray[i].getString("name"));
                                        Map<String, String> map = new HashMap<>();

                                        map.put("Name", productstagsArray[i].getString("name"));
                                        map.put("Id", productstagsArray[i].getString("id"));
                                        productsTags.add(new Tags(map.get("Name"), map.get("Id")));


                                    }

                                    // The parsed product list is stored only if the session has
                                    // none yet; otherwise the session's list is shown and the
                                    // fresh one is dropped. Brands, by contrast, always overwrite
                                    // the session below.
                                    if (mSession.getProductTagsList() == null) {
                                        mSession.setProductTagsList(productsTags);
                                        productsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinnerdrop, productsTags);

                                        // Typed text is cleared before the adapter is attached, so
                                        // a half-typed product type is discarded when the list
                                        // arrives.
                                        kindAutoCompleteTextView.setText("");
                                        kindAutoCompleteTextView.setAdapter(productsAdapter);
                                    } else {
                                        productsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinnerdrop, mSession.getProductTagsList());

                                        kindAutoCompleteTextView.setText("");
                                        kindAutoCompleteTextView.setAdapter(productsAdapter);
                                    }


                                }
                                // An empty brands array leaves the brand view and the session's
                                // brand list untouched.
                                if (brands.length() > 0) {
                                    ArrayList<Tags> brandsTagsList = new ArrayList<Tags>();
                                    for (int i = 0; i < brands.length(); i++) {

                                        brandstagsArray[i] = brands.getJSONObject(i);
                                        String name = brandstagsArray[i].getString("name");
                                        String id = brandstagsArray[i].getString("id");
                                        Map<String, String> map = new HashMap<>();

                                        map.put("Name", name);
                                        map.put("Id", id);
                                        brandsTagsList.add(new Tags(name, id));


                                    }


                                    mSession.setBrandsList(brandsTagsList);
                                    brandsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinnerdrop, brandsTagsList);

                                    fromWhereAutoCompleteTextView.setText("");
                                    fromWhereAutoCompleteTextView.setAdapter(brandsAdapter);


                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are passed to the base fragment's handleError with the
                    // failed_request message; the views keep whatever adapters they had.
                    handleError(error, getString(R.string.failed_request));

                }
            });

    }

    /**
     * A full-screen white dialog with no title that collects one tag. It is built once per view
     * and reused. It reads and writes the outer fragment's fields: tags, pins, x1/y1 and both
     * auto-complete views.
     */
    private class TagDialog extends Dialog {
        private final ArrayAdapter Currencydapter;
        /**
         * Holds the picked currency's symbol, not its code, and is appended to the price when a
         * tag is saved. It is set only by picking from the currency list and is cleared to "" when
         * a tag is saved without a price.
         */
        private String currency_id;

        @SuppressLint("WrongViewCast")
        protected TagDialog() {
            super(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.white);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                setContentView(R.layout.addingtags_dialog);

            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                // retry inflating the layout on the UI thread after a short delay
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setContentView(R.layout.addingtags_dialog);
                            }
                        });
                    }
                }).start();
            }

            final EditText priceEditText = (EditText) findViewById(R.id.editPrice);
            final AutoCompleteTextView currencyEditText = (AutoCompleteTextView) findViewById(R.id.editCurrency);
            final EditText websiteEditText = (EditText) findViewById(R.id.editWebsite);
       kindAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.editwhatis);
            fromWhereAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.editbuy);


            // The two lists run in parallel: the same index holds "CODE (symbol)" for display and
            // the bare symbol. getSymbol is evaluated before either add, so a currency that throws
            // is skipped in both and the indexes stay aligned.
            List<String> listCurr = new ArrayList<String>();
            final List<String> statiDaConvertire = new ArrayList<String>();
            // From API 19 the platform's full currency set is used in its own iteration order.
            // Older versions collect unique currency codes from every available locale, and the
            // list ends up sorted by code.
            if (Build.VERSION.SDK_INT >= 19) {
                for (Currency currency : Currency.getAvailableCurrencies()) {
                    try {
                        listCurr.add(currency.getCurrencyCode() + " (" + currency.getSymbol() + ")");
                        statiDaConvertire.add(currency.getSymbol());
                    } catch (Exception e) {

                    }

                }
            } else {
                ArrayList<String> currencyCodes = new ArrayList<String>();
                for (Locale locale : Locale.getAvailableLocales()) {
                    try {
                        String code = Currency.getInstance(locale).getCurrencyCode();
                        if (!currencyCodes.contains(code)) {
                            currencyCodes.add(code);
                        }
                    } catch (Exception e) {
                    }

                    Collections.sort(currencyCodes);
                }

                for (String currencyCode : currencyCodes) {
                    try {
                        Currency currency = java.util.Currency.getInstance(currencyCode);
                        listCurr.add(currency.getCurrencyCode() + " (" + currency.getSymbol() + ")");
                        statiDaConvertire.add(currency.getSymbol());
                    } catch (Exception e) {

                    }
                }
            }
            // Any touch opens the full currency list. Returning false lets the field still take
            // focus and its normal touch handling.
            currencyEditText.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    currencyEditText.showDropDown();
                    return false;
                }
            });
            Currencydapter = new ArrayAdapter<String>(getContext(), R.layout.spinnerdrop, listCurr);
            currencyEditText.setAdapter(Currencydapter);


            // The back icon goes through onBackPressed, which this class overrides to dismiss, so
            // the dialog and its typed values survive for the next touch.
            ImageView back = (ImageView) findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTracker().send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Click").setLabel("Cancel add tags dialog in add tags view").build());

                    TagDialog.super.onBackPressed();

                }
            });


            //Tag listeners


            kindAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The list opens only when the session already has product types. The adapter
                    // itself may have come from the request reply.
                    if (mSession.getProductTagsList() != null && mSession.getProductTagsList().size() > 0) {
                        kindAutoCompleteTextView.showDropDown();
                    }
                    return false;
                }
            });
            fromWhereAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mSession.getBrandsList() != null && mSession.getBrandsList().size() > 0) {
                        fromWhereAutoCompleteTextView.showDropDown();

                    }
                    return false;
                }
            });

            // One-element arrays let the item-click listeners store the picked ids. brand_id keeps
            // the last picked id across saves, because clearing the text fields does not reset it.
            // product_type_id is reset after each save.
            final String[] brand_id = new String[1];
            final String[] product_type_id = new String[1];
            Button button = (Button) findViewById(R.id.ButtonSaveTag);


            // Checks run in order, and only the first failing rule shows a toast: a website when
            // checkFlag is set, a price if a currency is typed, a picked currency if a price is
            // typed, product and brand text, a picked product id, and a valid URL if a website is
            // typed. Brand text is required, but brand_id is not checked.
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    ((AlraniaApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Click").setLabel("Submit tag in add tags dialog").build());

                    if(checkFlag && websiteEditText.getText().toString().isEmpty()){
                        Toast.makeText(getActivity(),R.string.add_web_site_link,Toast.LENGTH_SHORT).show();
                    }else
                    if (priceEditText.getText().toString().isEmpty() && !currencyEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.insert_price_tag, Toast.LENGTH_SHORT).show();
                    } else if ((currencyEditText.getText().toString().isEmpty() || currency_id == null || currency_id.isEmpty()) && !priceEditText.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.select_currency, Toast.LENGTH_SHORT).show();
                    } else if (kindAutoCompleteTextView.getText().toString().equals("") || fromWhereAutoCompleteTextView.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.alrania_error_empty_tags), Toast.LENGTH_SHORT).show();

                    } else if(product_type_id[0] == null || product_type_id[0].isEmpty() ){
                        Toast.makeText(getActivity(), getResources().getString(R.string.alrania_error_select_from_list), Toast.LENGTH_SHORT).show();
                    }


                        else if (websiteEditText.getText().length() > 0 && !websiteEditText.getText().toString().isEmpty() && !Patterns.WEB_URL.matcher(websiteEditText.getText().toString()).matches()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.alrania_error_url), Toast.LENGTH_SHORT).show();
                    } else {
                        if (priceEditText.getText().toString().isEmpty()) {
                            currency_id = "";
                        }

                        // The price field is price text plus symbol, so "12" with "$" becomes
                        // "12$", and an empty price gives "". The id is the current tagID before
                        // it increments.
                        tags.add(new AlraniaTagForPost(brand_id[0], fromWhereAutoCompleteTextView.getText().toString(), product_type_id[0], kindAutoCompleteTextView.getText().toString(), String.valueOf(tagID++), "", "", websiteEditText.getText().toString(), priceEditText.getText().toString() + currency_id, x1, y1));
                        tagsListAdapter.setListItems(tags);


                        // The new pin copies the template pin's drawable and layout params and is
                        // placed at the parsed touch point on mainLayout.
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setImageDrawable(tagPinImageView.getDrawable());
                        imageView.setLayoutParams(tagPinImageView.getLayoutParams());
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setX(Float.valueOf(x1));
                        imageView.setY(Float.valueOf(y1));

                        if (pinsArrayList == null) {
                            pinsArrayList = new ArrayList<>();
                        }
                        pinsArrayList.add(imageView);
                        mainLayout.addView(imageView);

                        // The product id is reset with its text, while brand_id, currency_id and
                        // the currency field keep their values for the next tag.
                        kindAutoCompleteTextView.setText("");
                        product_type_id[0] = null;
                        fromWhereAutoCompleteTextView.setText("");
                        priceEditText.setText("");
                        websiteEditText.setText("");
                        // The dialog is dismissed first, then updateTagViews shows next, since
                        // tags now holds at least this one entry.
                        TagDialog.super.onBackPressed();
                        updateTagViews();

                    }
                }
            });


            // The request is skipped only when the session has both lists; if either is missing,
            // both are fetched again.
            if (mSession.getProductTagsList() != null && mSession.getBrandsList() != null) {
                productsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinnerdrop, mSession.getProductTagsList());
                brandsAdapter = new ArrayAdapter<>(getContext(), R.layout.spinnerdrop, mSession.getBrandsList());
                kindAutoCompleteTextView.setAdapter(productsAdapter);


                fromWhereAutoCompleteTextView.setAdapter(brandsAdapter);


            } else {

                getBrandsList();
            }






            fromWhereAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the filtered drop-down, and getItemAtPosition returns
                    // the Tags shown there, so the id matches the visible choice.
                    Tags selected = (Tags) parent.getItemAtPosition(position);
                    brand_id[0] = selected.getId();
                }
            });

            kindAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This is the only place product_type_id is set, so typed text that matches no
                    // pick fails the select-from-list check.
                    Tags selected = (Tags) parent.getItemAtPosition(position);
                    product_type_id[0] = selected.getId();

                }
            });

            currencyEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position is within the filtered drop-down, so the picked entry is looked
                    // up in the full list to index the parallel symbol list built above.
                    currency_id = statiDaConvertire.get(listCurr.indexOf(parent.getItemAtPosition(position)));
                }
            });
        }

        @Override
        public void onBackPressed() {

            // Dismissing instead of the default handling keeps this instance and its field state
            // for reuse, whether closed by the hardware back key or by the back icon.
            dismiss();
        }
    }

    /**
     * Given to TagItemAdapter as its callback. Any message it sends, whatever its content, reruns
     * updateTagViews and is reported as handled.
     */
    private class TagsListCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            updateTagViews();
            return true;
        }
    }
}
