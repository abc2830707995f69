/*
 * Checks the message list that BaseActivity shows after a login and a sync: its order, priority
 * badges and read state, opening a message into a pager, marking a message unread, deleting one,
 * and changing the sort. loginAndSync runs before each test and waits for exactly five rows to be
 * laid out. The helpers read laid-out child views rather than the adapter, so they see only rows
 * currently on screen. Read state is checked in three places: on screen through the row's drawable
 * state, locally by querying the message provider, and on the server by polling server.message.
 */
package com.selnenia.techdirect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.view.StatefulLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

/**
 * The message center as BaseActivity shows it first after a login and a sync against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private ApiServer server;
    private BaseActivity activity;
    /**
     * Reassigned after returning from the pager, because the fragment may then provide a different
     * list view.
     */
    private ListView list;

    @Before
    public void loginAndSync() throws Exception {
        server = AppHarness.server();
        activity = AppHarness.loginToMain().get();
        AppHarness.sync();
        list = centerList();
        // getChildCount counts laid-out rows, not the adapter's total.
        AppHarness.waitFor(() -> list.getChildCount() == 5);
    }

    private ListView centerList() {
        // The fragment is found by its tag; this call fails if that fragment is not present.
        return ((MessageCenterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageCenterFragment.TAG)).getListView();
    }

    @Test
    public void listsTheSyncedMessagesNewestFirstWithPriorityAndReadState() {
        assertEquals(Arrays.asList("New entitlement codes", "Parts shortage: 14in LCD panels",
                "Dispatch needs more information", "Certification renewal due", "Scheduled maintenance"), subjects());

        // row throws AssertionError when no laid-out row has this subject.
        StatefulLinearLayout high = row("Parts shortage: 14in LCD panels");
        TextView priority = (TextView) high.findViewById(R.id.message_priority);
        assertEquals("H", priority.getText().toString());
        // The badge's background color must equal the priority_high color resource.
        assertEquals(activity.getResources().getColor(R.color.priority_high),
                ((ColorDrawable) priority.getBackground()).getColor());

        // M1002 was read on the stand-in: another row state and the light fonts.
        StatefulLinearLayout read = row("Dispatch needs more information");
        assertFalse(isRead(high));
        assertTrue(isRead(read));
        assertNotEquals(subjectOf(high).getTypeface(), subjectOf(read).getTypeface());
        // getCurrent picks the drawable for the row's current state, so read and unread rows yield
        // different background colors.
        assertNotEquals(((ColorDrawable) high.getBackground().getCurrent()).getColor(),
                ((ColorDrawable) read.getBackground().getCurrent()).getColor());
    }

    @Test
    public void openingAMessageShowsItInThePagerAndMarksItRead() throws Exception {
        // Position 1 is the second row in the newest-first order asserted above.
        list.performItemClick(row("Parts shortage: 14in LCD panels"), 1, list.getItemIdAtPosition(1));
        AppHarness.waitFor(() -> AppHarness.visibleTexts(activity).contains("From: Dispatch Desk"));
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        String texts = AppHarness.visibleTexts(activity);
        assertTrue(texts, texts.contains("LCD-14-FHD is on allocation; expect 3-5 day delays on dispatch 700000101."));
        assertTrue(texts, texts.contains("Priority: High"));
        assertTrue(texts, texts.contains("Work order: 700000101"));

        // 1 is the read ordinal stored locally.
        assertEquals(1, localStatus("M1001"));
        AppHarness.waitFor(() -> server.message("M1001").get("markedReadField").getAsBoolean());

        // Paging to the newer message marks that one read as well.
        pager.setCurrentItem(0);
        AppHarness.waitFor(() -> server.message("M1005").get("markedReadField").getAsBoolean());
        assertEquals(1, localStatus("M1005"));

        // Going back rebuilds the list, so the list is fetched again and the test waits for five
        // rows.
        activity.onBackPressed();
        list = centerList();
        AppHarness.waitFor(() -> list.getChildCount() == 5);
        assertTrue(isRead(row("Parts shortage: 14in LCD panels")));
        assertTrue(isRead(row("New entitlement codes")));
    }

    @Test
    public void markingASelectedMessageUnread() throws Exception {
        // Position 2 is the third row, the message M1002 shown as read, so the Mark unread action
        // applies to it.
        list.setItemChecked(2, true);
        clickAction("Mark unread");

        assertEquals(0, localStatus("M1002"));
        AppHarness.waitFor(() -> !isRead(row("Dispatch needs more information")));
        AppHarness.waitFor(() -> !server.message("M1002").get("markedReadField").getAsBoolean());
    }

    @Test
    public void deletingASelectedMessage() throws Exception {
        // Position 3 holds the message that is then checked as deleted.
        list.setItemChecked(3, true);
        clickAction("Delete");

        AppHarness.waitFor(() -> list.getChildCount() == 4);
        assertFalse(subjects().contains("Certification renewal due"));
        AppHarness.waitFor(() -> server.message("M1003") == null);

        // Only after the next sync is the local row also gone, which localStatus reports as -1.
        AppHarness.sync();
        AppHarness.waitFor(() -> localStatus("M1003") == -1);
        // getCount is the adapter's count, unlike the child counts used elsewhere.
        assertEquals(4, list.getCount());
    }

    @Test
    public void choosingASortStoresItAndTheSyncReordersTheList() throws Exception {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_sort_priority));
        // The sort choice is stored as the value 2 under message_sort_preference; 0 is read when
        // the key is missing.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("message_sort_preference", 0));

        AppHarness.sync();
        final List<String> byPriority = Arrays.asList("Parts shortage: 14in LCD panels",
                "Certification renewal due", "New entitlement codes", "Dispatch needs more information",
                "Scheduled maintenance");
        // The new order takes effect only after the sync, so the list is polled until it matches.
        AppHarness.waitFor(() -> subjects().equals(byPriority));
    }

    /** The subjects of the rows on screen, top to bottom. */
    private List<String> subjects() {
        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(subjectOf(list.getChildAt(i)).getText().toString());
        }
        return subjects;
    }

    private StatefulLinearLayout row(String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (subjectOf(list.getChildAt(i)).getText().toString().equals(subject)) {
                return (StatefulLinearLayout) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + subject);
    }

    private static TextView subjectOf(View row) {
        return (TextView) row.findViewById(R.id.message_subject);
    }

    private static boolean isRead(View row) {
        // The row's drawable state includes R.attr.state_read only while the row is in its read
        // state.
        for (int state : row.getDrawableState()) {
            if (state == R.attr.state_read) return true;
        }
        return false;
    }

    /** The stored status (MessageStatus ordinal) of the message, -1 when no row is stored. */
    private int localStatus(String messageId) {
        Cursor c = activity.getContentResolver().query(Contract.Message.CONTENT_URI,
                new String[]{"status"}, "message_id=?", new String[]{messageId}, null);
        try {
            // An empty result from moveToFirst yields -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            c.close();
        }
    }

    /** Clicks the action mode's item shown with the text or description. */
    private void clickAction(String text) throws Exception {
        // Idling first lets the action mode's views be created before they are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<View>();
        // Matching both text and content description finds items shown as text or as icons only.
        activity.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            // Only a visible match is clicked; hidden views with the same text are skipped.
            if (view.isShown()) {
                view.performClick();
                AppHarness.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }
}
