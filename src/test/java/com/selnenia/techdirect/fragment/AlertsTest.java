/*
 * Syncs alerts from the ApiServer into the provider and follows them onto the screen: the drawer's
 * counter, the alerts list, the pager opened at the tapped alert, and a pull-to-refresh that asks
 * for a new sync. Native graphics mode lets drawFrames draw the window into a bitmap, and these
 * draw passes are what advance the drawer slide and the pager scroll. A refresh only records a
 * sync request on the ShadowContentResolver status; the test then runs the sync itself with
 * AppHarness.sync() and waits for the list to change.
 */
package com.selnenia.techdirect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsTest {

    @Test
    public void syncedAlertsAreCountedListedAndPagedFromTheTappedOne() throws Exception {
        ApiServer server = AppHarness.server();
        // One alert on top of the server's two, so the provider, the counter, the list and the
        // pager all hold three.
        server.addAlert("Depot closed Monday for inventory.");
        final BaseActivity activity = AppHarness.loginToMain().get();
        AppHarness.sync();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.database.Cursor c = activity.getContentResolver().query(Contract.Alert.CONTENT_URI,
                        null, null, null, null);
                try {
                    return c.getCount() == 3;
                } finally {
                    c.close();
                }
            }
        });

        ListView drawer = openDrawer(activity);
        // Row 1 of the drawer is the Alerts entry; its counter shows the provider's alert count as
        // text.
        View alertsRow = drawer.getChildAt(1);
        assertEquals("Alerts", ((TextView) alertsRow.findViewById(R.id.nav_label)).getText().toString());
        assertEquals("3", ((TextView) alertsRow.findViewById(R.id.nav_counter)).getText().toString());
        drawer.performItemClick(alertsRow, 1, drawer.getItemIdAtPosition(1));

        ListView list = alertsList(activity, 3);
        List<String> rows = rowTexts(list);
        // Compared as sets: the test checks which alerts are listed, not the order the list shows
        // them in.
        assertEquals(new HashSet<String>(server.alerts()), new HashSet<String>(rows));

        // Taps the second row, so the pager must open on a page other than the first.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The pager appears once the detail screen is shown, and its adapter may still be loading,
        // so the wait needs both conditions.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.alerts_pager);
                return pager != null && pager.getAdapter().getCount() == 3;
            }
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.alerts_pager);
        assertEquals(rows.get(1), shownPage(pager));

        // setCurrentItem scrolls smoothly; only the draw passes in drawFrames carry the scroll to
        // page 2 before it is read.
        pager.setCurrentItem(2);
        drawFrames(activity);
        assertEquals(rows.get(2), shownPage(pager));
    }

    @Test
    public void pullToRefreshSyncsAndListsTheChangedAlerts() throws Exception {
        // Starts with the server's two alerts only.
        ApiServer server = AppHarness.server();
        BaseActivity activity = AppHarness.loginToMain().get();
        AppHarness.sync();
        ListView drawer = openDrawer(activity);
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        final ListView list = alertsList(activity, 2);

        // Removing one alert and adding another keeps the count at two, so the wait below must
        // compare the texts, not the row count.
        server.removeAlert(server.alerts().get(0));
        server.addAlert("Depot closed Monday for inventory.");
        final List<String> expected = server.alerts();

        // Status for the account and authority; requests is the baseline the refresh must go
        // beyond.
        final ShadowContentResolver.Status status = ShadowContentResolver.getStatus(
                Accounts.getAccount(activity), "com.selnenia.techdirect");
        final int requests = status.syncRequests;
        // The list's grandparent is the view that takes the drag as a pull to refresh.
        pullDown((View) list.getParent().getParent());
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.syncRequests > requests;
            }
        });
        // The pull only records a sync request, so the sync is run here to bring the changed
        // alerts into the provider.
        AppHarness.sync();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new HashSet<String>(rowTexts(list)).equals(new HashSet<String>(expected));
            }
        });
    }

    private static ListView openDrawer(BaseActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        drawFrames(activity);
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    /** Draws the window as the screen would for a second, so slides and scrolls run to their end. */
    private static void drawFrames(BaseActivity activity) {
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // Bitmap.createBitmap rejects a width or height of zero.
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 20 frames at 50 ms each move the main looper one second ahead.
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * getChildCount counts laid-out rows, so the wait holds only when all the expected rows fit on
     * screen at once.
     */
    private static ListView alertsList(final BaseActivity activity, final int rows) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(android.R.id.list);
                return list != null && list.getChildCount() == rows;
            }
        });
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Each list row is expected to be a single TextView; its text is the alert's text.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The text of the page on screen (the pager keeps its neighbours laid out beside it). */
    private static String shownPage(ViewPager pager) {
        // Stays null when no page is on screen; a second visible page fails the assertion inside
        // the loop.
        String shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getGlobalVisibleRect(new Rect())) {
                assertTrue("one page on screen", shown == null);
                shown = textOf(page);
            }
        }
        return shown;
    }

    /**
     * Follows the first child at each level until it reaches a TextView.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return textOf(((ViewGroup) view).getChildAt(0));
    }

    /** A finger drags down the list's refresh layout. */
    private static void pullDown(View view) {
        // Event times count from one start time: down at y 100, then 30 moves in 20 px steps from
        // 120 to 700, each timed y ms after the start, and up at 800 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // Runs the main looper's queued work, so the refresh request is posted before the wait.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
