/*
 * Checks the Invite screen reached from bottom-navigation item 1. After one invited friend has
 * signed up, it shows the $10 credit, the bonus line and the accepted count. Each share button
 * hands the user's invite link to email, the clipboard, Facebook or SMS. share clicks a button and
 * returns the activity it started, or null. installs registers an app on the shadow package
 * manager so that the email and SMS intents have a handler.
 */
package com.alrania.Controllers.Invite;

import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends: the bonuses, the user's link, and the share screens this machine has. */
@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    private AlraniaTestServer server;

    @Before
    public void start() {
        server = MyStyleHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Intent share(Main main, int way) {
        // Clearing the toast count first means the wait below ends only on this click's own toast
        // or activity start.
        ShadowToast.reset();
        main.findViewById(way).performClick();
        Start.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        // Returns null when the click only showed a toast, as the copy-link button does.
        return shadowOf(main).getNextStartedActivity();
    }

    /** An app on the device that answers the action for the scheme. */
    private static void installs(Main main, String action, String scheme) {
        // The component name is built from the scheme, so each call adds a separate activity.
        ComponentName app = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Compose");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An implicit intent such as ACTION_SENDTO to mailto only resolves to activities whose
        // filter has CATEGORY_DEFAULT and that data scheme.
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void theInviteShowsTheBonusesAndSharesTheUsersLink() {
        // One friend accepting the invite is what yields the $10.0 balance and the count of 1
        // below.
        MyStyleHost.friendSignsUp();
        Main main = MyStyleHost.open();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        MyStyleHost.see(main, InviteFragment.class);
        // The balance comes from the backend, so see polls until the field reads $10.0.
        MyStyleHost.see("$10.0", () -> MyStyleHost.text(shown(main).getView(), R.id.currentCreditBalance));
        List<String> texts = Start.texts(shown(main).getView());
        assertTrue(texts.contains("Give $10,Get $25"));
        assertTrue(texts.contains("1 Friends have accepted the invitation. Share your link & watch the credits roll in"));

        String link = "http://invite.stylebox.example/" + me().getInviteCode();
        // Email sharing needs an app for ACTION_SENDTO on mailto. The message body starts with the
        // link followed by a newline.
        installs(main, Intent.ACTION_SENDTO, "mailto");
        assertTrue(share(main, R.id.emailLayout).getStringExtra(Intent.EXTRA_TEXT).startsWith(link + "\n"));

        assertEquals(null, share(main, R.id.copyLinkLayout));
        assertEquals("Url is copied", ShadowToast.getTextOfLatestToast());
        assertEquals(link, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // Facebook is shared through its sharer URL with the link as the u parameter, so no app is
        // installed for it.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link, share(main, R.id.facebookLayout).getDataString());
        installs(main, Intent.ACTION_VIEW, "sms");
        assertTrue(share(main, R.id.messageLayout).getStringExtra("sms_body").startsWith(link + "\n"));
    }
}
