/*
 * Hosts the photo-picking flow: a gallery tab and a camera tab in a view pager, and a toolbar
 * whose back and next buttons drive navigation. On creation it fetches product and brand
 * suggestions into the shared Session. openEditor, reached through the picker listener interfaces,
 * starts CroppingRotatingImge; when that returns result 8, a tags screen chosen by the checkFlag
 * extra is pushed. The clicks counter decides whether back steps back a screen or closes the
 * activity, and onDestroy resets Session and the RxBusNext bus.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;

import com.android.volley.Response;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.Tags;
import com.alrania.Controllers.Discover.AlraniaCamera2.UI.ToolbarView;
import com.alrania.Controllers.Discover.AlraniaCamera2.UI.ViewPagerAdapter;
import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.GalleryPickerFragmentListener;
import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.ViewPagerFixed;
import com.alrania.Controllers.Discover.AlraniaCamera2.cameraview.CapturePhotoFragmentListener;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class PicturePickerActivity extends Base implements GalleryPickerFragmentListener, CapturePhotoFragmentListener,
        ToolbarView.OnClickBackListener, ToolbarView.OnClickNextListener {
    private ToolbarView mMainToolbar;
    private ViewPagerFixed mMainViewPager;
    private TabLayout mMainTabLayout;
    private boolean checkFlag;
    /**
     * Next-button taps are published on this bus; onDestroy resets it and drops the reference.
     */
    private RxBusNext mRxBusNext = RxBusNext.getInstance();
    private Session mSession = Session.getInstance();

    /**
     * Empties the session shared with the other screens so a later flow starts clean; mRxBusNext
     * is null afterwards, so onClickNext must not run once this has happened.
     */
    @Override
    protected void onDestroy() {
        System.out.println("destroy");
        mSession.clearUp();
        mRxBusNext.reset();
        mRxBusNext = null;
        super.onDestroy();
    }

    /**
     * Editor results handled in onActivityResult minus back presses; when the value drops to zero
     * or below, back closes the activity.
     */
    int clicks = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture_picker_activity);
        // False when the extra is missing, which later opens the plain tags screen instead of the
        // lookbook one.
        checkFlag = getIntent().getBooleanExtra("checkFlag", false);
        System.out.println(checkFlag);

        /**
         * setup the view pager and the tabs
         */
        mMainViewPager = (ViewPagerFixed) findViewById(R.id.mMainViewPager);
        mMainTabLayout = (TabLayout) findViewById(R.id.mMainTabLayout);
        mMainToolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        String[] titles = {getString(R.string.gallery), getString(R.string.photo)};
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), titles);
        mMainViewPager.setAdapter(adapter);
        mMainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mMainTabLayout));
        mMainViewPager.setCurrentItem(0);
        mMainTabLayout.setupWithViewPager(mMainViewPager);
        // setOnClickBackMenuListener returns the toolbar, so the two listeners are set in one
        // chain.
        mMainToolbar.setOnClickBackMenuListener(this).setOnClickNextListener(this);
        // Fetched once per creation; the results go into Session, not into this activity.
        getBrandsList();

        // call the main tab there;
        mMainTabLayout.getTabAt(0).select();

        // The next button shows only on the second tab. This listener is added after the first tab
        // is selected, so it does not set the toolbar's starting state.
        mMainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mMainToolbar.hideNextButton();
                } else {
                    mMainToolbar.showNextButton();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void getBrandsList() {

        HttpPost hp = AlraniaPostRequestFactory.getPostAutoCompleteValues(
                getUser().getUserId(), getUser().getAuthKey(), getDeviceToken());


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // URL-encoding with ISO-8859-1 writes each character as one byte, and decoding
                    // as UTF-8 rereads those bytes. Two characters that were really the bytes of
                    // one UTF-8 character become that single character again.
                    String responseUTF8 = response.toString();
                    responseUTF8 = URLEncoder.encode(responseUTF8, "iso8859-1");
                    responseUTF8 = URLDecoder.decode(responseUTF8, "UTF-8");

                    JSONObject jsonObject = new JSONObject(responseUTF8);
                    // products and brands are read as strings and then parsed; if either key is
                    // missing, the catch below drops the whole response.
                    JSONArray products = new JSONArray(jsonObject.getString("products"));
                    JSONArray brands = new JSONArray(jsonObject.getString("brands"));
                    JSONObject[] jproducts = new JSONObject[products.length()];
                    JSONObject[] jbrands = new JSONObject[brands.length()];

                    List<Tags> list = new ArrayList<>();
                    // A list is stored only when its array is non-empty, so an empty array leaves
                    // any earlier Session list in place.
                    if (products.length() > 0) {
                        for (int i = 0; i < products.length(); i++) {
                            Map<String, String> map = new HashMap<>();
                            jproducts[i] = products.getJSONObject(i);
                            map.put("Name", jproducts[i].getString("name"));
                            map.put("Id", jproducts[i].getString("id"));
                            list.add(new Tags(map.get("Name"), map.get("Id")));
                        }
                        mSession.setProductTagsList(list);
                    }

                    if (brands.length() > 0) {
                        ArrayList<Tags> list2 = new ArrayList<>();
                        for (int i = 0; i < brands.length(); i++) {
                            Map<String, String> map = new HashMap<>();
                            jbrands[i] = brands.getJSONObject(i);
                            String name = jbrands[i].getString("name");
                            String id = jbrands[i].getString("id");
                            map.put("Name", name);
                            map.put("Id", id);
                            list2.add(new Tags(name, id));
                        }

                        mSession.setBrandsList(list2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener requestErrorListener = null;

        try {

            AlraniaServiceManager fs = new AlraniaServiceManager(hp, listener, requestErrorListener, this);
            fs.executePost();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPhotoEditor() {
        // Starts the editor with request code 8. onActivityResult checks only the result code,
        // which must also be 8.
        Intent intent = new Intent(this, CroppingRotatingImge.class);
        startActivityForResult(intent, 8);
        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.fade_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 8 from the editor moves forward. Each time, clicks rises by one (from 0 to 1
        // after the first edit) and a tags screen is pushed.
        if (resultCode == 8) {
            clicks++;
            mMainToolbar.hideNext();
            NavigatorEditorModule fragmentNavigator = new NavigatorEditorModule(getSupportFragmentManager());
            fragmentNavigator.goTo(checkFlag);
        }
    }

    @Override
    public void openEditor() {
        openPhotoEditor();
    }

    @Override
    public void onClickBack() {
        // Example: after one edit clicks is 1, back makes it 0 and the activity finishes; after
        // two edits back leaves 1 and shows the next button again.
        clicks--;
        if(clicks <= 0)
            finish();
        else
            mMainToolbar.showNext();
    }

    @Override
    public void onBackPressed() {
        // Applies the counter first, then lets the system pop the back stack or finish; at zero,
        // finish has already been requested.
        onClickBack();
        super.onBackPressed();
    }

    @Override
    public void onClickNext() {
        // Publishes true on the bus; this activity does nothing else with the tap.
        mRxBusNext.send(true);
    }
}
