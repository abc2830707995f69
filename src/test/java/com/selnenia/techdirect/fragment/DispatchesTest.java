/*
 * Drives the dispatch screens end to end under Robolectric: each test starts a server through
 * AppHarness, logs in to BaseActivity, and then navigates by clicking the drawer, list rows,
 * buttons and dialogs. Screen changes happen asynchronously, so the tests poll with
 * AppHarness.waitFor until the fragment in content_frame or a list's row count is what they
 * expect, and only then assert. The helpers locate the current content fragment and its list, read
 * work orders out of the list's cursor rows, and find views by type. watchStatuses records each
 * outgoing task's sequence of statuses so that a test can assert a job's whole QUEUED, RUNNING,
 * SENT or FAILED history after it ends.
 */
package com.selnenia.techdirect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

/**
 * Dispatches (list, search, review, resubmit) and the outgoing tasks (status rows, fixing a
 * rejected service tag), run as a user reaches them after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchesTest {

    @Test
    public void syncedDispatchesAreListedAndSearchNarrowsByWorkOrderAndCustomer() throws Exception {
        // Called before login, as in every test here, with its result unused.
        AppHarness.server();
        BaseActivity activity = AppHarness.loginToMain().get();
        AppHarness.sync();
        // Taps drawer position 2 and waits until a DispatchesFragment with a created view fills
        // content_frame.
        final ListView list = openDispatches(activity);
        // Rows appear only after the synced data loads, so the count is polled rather than checked
        // at once.
        waitForRows(list, 2);
        String texts = AppHarness.visibleTexts(activity);
        assertTrue(texts, texts.contains("700000101") && texts.contains("700000102"));

        // A customer search: type, then tap the "Customer names" suggestion.
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // Expanding the search view first lets the typed query and its suggestions take effect.
        search.setIconified(false);
        search.setQuery("bluebonnet", false);
        // Idling the main looper runs the pending query handling so the suggestion rows exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The suggestion list is reached by position: the second child of the first child of the
        // fragment's root view, so a change to that layout breaks this lookup.
        ListView suggestions = (ListView) ((ViewGroup) ((ViewGroup) fragment(activity).getView()).getChildAt(0)).getChildAt(1);
        // The view passed must be the child at the clicked position, here position 1 with id 1.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        AppHarness.sync();
        waitForRows(list, 1);
        assertEquals("700000102", workOrderAt(list, 0));
        assertTrue(AppHarness.visibleTexts(activity).contains("Customer: Bluebonnet School District"));

        // Submitting the query searches by work order.
        search.setQuery("700000101", true);
        AppHarness.sync();
        // Waits until the first row holds the work order, then the next line checks that it is the
        // only row.
        waitFor(list, "700000101");
        assertEquals(1, list.getCount());
        assertTrue(AppHarness.visibleTexts(activity).contains("Work order: 700000101"));

        // A work order the server doesn't hold empties the list; closing the search lists all again.
        search.setQuery("700009999", true);
        AppHarness.sync();
        waitForRows(list, 0);
        assertTrue(AppHarness.visibleTexts(activity).contains("No dispatches"));
        // The query is cleared before the view is iconified; after both steps and a sync, both
        // dispatches show again.
        search.setQuery("", false);
        search.setIconified(true);
        AppHarness.sync();
        waitForRows(list, 2);
    }

    @Test
    public void openedDispatchIsReviewedEditedAndResubmittedThroughTheQueueToSent() throws Exception {
        ApiServer server = AppHarness.server();
        final BaseActivity activity = AppHarness.loginToMain().get();
        AppHarness.sync();
        ListView list = openDispatches(activity);
        waitForRows(list, 2);
        // The row order is not assumed: row is whichever position holds 700000102 and 1 - row is
        // the other. For example, if 700000102 is first, row is 0 and the non-editable dispatch is
        // at position 1.
        int row = "700000102".equals(workOrderAt(list, 0)) ? 0 : 1;
        // 700000101 is not editable on the server: tapping it only says so.
        list.performItemClick(list.getChildAt(1 - row), 1 - row, list.getItemIdAtPosition(1 - row));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dispatch_not_editable), ShadowToast.getTextOfLatestToast());
        // The content fragment is unchanged, so the tap on the non-editable dispatch did not
        // navigate.
        assertTrue(fragment(activity) instanceof DispatchesFragment);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // Waiting for isResumed as well as the type ensures the review's views are in place before
        // the title and texts are read.
        AppHarness.waitFor(() -> fragment(activity) instanceof DispatchReviewFragment && fragment(activity).isResumed());

        assertEquals("Work order: 700000102", activity.getTitle().toString());
        String texts = AppHarness.visibleTexts(activity);
        for (String field : Arrays.asList("9QZ3M58", "Bluebonnet School District", "Chris Alvarez", "c.alvarez@example.com",
                "3900 Lamar Blvd", "No power; power button LED stays off.", "PSU-260W", "MY0PSU26000004321C04")) {
            assertTrue(field + " in\n" + texts, texts.contains(field));
        }

        // Tapping the contacts group opens the contact page as a popup; its save updates the review.
        activity.findViewById(R.id.group_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contact page is found by tag because it is shown as a dialog rather than in
        // content_frame.
        DialogFragment page = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CreateDispatchDetailsFragment.TAG);
        // The page's fields live in the dialog's own window, not in the activity's view tree.
        View pageView = page.getDialog().getWindow().getDecorView();
        ((TextView) pageView.findViewById(R.id.primaryName)).setText("Pat Quinlan");
        pageView.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.visibleTexts(activity).contains("Pat Quinlan"));

        // The observer is registered before submitting so that the first QUEUED state is captured.
        Map<String, List<String>> statuses = watchStatuses(activity.getContentResolver());
        activity.findViewById(R.id.submit_button).performClick();
        final ListView jobs = queueList(activity);
        // Submitting replaces the review with the queue list; the wait ends once its single job
        // shows SENT.
        AppHarness.waitFor(() -> jobs.getCount() == 1 && AppHarness.visibleTexts(activity).contains("SENT"));
        // Exactly one back stack entry remains, and it is named with QueueTasksFragment.TAG.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(QueueTasksFragment.TAG, activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        assertTrue(AppHarness.visibleTexts(activity).contains("RESUBMIT_DISPATCH"));
        // One job was seen, and its distinct consecutive statuses were queued, running and then
        // sent.
        assertEquals(Arrays.asList(Arrays.asList("QUEUED", "RUNNING", "SENT")), new ArrayList<>(statuses.values()));
        assertEquals("Pat Quinlan", server.dispatch("700000102").get("primaryContactField").getAsString());
        assertEquals("RESUBMITTED", server.dispatch("700000102").get("statusField").getAsString());
    }

    @Test
    public void rejectedServiceTagFailsWithItsMessageAndTheCorrectedTagIsSentAsANewJob() throws Exception {
        ApiServer server = AppHarness.server();
        ActivityController<BaseActivity> controller = AppHarness.loginToMain();
        final BaseActivity activity = controller.get();
        // The dispatch is built locally instead of being synced; isEditable is set so the review
        // offers a submit.
        DispatchData data = new DispatchData();
        data.ServiceTag = "ZZ00000";
        data.PrimaryContactName = "Robin Vale";
        data.isEditable = true;
        activity.swapContentFrame(DispatchReviewFragment.createInstance(data), DispatchReviewFragment.TAG, true);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, List<String>> statuses = watchStatuses(activity.getContentResolver());
        activity.findViewById(R.id.submit_button).performClick();
        final ListView jobs = queueList(activity);
        // The server rejects this tag, so the job ends FAILED, and the next lines check that its
        // row shows the server's message.
        AppHarness.waitFor(() -> jobs.getCount() == 1 && AppHarness.visibleTexts(activity).contains("FAILED"));
        String texts = AppHarness.visibleTexts(activity);
        assertTrue(texts, texts.contains("CREATE_DISPATCH") && texts.contains("Invalid Service Tag: ZZ00000"));

        // Tapping the failed job offers the edit; the corrected tag goes out as a new job.
        jobs.performItemClick(jobs.getChildAt(0), 0, 0);
        // The latest AlertDialog recorded by Robolectric is the offer raised by the tap.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity) instanceof EditServiceTagFragment);
        TextView tag = (TextView) activity.findViewById(R.id.servicetag);
        assertEquals("ZZ00000", tag.getText().toString());
        tag.setText("2HX8P64");
        // R.id.button sends the edited tag, which again switches content_frame to the queue list.
        activity.findViewById(R.id.button).performClick();
        final ListView resent = queueList(activity);
        AppHarness.waitFor(() -> resent.getCount() == 1 && AppHarness.visibleTexts(activity).contains("SENT"));

        // Two jobs, in the order they were first seen: the rejected one ending FAILED, then the
        // new one ending SENT.
        assertEquals(Arrays.asList(Arrays.asList("QUEUED", "RUNNING", "FAILED"), Arrays.asList("QUEUED", "RUNNING", "SENT")),
                new ArrayList<>(statuses.values()));
        // The sent row's message view carries the work order under which the server stored the
        // dispatch, which is then used to look up the server record.
        String workOrder = ((TextView) resent.getChildAt(0).findViewById(R.id.message)).getText().toString();
        assertEquals("2HX8P64", server.dispatch(workOrder).get("serviceTagField").getAsString());
        assertEquals("Robin Vale", server.dispatch(workOrder).get("primaryContactField").getAsString());

        // The sent job opens its review, which no longer offers a submit.
        resent.performItemClick(resent.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity) instanceof DispatchReviewFragment);
        // isShown is false when the button or any of its ancestors is not visible.
        assertFalse(activity.findViewById(R.id.submit_button).isShown());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(EditServiceTagFragment.TAG));

        // Recreated, the review shows its fields again.
        assertTrue(AppHarness.visibleTexts(activity).contains("Robin Vale"));
        // recreate replaces the activity, so controller.get() is read again instead of using the
        // old activity reference.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.visibleTexts(controller.get()).contains("Robin Vale"));
    }

    /**
     * The click passes a null view, with position 2 and id 2.
     */
    private static ListView openDispatches(BaseActivity activity) throws Exception {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        return list(activity, DispatchesFragment.class);
    }

    /**
     * Idling first commits pending fragment transactions before the list is polled.
     */
    private static ListView queueList(BaseActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity, QueueTasksFragment.class);
    }

    /**
     * The wait requires a created view because getListView needs it. The cast assumes that type is
     * a ListFragment.
     */
    private static ListView list(final BaseActivity activity, final Class<?> type) throws Exception {
        AppHarness.waitFor(() -> type.isInstance(fragment(activity)) && fragment(activity).getView() != null);
        return ((ListFragment) fragment(activity)).getListView();
    }

    /**
     * content_frame holds the current screen; dialogs such as the contact page are not found here.
     */
    private static Fragment fragment(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each list item is a Cursor positioned at that row. If the workorder column is absent,
     * getColumnIndex returns -1 and getString fails.
     */
    private static String workOrderAt(ListView list, int position) {
        Cursor c = (Cursor) list.getItemAtPosition(position);
        return c.getString(c.getColumnIndex("workorder"));
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        AppHarness.waitFor(() -> list.getCount() == count);
    }

    private static void waitFor(final ListView list, final String workOrder) throws Exception {
        AppHarness.waitFor(() -> list.getCount() > 0 && workOrder.equals(workOrderAt(list, 0)));
    }

    /**
     * Records each outgoing_tasks row's status every time the rows change, in order, one list per
     * job.
     */
    private static Map<String, List<String>> watchStatuses(final ContentResolver resolver) {
        // The LinkedHashMap keeps job ids in the order they were first seen, which the assertions
        // depend on.
        final Map<String, List<String>> seen = new LinkedHashMap<>();
        // Descendant notifications are included, so changes to individual task URIs also fire.
        // With a null handler, onChange runs on the notifying thread, which is why the map is
        // synchronized.
        resolver.registerContentObserver(Contract.OutgoingTask.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Every change re-reads all rows ordered by _id, so a single notification can
                // append statuses for several jobs.
                Cursor c = resolver.query(Contract.OutgoingTask.CONTENT_URI, new String[]{"job_id", "status"}, null, null, "_id");
                synchronized (seen) {
                    while (c.moveToNext()) {
                        if (!seen.containsKey(c.getString(0))) seen.put(c.getString(0), new ArrayList<String>());
                        List<String> row = seen.get(c.getString(0));
                        // A status is appended only when it differs from the last one recorded;
                        // for example, reads of RUNNING, RUNNING, SENT record only RUNNING and
                        // SENT. States that occur between two notifications are never recorded.
                        if (row.isEmpty() || !row.get(row.size() - 1).equals(c.getString(1))) row.add(c.getString(1));
                    }
                }
                c.close();
            }
        });
        return seen;
    }

    /**
     * Searches depth first and returns the first match in child order, or null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
