/*
 * Drives posting through real activities under Robolectric. Main's Discover tab opens
 * PicturePickerActivity, whose gallery and camera pages hand a picture to CroppingRotatingImge.
 * The editor's result brings up the details screen, and a share ends at the test server. The
 * Pictures provider answers MediaStore image queries with files the test writes, and
 * CameraWithSensor makes the shutter deliver a generated 640x480 frame. Session.getInstance()
 * holds the file to upload and the brand list between steps, so tests read it directly. Helpers
 * replay the user's route and find shown views by text, waiting through Start.waitUntil because
 * loading and server replies land later.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.UploadActivity;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Saved;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Posting, as a signed-in user does it from the Discover tab: the picker's gallery and camera
 * pages, the crop screen, the details of a post or a lookbook post, and the share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {

    /** The device's picture store as MediaStore hands it to the gallery page, newest first. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. setUp fills this list and the
         * provider reads it: index 0 is the oldest picture and the last entry the newest.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI gets rows; any other URI yields null.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Walks the list backwards so the newest file is the first row, giving _ID = index +
            // 1. With two files the rows are (2, newest.jpg) then (1, older.jpg).
            for (int i = files.size() - 1; i >= 0; i--)
                cursor.addRow(new Object[]{i + 1, files.get(i).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps a content URI's id back to its file: id 2 opens files.get(1). Any id outside
            // 1..size throws IndexOutOfBoundsException rather than FileNotFoundException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every entry is reported as JPEG, matching the format save writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's camera, whose shutter hands over a landscape JPEG that the test makes. */
    @Implements(Camera.class)
    public static class CameraWithSensor extends ShadowCamera {
        /**
         * The real Camera instance, handed back to the picture callback as the app's own camera.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A landscape frame, red on the left and blue on the right. With the back camera's
            // orientation of 90, the camera test expects it saved as 480x640.
            picture(640, 480, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private AlraniaTestServer server;
    /**
     * The Discover host. It started the picker for a result, so pickerIntent is kept to hand the
     * picker's result back to it.
     */
    private Main main;
    private PicturePickerActivity picker;
    private Intent pickerIntent;

    @Before
    public void setUp() throws Exception {
        // The server the app talks to for this test; tearDown stops it.
        server = Start.backend();
        Pictures.files.clear();
        // Order matters: the provider lists the last added first, so newest.jpg is grid position 0
        // and older.jpg position 1.
        Pictures.files.add(save(picture(300, 200, Color.GREEN, Color.GREEN), "older.jpg"));
        Pictures.files.add(save(picture(400, 300, Color.RED, Color.BLUE), "newest.jpg"));
        // Registered under the "media" authority, which MediaStore URIs use, so the app's picture
        // queries reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // Storage permissions are granted by default; the permission test denies them again before
        // opening the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // the user leaves: the picker goes, and with it the posting session
        if (picker != null) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(picker);
        server.stop();
    }

    // ---- the jobs ----

    @Test
    public void newPostOpensThePickerOnTheGalleryWithTheCameraBesideIt() {
        openPicker(false);

        ViewPager pages = picker.findViewById(R.id.mMainViewPager);
        // The picker opens on the gallery page. Next is hidden there and shown only on the camera
        // page.
        assertEquals(0, pages.getCurrentItem());
        assertEquals("Gallery", pages.getAdapter().getPageTitle(0));
        assertEquals("Photo", pages.getAdapter().getPageTitle(1));
        assertFalse(picker.findViewById(R.id.toolbarNext).isShown());
        // Both pictures from the provider are in the grid.
        assertEquals(2, grid().getAdapter().getItemCount());

        pages.setCurrentItem(1);
        assertTrue(picker.findViewById(R.id.toolbarNext).isShown());
        // Back on the picker's toolbar finishes it outright.
        picker.findViewById(R.id.toolbarBack).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theGalleryListsThePicturesOnceTheUserAllowsIt() {
        // Denied before the picker opens, so the grid gets no adapter until the grant arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openPicker(false);
        assertNull(grid().getAdapter());

        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is recorded on the shadow first, then the result callback is invoked by hand
        // with both permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void aGalleryPictureIsCroppedRotatedAndSavedBeforeTheDetails() {
        openPicker(false);
        // Position 0 is newest.jpg, per the provider's order.
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent editorIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("newest.jpg", Session.getInstance().getFileToUpload().getName());
        CroppingRotatingImge editor = Robolectric.buildActivity(CroppingRotatingImge.class, editorIntent).setup().get();
        // The first crop click shows the iv image and the second toggles it again before the
        // rotation.
        editor.findViewById(R.id.crop).performClick();
        assertTrue(editor.findViewById(R.id.iv).isShown());
        editor.findViewById(R.id.crop).performClick();
        editor.findViewById(R.id.rotateRight).performClick();
        editor.findViewById(R.id.save).performClick();
        // 8 is the result code the picker later receives to move on to the details.
        assertEquals(8, shadowOf(editor).getResultCode());

        // the 400x300 picture, red on the left, is padded to a square and turned a quarter right
        Bitmap saved = BitmapFactory.decodeFile(Session.getInstance().getFileToUpload().getAbsolutePath());
        // Turning right moves the picture's left half to the top. So the middle sample a quarter
        // of the way down is red and three quarters of the way down is blue. dominant absorbs JPEG
        // colour drift.
        assertEquals(saved.getWidth(), saved.getHeight());
        assertEquals(Color.RED, dominant(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4)));
        assertEquals(Color.BLUE, dominant(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4)));

        // Handing the editor's result back to the picker brings up the details form with the
        // description field, and the toolbar's Next goes away.
        shadowOf(picker).receiveResult(editorIntent, 8, null);
        Start.waitUntil(() -> picker.findViewById(R.id.etDescription) != null);
        assertTrue(picker.findViewById(R.id.etDescription).isShown());
        assertFalse(picker.findViewById(R.id.toolbarNext).isShown());
    }

    @Test
    @Config(shadows = CameraWithSensor.class)
    public void theCameraPageTakesAnUprightPictureForTheEditor() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees: the saved picture should come out turned by that
        // much.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openPicker(false);

        showCameraPage();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Next on the camera page fires takePicture, which the CameraWithSensor shadow answers at
        // once.
        picker.findViewById(R.id.toolbarNext).performClick();

        ShadowActivity.IntentForResult editor = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CroppingRotatingImge.class.getName(), editor.intent.getComponent().getClassName());
        Bitmap taken = BitmapFactory.decodeFile(Session.getInstance().getFileToUpload().getAbsolutePath());
        // The 640x480 sensor frame is saved as 480x640, upright for a sensor at 90 degrees.
        assertEquals(480, taken.getWidth());
        assertEquals(640, taken.getHeight());
    }

    @Test
    public void withoutACameraOrItsPermissionTheCameraPageSaysSoAndTheGalleryWorks() {
        // No CameraInfo has been added yet, so the camera page reports that no camera exists.
        openPicker(false);
        showCameraPage();
        assertEquals(picker.getString(R.string.camera_none), cameraMessage());

        Camera.CameraInfo back = new Camera.CameraInfo();
        // A camera now exists, but its permission was never granted. Leaving the page and showing
        // it again makes the picker ask for CAMERA.
        ShadowCamera.addCameraInfo(0, back);
        ((ViewPager) picker.findViewById(R.id.mMainViewPager)).setCurrentItem(0);
        showCameraPage();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // the system's permission dialog covers the picker, and the user refuses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        // The result arrives while the picker is paused and is followed by a resume, the order
        // seen when a system dialog covers it. After the resume the page shows the refusal.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);
        assertEquals(picker.getString(R.string.camera_permission_refused), cameraMessage());

        ((ViewPager) picker.findViewById(R.id.mMainViewPager)).setCurrentItem(0);
        // The gallery still works after the refusal; position 1 is older.jpg.
        grid().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CroppingRotatingImge.class.getName(),
                shadowOf(picker).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("older.jpg", Session.getInstance().getFileToUpload().getName());
    }

    @Test
    public void aPostIsSharedWithItsDetailsAndShowsInTheFeedAndOnTheProfile() throws Exception {
        toDetails(false);
        type(R.id.etDescription, "Red dress for summer");
        // The first suggestion for "york" becomes "New York, NY, USA", the location later checked
        // on the feed.
        pick((AutoCompleteTextView) picker.findViewById(R.id.location), "york", 0);
        chooseCategories("Casual", "Work");
        // "Dre" and "North" are completed from the suggestion lists, the price is 25 USD and no
        // website is given.
        addTag("Dre", "North", "25", "USD", "");
        picker.findViewById(R.id.twitter).performClick();
        picker.findViewById(R.id.instagram).performClick();
        picker.findViewById(R.id.mIconNext).performClick();

        // 7 is the result code that main is handed further down to reload the feed.
        assertTrue(Start.waitUntil(picker::isFinishing));
        assertEquals(7, shadowOf(picker).getResultCode());
        // The two share screens may start in either order, so they are told apart by their
        // sharePostOn extra.
        Intent first = shadowOf(picker).getNextStartedActivity(), second = shadowOf(picker).getNextStartedActivity();
        Intent twitter = "Twitter".equals(first.getStringExtra("sharePostOn")) ? first : second;
        assertEquals("Instagram", (twitter == first ? second : first).getStringExtra("sharePostOn"));
        assertEquals(UploadActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(UploadActivity.class.getName(), second.getComponent().getClassName());
        // The shared picture is passed as a file path, and the file must hold data.
        assertTrue(new File(twitter.getStringExtra("EXTRA_STREAM")).length() > 0);

        // Twitter's share screen gets the categories and the caption
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), twitterApp());
        // Twitter's resolve info is registered for image sends, so UploadActivity starts that
        // composer. Its text joins the categories, in either order, with the caption.
        Activity upload = Robolectric.buildActivity(UploadActivity.class, twitter).setup().get();
        Intent tweet = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        String text = tweet.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("(Casual, Work|Work, Casual), Red dress for summer"));

        // back on Discover, the feed shows the post
        shadowOf(main).receiveResult(pickerIntent, 7, null);
        // Main is paused and resumed as when the picker closes over it. The row is then awaited
        // because the feed's data arrives from the server later.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        RecyclerView feed = main.findViewById(R.id.wall_grid);
        assertTrue(Start.waitUntil(() -> rowWith(feed, "Red dress for summer") != null));
        List<String> row = Start.texts(rowWith(feed, "Red dress for summer"));
        // The feed row shows the location and the brand; the brand is written with a trailing
        // period.
        assertTrue(row.toString(), row.contains("New York, NY, USA") && row.contains("Northwind."));

        // and the profile's newest post has all its details
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        // The last bottom tab holds the profile with the user's posts.
        tabs.setCurrentItem(tabs.getItemsCount() - 1);
        assertTrue(Start.waitUntil(() -> main.findViewById(R.id.rvUserPosts) != null
                && rowWith((RecyclerView) main.findViewById(R.id.rvUserPosts), null) != null));
        View newest = rowWith((RecyclerView) main.findViewById(R.id.rvUserPosts), null);
        (newest.findViewById(R.id.postimage) != null ? newest.findViewById(R.id.postimage) : newest.findViewById(R.id.imagePost)).performClick();
        Activity details = Start.followed(shadowOf(main).getNextStartedActivityForResult().intent);
        // the brand tags show once the picture has loaded
        List<String> expected = Arrays.asList("Red dress for summer", "New York, NY, USA", "Casual", "Work", "Northwind", "25$");
        Start.waitUntil(() -> Start.texts(details.getWindow().getDecorView()).containsAll(expected));
        List<String> shown = Start.texts(details.getWindow().getDecorView());
        assertTrue(expected + " in " + shown, shown.containsAll(expected));
    }

    @Test
    public void aLookbookPostTakesOneCategoryAndATagWithAWebsite() throws Exception {
        toDetails(true);
        // a tap before the picture's upload has answered is answered once it has
        picker.findViewById(R.id.mIconNext).performClick();
        // The toast appears only once the upload has answered, so the wait ends on the toast. The
        // next line fails if it never appears.
        Start.waitUntil(() -> picker.getString(R.string.select_one_category).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(picker.getString(R.string.select_one_category), ShadowToast.getTextOfLatestToast());

        click(R.id.addcats);
        // Opening the list for a lookbook post shows a reminder that it takes one category.
        assertEquals(picker.getString(R.string.please_select_one_category), ShadowToast.getTextOfLatestToast());
        tap("Party");
        // A second choice brings back the one-category toast and hides Save. Unselecting Wedding
        // leaves only Party and restores Save.
        tap("Wedding");
        assertEquals(picker.getString(R.string.select_one_category), ShadowToast.getTextOfLatestToast());
        assertNull(find(root(), picker.getString(R.string.camera_save)));
        tap("Wedding");
        tap(picker.getString(R.string.camera_save));
        assertEquals("Party", text(R.id.addcats));

        picker.findViewById(R.id.mIconNext).performClick();
        // A lookbook post also needs a tag, so sharing without one is refused.
        assertEquals(picker.getString(R.string.select_one_tag), ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.addtags).performClick();
        Dialog form = openTagForm();
        pick((AutoCompleteTextView) form.findViewById(R.id.editwhatis), "Dre", 0);
        pick((AutoCompleteTextView) form.findViewById(R.id.editbuy), "North", 0);
        form.findViewById(R.id.ButtonSaveTag).performClick();
        // On a lookbook post the tag form insists on a website link, then on a valid URL. The
        // third save, with a proper address, is accepted.
        assertEquals(picker.getString(R.string.add_web_site_link), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editWebsite)).setText("not a site");
        form.findViewById(R.id.ButtonSaveTag).performClick();
        assertEquals(picker.getString(R.string.alrania_error_url), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editWebsite)).setText("https://northwind.example/dress");
        form.findViewById(R.id.ButtonSaveTag).performClick();
        tap(picker.getString(R.string.camera_next));

        picker.findViewById(R.id.mIconNext).performClick();
        assertTrue(Start.waitUntil(picker::isFinishing));
        // 10 is this flow's result code, distinct from the 7 of an ordinary post.
        assertEquals(10, shadowOf(picker).getResultCode());
        // Reads what the server stored for the newest post: a published lookbook post with its
        // single category, stored by id, and the tag's website.
        JSONObject post = Saved.latestPost(server);
        assertTrue(post.getBoolean("lookbook"));
        assertFalse(post.getBoolean("draft"));
        assertEquals("[\"7\"]", post.getJSONArray("categories").toString());
        assertEquals("https://northwind.example/dress", post.getJSONArray("tags").getJSONObject(0).getString("website"));
    }

    // ---- the rules of the details screen ----

    @Test
    public void categoriesStopAtFive() {
        toDetails(false);
        click(R.id.addcats);
        // The list is loaded asynchronously, so the wait lasts until Vintage, one of its entries,
        // is shown.
        assertTrue(Start.waitUntil(() -> find(root(), "Vintage") != null));
        for (String name : new String[]{"Casual", "Work", "Evening", "Sport", "Street"}) tap(name);
        assertNotNull(find(root(), picker.getString(R.string.camera_save)));

        // The sixth tap still selects Vintage but hides Save with a toast. Unselecting Casual
        // brings the count back to five: Work, Evening, Sport, Street and Vintage.
        tap("Vintage");
        assertEquals(picker.getString(R.string.select_5_items), ShadowToast.getTextOfLatestToast());
        assertNull(find(root(), picker.getString(R.string.camera_save)));
        tap("Casual");
        tap(picker.getString(R.string.camera_save));
        assertEquals(5, text(R.id.addcats).split(", ").length);
        assertFalse(text(R.id.addcats).contains("Casual"));
    }

    @Test
    public void aTagTakesPriceAndCurrencyTogetherAndCanBeRemoved() {
        toDetails(false);
        picker.findViewById(R.id.addtags).performClick();
        Dialog form = openTagForm();
        AutoCompleteTextView kind = form.findViewById(R.id.editwhatis);
        kind.setText("Dress");
        ((AutoCompleteTextView) form.findViewById(R.id.editbuy)).setText("Northwind");
        form.findViewById(R.id.ButtonSaveTag).performClick();
        // A kind typed rather than chosen from the suggestions is refused.
        assertEquals(picker.getString(R.string.alrania_error_select_from_list), ShadowToast.getTextOfLatestToast());

        pick(kind, "Dre", 0);
        ((EditText) form.findViewById(R.id.editPrice)).setText("25");
        form.findViewById(R.id.ButtonSaveTag).performClick();
        // A price without a currency is refused, and a currency without a price is refused too.
        // Only both together let the tag save.
        assertEquals(picker.getString(R.string.select_currency), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editPrice)).setText("");
        pick((AutoCompleteTextView) form.findViewById(R.id.editCurrency), "EUR", 0);
        form.findViewById(R.id.ButtonSaveTag).performClick();
        assertEquals(picker.getString(R.string.insert_price_tag), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.editPrice)).setText("30");
        form.findViewById(R.id.ButtonSaveTag).performClick();
        // After a save the form closes and the tag screen's Next shows.
        assertFalse(form.isShowing());
        assertTrue(find(root(), picker.getString(R.string.camera_next)).isShown());
        // the picture, the hidden template pin and the tag's pin
        assertEquals(3, ((ViewGroup) picker.findViewById(R.id.image_layout)).getChildCount());

        tap(picker.getString(R.string.camera_tag_remove));
        // Removing the only tag clears its label "Dress Northwind" and its pin, and hides Next,
        // leaving two children.
        assertNull(find(root(), "Dress Northwind"));
        assertNull(find(root(), picker.getString(R.string.camera_next)));
        assertEquals(2, ((ViewGroup) picker.findViewById(R.id.image_layout)).getChildCount());
    }

    @Test
    public void shareIsRefusedWithoutACategoryOrASuggestedLocation() {
        toDetails(false);
        picker.findViewById(R.id.mIconNext).performClick();
        assertEquals(picker.getString(R.string.please_select_one_category_atleast), ShadowToast.getTextOfLatestToast());

        chooseCategories("Evening");
        AutoCompleteTextView location = picker.findViewById(R.id.location);
        // A location typed with no suggestion behind it, shown by the adapter's zero count, blocks
        // the share even though a category is set.
        location.setText("Atlantis");
        Start.waitUntil(() -> location.getAdapter() != null && location.getAdapter().getCount() == 0);
        picker.findViewById(R.id.mIconNext).performClick();
        assertEquals(picker.getString(R.string.please_select_sug), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.findViewById(R.id.mIconNext).isShown());
        // The refusal keeps the details screen open with its Next still shown.
        assertFalse(picker.isFinishing());
    }

    // ---- how the user gets there ----

    /** Signs in, opens the Discover tab and taps New post or Lookbook post: the picker. */
    private void openPicker(boolean lookbook) {
        // Start.signIn stores the user's login before Main starts, so Main opens signed in.
        Start.signIn("ann", "ann-pass1");
        main = (Main) Start.launch(Main.class, null);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        // The Discover tab's index depends on how many tabs there are: 0 with three tabs,
        // otherwise 2.
        tabs.setCurrentItem(tabs.getItemsCount() == 3 ? 0 : 2);
        assertTrue(Start.waitUntil(() -> main.findViewById(R.id.newPost) != null));
        main.findViewById(lookbook ? R.id.newLookbookPost : R.id.newPost).performClick();
        // Kept so that tests can deliver the picker's result back to main.
        pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        picker = (PicturePickerActivity) Start.followed(pickerIntent);
        // The grid must exist before callers measure it.
        assertTrue(Start.waitUntil(() -> picker.findViewById(R.id.galleryGrid) != null));
        // the picker asks for the kinds and brands that the tag form suggests
        assertTrue(Start.waitUntil(() -> Session.getInstance().getBrandsList() != null && !Session.getInstance().getBrandsList().isEmpty()));
    }

    /** Picks the newest picture, saves it on the crop screen and comes to the details. */
    private void toDetails(boolean lookbook) {
        openPicker(lookbook);
        // Position 0 is newest.jpg; the editor saves it unchanged.
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editorIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        CroppingRotatingImge editor = Robolectric.buildActivity(CroppingRotatingImge.class, editorIntent).setup().get();
        editor.findViewById(R.id.save).performClick();
        // Forwards whatever result code the editor set, so this path follows the editor's own
        // outcome.
        shadowOf(picker).receiveResult(editorIntent, shadowOf(editor).getResultCode(), null);
        assertTrue(Start.waitUntil(() -> picker.findViewById(R.id.addcats) != null));
    }

    private RecyclerView grid() {
        RecyclerView grid = picker.findViewById(R.id.galleryGrid);
        // A RecyclerView makes its rows only during layout, so an explicit 1080x1920 measure and
        // layout gives findViewHolderForAdapterPosition rows to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Shows the camera page; the system then creates its preview surface. */
    private void showCameraPage() {
        ((ViewPager) picker.findViewById(R.id.mMainViewPager)).setCurrentItem(1);
        // An always-true wait lets queued work settle after the page change, as in tap.
        Start.waitUntil(() -> true);
        SurfaceView preview = picker.findViewById(R.id.cameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // The fake holder does not report surface creation itself, so each registered callback is
        // called here. The list is copied first so that a callback that changes the registrations
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
    }

    private String cameraMessage() {
        TextView message = picker.findViewById(R.id.cameraMessage);
        // Returns null when the message is hidden, so comparing it with an expected string fails.
        return message.isShown() ? message.getText().toString() : null;
    }

    private void chooseCategories(String... names) {
        picker.findViewById(R.id.addcats).performClick();
        // The category list loads later, so the first name is awaited before any tap. Every name
        // is tapped, then Save.
        assertTrue(Start.waitUntil(() -> find(root(), names[0]) != null));
        for (String name : names) tap(name);
        tap(picker.getString(R.string.camera_save));
    }

    /** Touches the picture on the tag screen, which opens the tag form. */
    private Dialog openTagForm() {
        assertTrue(Start.waitUntil(() -> picker.findViewById(R.id.imgPreviewmain) != null));
        // A tap at (40, 60) on the picture places the pin and opens the form, which is the latest
        // dialog.
        touch(picker.findViewById(R.id.imgPreviewmain), 40, 60);
        Dialog form = ShadowDialog.getLatestDialog();
        // the system gives the shown form the input focus
        Start.waitUntil(() -> true);
        ((ShadowViewRootImpl) Shadow.extract(form.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        return form;
    }

    private void addTag(String kind, String brand, String price, String currency, String website) {
        picker.findViewById(R.id.addtags).performClick();
        Dialog form = openTagForm();
        // Each pick waits for its own suggestion list, so the kind, brand and currency are always
        // chosen from the list.
        pick((AutoCompleteTextView) form.findViewById(R.id.editwhatis), kind, 0);
        pick((AutoCompleteTextView) form.findViewById(R.id.editbuy), brand, 0);
        ((EditText) form.findViewById(R.id.editPrice)).setText(price);
        pick((AutoCompleteTextView) form.findViewById(R.id.editCurrency), currency, 0);
        ((EditText) form.findViewById(R.id.editWebsite)).setText(website);
        form.findViewById(R.id.ButtonSaveTag).performClick();
        // Next on the tag screen closes it and returns to the details form.
        tap(picker.getString(R.string.camera_next));
    }

    /** Touches the field (its list drops down), types, and taps a suggestion in the list shown. */
    private static void pick(AutoCompleteTextView field, String typed, int position) {
        // The touch first opens the field's drop-down; typing then filters it.
        touch(field, 1, 1);
        field.setText(typed);
        // The wait lasts until the list has a row at the wanted position; position 0 needs at
        // least one row.
        assertTrue(typed, Start.waitUntil(() -> dropDown(field) != null && dropDown(field).getChildCount() > position));
        ListView list = dropDown(field);
        // performItemClick acts like a user's choice, so the field takes the suggestion's full
        // text, as when "Dre" becomes "Dress".
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** The field's suggestion list on screen, or null. */
    private static ListView dropDown(AutoCompleteTextView field) {
        // Searches every window, since the drop-down lives in its own popup window rather than in
        // the form.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // A list counts only while the field's popup shows and its root is shown. Its adapter
            // must be the field's own, so lists from other windows never match.
            ListView list = root.isShown() && field.isPopupShowing() ? firstList(root) : null;
            if (list != null && list.getAdapter() == field.getAdapter()) return list;
        }
        return null;
    }

    private static ListView firstList(View view) {
        // Depth-first in child order: the first ListView met is returned.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        return null;
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point, in the view's own coordinates, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View root() {
        return picker.getWindow().getDecorView();
    }

    private void click(int id) {
        picker.findViewById(id).performClick();
        Start.waitUntil(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) picker.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    /** The shown view with this text, or null. */
    private static View find(View view, String text) {
        // Any view that is not VISIBLE is skipped with its whole subtree, so hidden buttons count
        // as absent.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the full text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the shown view with this text (or its clickable parent) and lets it settle. */
    private void tap(String text) {
        Start.waitUntil(() -> find(root(), text) != null);
        View view = find(root(), text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        Start.waitUntil(() -> true);
    }

    /** The laid-out row of the list that shows this text (with null, the first row), or null. */
    private static View rowWith(RecyclerView list, String text) {
        // A 20000-pixel height lets many rows be laid out at once, so a row further down is still
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text == null || find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    private static android.content.pm.ResolveInfo twitterApp() {
        // A resolver entry for an image send, so UploadActivity finds Twitter's composer
        // installed.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.twitter.android";
        info.activityInfo.name = "com.twitter.composer.ComposerActivity";
        return info;
    }

    // ---- pictures ----

    /** A picture whose left half has one colour and right half another. */
    static Bitmap picture(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole picture takes the right colour first. Clipping to the left half and filling it
        // then colours the left. A 400-pixel-wide picture gets x 0 to 199 left and 200 to 399
        // right.
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        return bitmap;
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        // Written to the root of external storage, the files the Pictures provider serves.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** RED, GREEN, BLUE or WHITE: the pure colour nearest to a JPEG pixel. */
    private static int dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // All three channels above 200 count as white. Otherwise the largest channel wins, with a
        // tie between green and blue going to blue. A drifted red such as (250, 10, 12) still
        // reads as RED.
        if (r > 200 && g > 200 && b > 200) return Color.WHITE;
        if (r > g && r > b) return Color.RED;
        return g > b ? Color.GREEN : Color.BLUE;
    }
}
