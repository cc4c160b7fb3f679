/*
 * Checks the Notifications tab against the test backend. The first test builds a mention: other
 * users sign in and comment through the app's request factories, then ann signs in through the
 * sign-in screen and the test reads the badge and the three lists. The second test starts already
 * signed in and acts on the rows. tab finds a tab's list fragment by its argument key, and rows
 * flattens each row's texts into one string that can be compared.
 */
package com.alrania.Controllers.Notifications;

import static com.alrania.Controllers.Profile.ProfileHost.next;
import static com.alrania.Controllers.Profile.ProfileHost.row;
import static com.alrania.Controllers.Profile.ProfileHost.send;
import static com.alrania.Controllers.Profile.ProfileHost.signedIn;
import static com.alrania.Controllers.Profile.ProfileHost.tap;
import static com.alrania.Controllers.Profile.ProfileHost.text;
import static com.alrania.Start.quiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.MainController.Main;
import com.alrania.Controllers.Profile.ProfileHost;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Notifications tab: what others did, in three tabs, with the badge on the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The list of one tab: 0 Comments, 1 Likes, 2 Follows. */
    private static RecyclerView tab(AppCompatActivity main, int tab) {
        // The tab pager is the fragment shown in Main's content.
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((ViewPager) pager.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        quiet();
        // Positions and list keys differ: position 0 (Comments) holds key 1, position 1 (Likes)
        // key 0, and position 2 (Follows) key 2. So tab(main, 1) looks for the fragment whose
        // argument is 0.
        int key = new int[] {1, 0, 2}[tab];
        // Child fragments are matched by their argument key, not by their order in the fragment
        // manager.
        for (Fragment list : pager.getChildFragmentManager().getFragments())
            if (list.getArguments().getInt("alrania_notification_list_key") == key) return list.getView().findViewById(R.id.wall_grid);
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each row's texts are joined with spaces, then a trailing word and an HH:MM time are cut
        // off. For example, "zoe liked your post x 10:15" compares as "zoe liked your post".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(String.join(" ", Start.texts(row(list, i))).replaceAll(" \\S+ \\d\\d:\\d\\d$", ""));
        return texts;
    }

    @Test
    public void signingInShowsTheBadgeAndTheTabsListWhatOthersDid() {
        // leo mentions ann under one of mia's posts.
        JSONObject leo = send(AlraniaUserRequestFactory.getUserLoginRequest("leo", "leo-pass1", "device-2", "en"));
        String mia = send(AlraniaUserRequestFactory.getUserLoginRequest("mia", "mia-pass1", "device-3", "en")).optString("user_id");
        // leo loads mia's posts so the comment can go under the first one.
        JSONObject posts = send(AlraniaPostRequestFactory.getPostsWithTypeRequest(leo.optString("user_id"), 20, 1, leo.optString("auth_key"),
                "userPosts", "device-2", "0", "0", mia, 0, false));
        // The mentioned user is passed as an AlraniaUser that holds only ann's id.
        AlraniaUser ann = new AlraniaUser();
        ann.setUserId(send(AlraniaUserRequestFactory.getUserLoginRequest("ann", "ann-pass1", "device-4", "en")).optString("user_id"));
        // The comment text is form-encoded, with %40 for @ and + for a space, so the Comments row
        // later reads "Ask @ann".
        send(AlraniaPostRequestFactory.getCommentPostRequest(leo.optString("user_id"), posts.optJSONArray("data").optJSONObject(0).optString("id"),
                "Ask+%40ann", leo.optString("auth_key"), "device-2", new ArrayList<>(Arrays.asList(ann))));

        // The launched activity is used as the sign-in screen, and its email and password fields
        // are filled in.
        Activity signIn = Start.launch(Main.class, null);
        ((EditText) signIn.findViewById(R.id.email)).setText("ann");
        ((EditText) signIn.findViewById(R.id.password)).setText("ann-pass1");
        signIn.findViewById(R.id.signin_with_email).performClick();
        assertTrue(Start.waitUntil(signIn::isFinishing));
        // next returns the activity that the sign-in screen started, which is Main here.
        AppCompatActivity main = (AppCompatActivity) next(signIn);
        quiet();
        main.onBackPressed();
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        // One unread notification shows as the text 1 on the bottom bar.
        assertTrue(Start.texts(bar).contains("1"));

        // The second-to-last bar item is Notifications, and opening it clears the badge.
        bar.setCurrentItem(bar.getItemsCount() - 2);
        quiet();
        assertFalse(Start.texts(bar).contains("1"));
        assertEquals(Arrays.asList("Comments", "Likes", "Follows"), Start.texts(main.findViewById(R.id.tabLayout)));
        assertEquals(Arrays.asList("leo mentioned you in a comment: Ask @ann"), rows(tab(main, 0)));
        // The likes and the follow are not created by this test, only the mention above is.
        assertEquals(Arrays.asList("zoe liked your post", "mia liked your post"), rows(tab(main, 1)));
        // The follow row's texts include its Follow button, which gives the leading word.
        assertEquals(Arrays.asList("Follow zoe started following you"), rows(tab(main, 2)));
    }

    @Test
    public void aRowFollowsBackAndOpensItsPostOrProfile() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 3);
        RecyclerView comments = tab(main, 0);
        // ann has no comments here, so the list is empty and the come_back_later message shows in
        // the view two levels above the list.
        assertEquals(0, comments.getAdapter().getItemCount());
        TextView nothing = ((android.view.View) comments.getParent().getParent()).findViewById(R.id.error_data);
        assertEquals(main.getString(R.string.come_back_later), nothing.getText().toString());

        RecyclerView follows = tab(main, 2);
        // Tapping Follow turns the button into Following, and the backend's list of people ann
        // follows then holds zoe.
        tap(row(follows, 0).findViewById(R.id.btnFollow));
        assertEquals("Following", text(row(follows, 0), R.id.btnFollow));
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        assertTrue(send(AlraniaUserRequestFactory.getUserFollowingsRequest(me.getUserId(), me.getAuthKey(), "device", me.getUserId(), 10, "1"))
                .toString().contains("\"user_name\":\"zoe\""));

        RecyclerView likes = tab(main, 1);
        // The first like row's image opens its post in a new activity, whose description loads
        // after quiet.
        row(likes, 0).findViewById(R.id.imagePost).performClick();
        Activity details = next(main);
        assertTrue(details instanceof PostDetails);
        quiet();
        assertEquals("Sunny Saturday #casual", text(details, R.id.post_description));

        // The second like row's username opens that user's profile inside Main instead of a new
        // activity.
        tap(row(likes, 1).findViewById(R.id.username));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment);
        assertTrue(Start.texts(main.findViewById(R.id.main_content)).contains("Mia Stone"));
    }
}
