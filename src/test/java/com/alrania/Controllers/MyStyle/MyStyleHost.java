package com.alrania.Controllers.MyStyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Cards;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/** My Style as a US woman reaches it: the backend, her sign-in, the tab, and the gestures the tests share. */
public final class MyStyleHost {

    private MyStyleHost() {
    }

    /**
     * Starts the backend with an empty local cart and signs in ann after she answered the
     * questionnaire, through the app's own request, as a woman in the US.
     */
    public static AlraniaTestServer start() {
        AlraniaTestServer server = Start.backend();
        new ItemsDB(AlraniaApplication.getInstance()).clear();
        AlraniaUser ann = Start.signIn("ann", "ann-pass1");
        ask(AlraniaPostRequestFactory.postQuestionnaireResponse("create_new", ann.getUserId(), ann.getAuthKey(),
                "{\"stylingPreference\":\"female\",\"userSelection\":{\"location2\":\"yes\"}}", "1"));
        Start.signIn("ann", "ann-pass1");
        return server;
    }

    public static JSONObject ask(HttpPost request) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new AlraniaServiceManager(request, answer::set, null, AlraniaApplication.getInstance()).executePost();
        Start.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    public static AlraniaUser me() {
        return AlraniaApplication.getInstance().getUser();
    }

    /** Puts a card on file (test code only) and books mia with the app's request; the sign-in is refreshed. */
    public static String book(AlraniaTestServer server) throws Exception {
        Cards.set(server, me().getUserId(), "4242");
        String mia = ask(AlraniaPostRequestFactory.getStylists(me().getUserId(), me().getAuthKey(), "t")).getJSONArray("data").getJSONObject(0).getString("user_id");
        ask(AlraniaPostRequestFactory.createStylingSession(me().getUserId(), me().getAuthKey(), "work", mia, "t"));
        Start.signIn("ann", "ann-pass1");
        return me().getUserId();
    }

    /** Cart rows for the items of mia's first outfit: Navy blazer, Silk blouse, Slim trousers. */
    public static ArrayList<ShoppingCartModel> box() {
        ArrayList<ShoppingCartModel> box = new ArrayList<>();
        for (String item : new String[] {"101", "102", "103"}) {
            ShoppingCartModel row = new ShoppingCartModel();
            row.setProductID(item);
            row.setReasonToRetrun("11");
            box.add(row);
        }
        return box;
    }

    /** Books mia, who assigns her outfits; the first outfit's three items are shipped and delivered. */
    public static String deliveredBox(AlraniaTestServer server) throws Exception {
        String id = book(server);
        server.assignOutfits(id);
        ask(AlraniaPostRequestFactory.saveShoppingCart(id, me().getAuthKey(), box(), "t", 2));
        ask(AlraniaPostRequestFactory.shipIt(id, me().getAuthKey(), "t"));
        server.deliver(id);
        return id;
    }

    /** A friend signs up with ann's invite code, which gives her the sign-up bonus as credit; her sign-in is refreshed. */
    public static void friendSignsUp() {
        ask(AlraniaUserRequestFactory.getSignUpRequest("User", "Nora", "Vale", "nora", "nora@example.com", "s3cret",
                me().getInviteCode(), "", "token-1", null, null, null, 0, 0, null));
        Start.signIn("ann", "ann-pass1");
    }

    /** Starts the app, which opens on My Style. */
    public static Main open() {
        Main main = (Main) Start.launch(Main.class, null);
        // Main asks for the location and storage permissions on start.
        while (shadowOf(main).getNextStartedActivityForResult() != null)
            shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** Lets the backend answer until actual gives expected (10 s at most), then compares them. */
    public static <T> void see(T expected, Supplier<T> actual) {
        Start.waitUntil(() -> {
            try {
                return Objects.equals(expected, actual.get());
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        assertEquals(expected, actual.get());
    }

    /** Waits for a screen of this type on top of Main's content. */
    public static void see(Main main, Class<? extends Fragment> screen) {
        see(screen, () -> shown(main).getClass());
    }

    /** Leaves My Style for Invite and comes back, which asks the backend for the state again. */
    public static void reselect(Main main, Class<? extends Fragment> screen) {
        Fragment before = shown(main);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        see(screen, () -> shown(main) == before ? null : shown(main).getClass());
    }

    /** Opens Settings from the Profile tab and taps the row at a position (0 Credits, 1 Your orders, 2 Shipping Address, 3 Payment Option). */
    public static void settingsRow(Main main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        idle();
        main.findViewById(R.id.action_settings).performClick();
        idle();
        row((RecyclerView) main.getWindow().getDecorView().findViewById(R.id.list), position).performClick();
        idle();
    }

    /** The top screen in Main's content. */
    public static Fragment shown(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    public static View find(Main main, int id) {
        return shown(main).getView().findViewById(id);
    }

    public static void click(Main main, int id) {
        find(main, id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at an adapter position, after laying the list out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View row(Main main, int listId, int position) {
        return row((RecyclerView) find(main, listId), position);
    }
}
