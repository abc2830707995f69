/*
 * Drives BaseActivity after a login to its main screen: each test first sets up the ApiServer with
 * AppHarness.server(), then logs in with AppHarness.loginToMain() and works on the activity it
 * returns. The helpers share one pattern: choose() opens the left drawer, waits for the slide with
 * settle(), clicks a row and checks that the drawer closed again, and shown() reads the fragment
 * now in the content frame. The tests cover the drawer counters fed by the content provider, back
 * and up navigation as swapContentFrame's flags set them, and the sync request sent from a
 * screen's menu.
 */
package com.selnenia.techdirect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.fragment.AboutFragment;
import com.selnenia.techdirect.fragment.AlertsFragment;
import com.selnenia.techdirect.fragment.CheckWarrantyStatusFragment;
import com.selnenia.techdirect.fragment.CreateWorkOrderFragment;
import com.selnenia.techdirect.fragment.DispatchesFragment;
import com.selnenia.techdirect.fragment.MessageCenterFragment;
import com.selnenia.techdirect.fragment.PreferencesFragment;
import com.selnenia.techdirect.fragment.QueueTasksFragment;
import com.selnenia.techdirect.fragment.TechSupportCasesFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Gives null when no fragment has been put into the content frame yet.
     */
    private static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets the drawer slide: it moves while drawn, and Robolectric draws nothing by itself. */
    private static void settle(BaseActivity activity) {
        View drawer = activity.findViewById(R.id.drawer_layout);
        // 50 steps of 20 ms move the main looper one second ahead; computeScroll on each step
        // advances the drawer's scroller, which would otherwise move only during a draw pass.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * Both asserts matter: the drawer must really be open before the click, and the click itself
     * must close it, or the next choose() would start from the wrong state.
     */
    private static void choose(BaseActivity activity, int position) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // getChildAt counts laid-out rows, so it matches the adapter position only while the list
        // shows its first row at the top; position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithCountersFromTheProvider() throws Exception {
        AppHarness.server();
        final BaseActivity activity = AppHarness.loginToMain().get();
        assertTrue(shown(activity) instanceof MessageCenterFragment);

        // The sync writes the ApiServer's alerts and messages into the provider; the wait holds
        // until both counts are in, so the counters read below come from synced rows.
        AppHarness.sync();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(activity, Contract.Alert.CONTENT_URI) == 2 && count(activity, Contract.Message.CONTENT_URI) == 5;
            }
        });
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        settle(activity);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // 3 of the 5 seed messages are unread; both seed alerts count
        assertEquals("Messages 3", row(list, 0));
        assertEquals("Alerts 2", row(list, 1));

        // Indexed by drawer position: entries 5 and 6 open the same fragment class and differ only
        // in the title they set.
        Class<?>[] screens = {MessageCenterFragment.class, AlertsFragment.class, DispatchesFragment.class,
                TechSupportCasesFragment.class, CheckWarrantyStatusFragment.class, CreateWorkOrderFragment.class,
                CreateWorkOrderFragment.class, QueueTasksFragment.class, PreferencesFragment.class, AboutFragment.class};
        // Walks from the last entry up to the first, so the loop ends back on the message center.
        for (int i = screens.length - 1; i >= 0; i--) {
            choose(activity, i);
            assertEquals(screens[i], shown(activity).getClass());
            if (i == 5 || i == 6) {
                assertEquals(activity.getString(i == 5 ? R.string.title_create_dispatch
                        : R.string.title_create_tech_support_case), activity.getTitle().toString());
            }
        }

        // LaunchActivity's analytics deep link opens the about screen
        Intent analytics = new Intent(activity, BaseActivity.class).putExtra("analytics", true);
        // setup() runs the new activity through create, start and resume, so its first fragment is
        // already in place.
        BaseActivity opened = Robolectric.buildActivity(BaseActivity.class, analytics).setup().get();
        assertTrue(shown(opened) instanceof AboutFragment);
    }

    /**
     * Counts every row the provider gives for the URI, with no selection; the cursor is closed
     * even when getCount throws.
     */
    private static int count(BaseActivity activity, Uri uri) {
        Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Joins the row's label and counter with one space, for example "Alerts" and "2" give "Alerts
     * 2".
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.nav_label)).getText() + " "
                + ((TextView) list.getChildAt(position).findViewById(R.id.nav_counter)).getText();
    }

    @Test
    public void backAndUpFollowTheFlags() throws Exception {
        AppHarness.server();
        BaseActivity activity = AppHarness.loginToMain().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // a drawer screen is kept for Back; settings is a deeper screen: its up arrow goes back
        choose(activity, 8);
        assertTrue(shown(activity) instanceof PreferencesFragment);
        // While the settings screen is shown the drawer cannot be opened by a swipe.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // On this deeper screen the home button pops the back stack, and the activity stays alive
        // instead of finishing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(shown(activity) instanceof MessageCenterFragment);
        assertFalse(activity.isFinishing());

        // top-level screens: the home button toggles the drawer
        activity.initNavigation(false);
        // After initNavigation(false) the same home click opens the drawer, and a second click
        // closes it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // addToBackStack: Back returns to the screen before; without it the screen is replaced
        Fragment alerts = new AlertsFragment();
        // Added without a back stack entry, so this alerts screen becomes the screen that later
        // Back presses return to.
        activity.swapContentFrame(alerts, AlertsFragment.TAG, false);
        settle(activity);
        // Added with back stack entries, so a single Back restores the alerts fragment instance
        // itself, checked by equality.
        activity.swapContentFrame(new AboutFragment(), AboutFragment.TAG, true, true);
        settle(activity);
        activity.onBackPressed();
        settle(activity);
        assertEquals(alerts, shown(activity));

        // after a submit (clearBackStack) Back skips the finished form and goes to the screen under it
        activity.swapContentFrame(CreateWorkOrderFragment.createInstance(CreateWorkOrderFragment.WorkOrderType.DISPATCH),
                CreateWorkOrderFragment.TAG, true);
        settle(activity);
        activity.swapContentFrame(new CheckWarrantyStatusFragment(), "next form page", true, false);
        settle(activity);
        // The last flag clears the two form screens from the back stack, leaving one entry, for
        // this screen over alerts.
        activity.swapContentFrame(new QueueTasksFragment(), QueueTasksFragment.TAG, true, false, true);
        settle(activity);
        assertTrue(shown(activity) instanceof QueueTasksFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        settle(activity);
        assertEquals(alerts, shown(activity));
    }

    @Test
    public void syncActionRequestsAManualSyncOfTheAccount() throws Exception {
        AppHarness.server();
        BaseActivity activity = AppHarness.loginToMain().get();
        Account account = Accounts.getAccount(activity);
        choose(activity, 2); // dispatches, whose menu holds the sync action
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, Contract.AUTHORITY);
        int before = status.syncRequests;
        // Clearing the extras first makes sure the extras read below come from the click, not from
        // a request made during the login.
        status.syncExtras = null;

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertEquals(before + 1, status.syncRequests);
        // The request is flagged as manual, which the content resolver's sync extras carry as a
        // boolean.
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }
}
