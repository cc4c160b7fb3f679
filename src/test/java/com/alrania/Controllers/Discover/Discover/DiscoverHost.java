package com.alrania.Controllers.Discover.Discover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.EditText;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/** The Discover tab as a signed-in user reaches it, and the gestures its tests share. */
public final class DiscoverHost {

    private DiscoverHost() {
    }

    /** Signs in a seeded account (password name-pass1), starts Main and opens the Discover tab. */
    public static Main open(String user) {
        Start.signIn(user, user + "-pass1");
        return discover();
    }

    /** Starts Main for the stored user and opens the Discover tab. */
    public static Main discover() {
        Main main = (Main) Start.launch(Main.class, null);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        tabs.setCurrentItem(tabs.getItemsCount() == 5 ? 2 : 0);
        Start.settle();
        return main;
    }

    /** Sends a request as the app does and waits for the backend's answer. */
    public static JSONObject ask(HttpPost request) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new AlraniaServiceManager(request, answer::set, null, AlraniaApplication.getInstance()).executePost();
        Start.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** The user names that the signed-in user follows, as the backend holds them. */
    public static String followings() {
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        return ask(AlraniaUserRequestFactory.getUserFollowingsRequest(me.getUserId(), me.getAuthKey(),
                AlraniaApplication.getInstance().getDeviceToken(), me.getUserId(), 100, "1")).toString();
    }

    /** The shown row at an adapter position, after laying the list out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        layout(list, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Types text at the cursor, as the keyboard does, one character at a time at a person's pace. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
            long next = System.currentTimeMillis() + 150;
            Start.waitUntil(() -> System.currentTimeMillis() > next);
        }
    }

    /** The activity that a tap on a view started. */
    public static Activity started(Activity from) {
        return Start.followed(shadowOf(from).getNextStartedActivity());
    }

    /** Picks an entry of the popup menu that is shown, as a tap on it does. */
    public static void choose(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        for (String name : windows.getViewRootNames())
            if (name.startsWith("PopupWindow"))
                windows.getRootView(name).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(found.size() - 1);
        while (!(item.getParent() instanceof ListView))
            item = (View) item.getParent();
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        Start.settle();
    }

    /** Pulls the list down as the user does: the layout calls its refresh listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
