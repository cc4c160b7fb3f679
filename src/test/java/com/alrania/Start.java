package com.alrania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaRequestQueue;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.Discover.AlraniaCamera2.Tags.TagsFragment;
import com.alrania.Controllers.Profile.SettingsController.PersonalDetails.NewQuestionniareFragment;
import com.alrania.MainController.Main;
import com.alrania.server.AlraniaTestServer;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a phone would, with Robolectric as the host:
 * {@code mvn -B -q test -Dtest=Start}. It starts the replacement backend on 127.0.0.1, points the
 * app's settings at it, launches Main (the launcher), follows it to the screen it opens, prints
 * that screen's texts and writes its screenshot to target/screenshots/start.png.
 * The tests use its static methods for the same host's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AlraniaTestServer server = backend();
        try {
            Activity screen = launch(Main.class, null);
            settle();
            System.out.println("Backend: " + server.baseUrl());
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : texts(screen.getWindow().getDecorView()))
                System.out.println("  " + text);
            File png = screenshot(screen, "start.png");
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the replacement backend and points the app's settings at it. The app starts afresh,
     * as in a new process: the request queues that an earlier test left, bound to its context and
     * perhaps still waiting on its stopped backend, are stopped and dropped.
     */
    public static AlraniaTestServer backend() {
        for (RequestQueue queue : requestQueues())
            queue.stop();
        try {
            queueForClass().set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AlraniaTestServer server = AlraniaTestServer.start();
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl();
        TagsFragment.PLACES_API_BASE = server.baseUrl() + "/maps/api/place";
        NewQuestionniareFragment.imgPath = server.baseUrl() + "/outfits/";
        return server;
    }

    /** The app's Volley queues, one per context class, as AlraniaRequestQueue holds them. */
    @SuppressWarnings("unchecked")
    public static Collection<RequestQueue> requestQueues() {
        try {
            Map<?, RequestQueue> all = (Map<?, RequestQueue>) queueForClass().get(null);
            return all == null ? Collections.emptyList() : all.values();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field queueForClass() throws ReflectiveOperationException {
        Field queues = AlraniaRequestQueue.class.getDeclaredField("queueForClass");
        queues.setAccessible(true);
        return queues;
    }

    /**
     * Launches an activity and, while it finishes at once in favour of another one (Main without
     * a user opens the sign-in screen), follows to the activity that it started.
     */
    public static Activity launch(Class<? extends Activity> type, Intent intent) {
        Activity activity = open(type, intent);
        Intent next;
        while (activity.isFinishing()
                && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            activity = followed(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity followed(Intent started) {
        try {
            return open((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the activity and, as Android does, starts and resumes it unless it finished in onCreate. */
    public static Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Runs the main looper while the network threads work, until the condition holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Lets the requests that a screen sent on opening come back and show: 1.5 s at least, and
     * until the app has no request left open, the answers' own requests included (10 s at most).
     */
    public static void settle() {
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until && openRequests().isEmpty());
    }

    /**
     * Runs the main looper until every request of the app has come back and its answer shows
     * (10 s at most).
     */
    public static void quiet() {
        waitUntil(() -> openRequests().isEmpty());
    }

    /** The app's requests that have not come back: each Volley queue holds them until done. */
    private static List<Object> openRequests() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            List<Object> open = new ArrayList<>();
            for (RequestQueue queue : requestQueues())
                synchronized (current.get(queue)) {
                    open.addAll((Set<?>) current.get(queue));
                }
            return open;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in an account of the backend as the sign-in screen does: the login answer becomes the
     * stored user, and the login type is kept in the preferences.
     */
    public static AlraniaUser signIn(String userName, String password) {
        AlraniaApplication app = AlraniaApplication.getInstance();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new AlraniaServiceManager(AlraniaUserRequestFactory.getUserLoginRequest(userName, password,
                app.getDeviceToken(), app.getString(R.string.lang_login)), answer::set,
                error -> { throw new IllegalStateException(error.toString()); }, app).executePostAndCheckInternet();
        if (!waitUntil(() -> answer.get() != null))
            throw new IllegalStateException("no answer to the login of " + userName);
        AlraniaUser user = new Gson().fromJson(answer.get().toString(), AlraniaUser.class);
        if (!"1".equals(user.getResponse()))
            throw new IllegalStateException(answer.get().toString());
        user.setIsFirstTime("0");
        app.getSharedPreferences().edit().putString("login_type", "email").apply();
        app.setUser(user);
        return user;
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into target/screenshots/name. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
