package com.alrania.Controllers.Profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/** The host's part that the tests of the Profile, Notifications and questionnaire jobs share. */
public final class ProfileHost {

    private ProfileHost() {
    }

    /**
     * Signs in, starts the app, closes a questionnaire splash with Back and opens a tab (0 My Style
     * to 4 Profile; the first two show for US women only).
     */
    public static AppCompatActivity signedIn(String name, String password, int tab) {
        Start.signIn(name, password);
        return started(tab);
    }

    /** Starts the app of the stored user, as signedIn does. */
    public static AppCompatActivity started(int tab) {
        AppCompatActivity main = (AppCompatActivity) Start.launch(Main.class, null);
        Start.quiet();
        if (main.findViewById(R.id.splash_start) != null) main.onBackPressed();
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        tabs.setCurrentItem(tab - 5 + tabs.getItemsCount());
        Start.quiet();
        return main;
    }

    /** The view of the screen on top of the window, or else the tab's content. */
    public static View top(AppCompatActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return f != null ? f.getView() : activity.findViewById(R.id.main_content);
    }

    /** A list's row, the list laid out tall enough to hold them all. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen that the activity started last (after any permission requests). */
    public static Activity next(Activity from) {
        return Start.followed(nextIntent(from));
    }

    /** The next activity that the screen started, passing over chooser and share intents. */
    public static Intent nextIntent(Activity from) {
        Intent started;
        while ((started = shadowOf(from).getNextStartedActivity()) != null && started.getComponent() == null) ;
        return started;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        Start.quiet();
    }

    /** The user picks a picture in the gallery that the activity opened, and crops it as it is. */
    public static void pickedAndCropped(Activity activity) throws IOException {
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Start.waitUntil(() -> true);
        Intent cropping = shadowOf(activity).getNextStartedActivity();
        Activity crop = Start.followed(cropping);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(2).performClick();
        shadowOf(activity).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Sends a request of the app's factories, as another device or the app itself would. */
    public static JSONObject send(HttpPost request) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new AlraniaServiceManager(request, answer::set, null, RuntimeEnvironment.getApplication()).executePost();
        assertTrue(Start.waitUntil(() -> answer.get() != null));
        return answer.get();
    }

    /** Stores questionnaire answers for the user as the questionnaire chat sends them. */
    public static void answered(AlraniaUser user, String responses) {
        send(AlraniaPostRequestFactory.postQuestionnaireResponse("create_new", user.getUserId(), user.getAuthKey(), responses, "1"));
    }
}
