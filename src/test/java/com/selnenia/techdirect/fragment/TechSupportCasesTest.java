package com.selnenia.techdirect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TechSupportCasesTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openFromDrawer(BaseActivity a, String title) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).toString().contains(title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle();
    }

    private static void click(BaseActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void text(BaseActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String noteText(LinearLayout notes, int index) {
        return ((TextView) notes.getChildAt(index).findViewById(R.id.note_text)).getText().toString();
    }

    private static SearchView findSearch(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = findSearch(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private static ListView syncedList(BaseActivity a, final int count) throws Exception {
        AppHarness.sync();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        AppHarness.waitFor(() -> list.getCount() == count);
        return list;
    }

    /** Tag, warranty, the four pages and the review queue the job; it is SENT with the new case number, which the list then shows and a search by case number narrows. */
    @Test
    public void createdCaseIsSentListedAndFoundByNumber() throws Exception {
        AppHarness.server();
        final BaseActivity a = AppHarness.loginToMain().get();
        openFromDrawer(a, a.getString(R.string.title_create_tech_support_case));
        text(a, R.id.servicetag, "4KD7R21");
        click(a, R.id.button);
        AppHarness.waitFor(() -> a.findViewById(R.id.warranty_servicetag) != null);
        click(a, R.id.button);
        AppHarness.waitFor(() -> a.findViewById(R.id.incidentType) != null);

        ((Spinner) a.findViewById(R.id.incidentType)).setSelection(1);
        ((Spinner) a.findViewById(R.id.osType)).setSelection(1);
        ((Spinner) a.findViewById(R.id.severityLevel)).setSelection(2);
        click(a, R.id.button);
        text(a, R.id.troubleshooting, "Reseated the memory; still no POST.");
        click(a, R.id.button);
        text(a, R.id.firstName, "Ada");
        text(a, R.id.lastName, "Quinn");
        text(a, R.id.emailAddress, "ada@example.com");
        click(a, R.id.button);
        final Spinner country = (Spinner) a.findViewById(R.id.country_spinner);
        AppHarness.waitFor(() -> country.getCount() > 1);
        for (int i = 1; i < country.getCount(); i++) {
            Cursor c = (Cursor) country.getItemAtPosition(i);
            if ("US".equals(c.getString(c.getColumnIndex("country_code")))) country.setSelection(i);
        }
        final Spinner state = (Spinner) a.findViewById(R.id.state_spinner);
        AppHarness.waitFor(() -> state.getCount() > 1);
        state.setSelection(1);
        idle();
        AppHarness.waitFor(() -> a.findViewById(R.id.city).isShown()); // the state's city lookup has answered
        text(a, R.id.address1, "1 Main St");
        text(a, R.id.city, "Springfield");
        text(a, R.id.zip, "10001");
        click(a, R.id.button);
        AppHarness.waitFor(() -> a.findViewById(R.id.submit_button) != null);
        assertEquals("Reseated the memory; still no POST.", ((TextView) a.findViewById(R.id.troubleshooting)).getText().toString());

        // A second address line added in the shipping edit shows on the review.
        assertFalse(a.findViewById(R.id.address2group).isShown());
        click(a, R.id.group_shipping);
        final View page = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(CreateTechSupportCaseDetailsFragment.TAG))
                .getDialog().getWindow().getDecorView();
        AppHarness.waitFor(() -> {
            ((TextView) page.findViewById(R.id.address2)).setText("Suite 200");
            page.findViewById(R.id.save_button).performClick();
            idle();
            return a.findViewById(R.id.address2group).isShown();
        });
        assertEquals("Suite 200", ((TextView) a.findViewById(R.id.address2)).getText().toString());

        click(a, R.id.submit_button);
        final String[] sent = new String[1];
        AppHarness.waitFor(() -> {
            Cursor c = a.getContentResolver().query(Contract.OutgoingTask.CONTENT_URI, null, "status=?", new String[]{"SENT"}, null);
            try {
                if (c.moveToFirst()) sent[0] = c.getString(c.getColumnIndex("message"));
                return sent[0] != null;
            } finally {
                c.close();
            }
        });
        assertEquals("905000002", sent[0]);

        openFromDrawer(a, a.getString(R.string.title_tech_support_cases));
        ListView list = syncedList(a, 2);
        assertEquals("905000002", rowText(list, 0, R.id.workorder_id));
        assertEquals("4KD7R21", rowText(list, 0, R.id.dispatch_servicetag));
        assertEquals("905000001", rowText(list, 1, R.id.workorder_id));

        findSearch(a.getWindow().getDecorView()).setQuery("905000001", true);
        idle();
        list = syncedList(a, 1);
        assertEquals("905000001", rowText(list, 0, R.id.workorder_id));
    }

    /** A stored case opens read-only with its fields, notes in date order and attachment; an empty note is refused, a note is sent and shows when the case is reopened. */
    @Test
    public void reviewShowsNotesAndAddsANote() throws Exception {
        final ApiServer server = AppHarness.server();
        final ActivityController<BaseActivity> controller = AppHarness.loginToMain();
        final BaseActivity a = controller.get();
        openFromDrawer(a, a.getString(R.string.title_tech_support_cases));
        ListView list = syncedList(a, 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        final LinearLayout notes = (LinearLayout) a.findViewById(R.id.notes_container);
        AppHarness.waitFor(() -> notes.getChildCount() == 2);
        String shown = AppHarness.visibleTexts(a);
        assertTrue(shown, shown.contains("Case: 905000001") && shown.contains("2HX8P64") && shown.contains("Rack B4, Row 2"));
        assertEquals(View.GONE, a.findViewById(R.id.submit_button).getVisibility());
        assertEquals("Fan 2 reports low speed and the chassis runs hot.", noteText(notes, 0));
        assertEquals("Uploaded diagnostics log; fan 2 at 1800 rpm.", noteText(notes, 1));
        ListView attachments = (ListView) a.findViewById(R.id.attachments_list);
        assertTrue(attachments.getAdapter().getItem(0).toString().endsWith("/Attachment/F1/diag-log.txt"));

        click(a, R.id.add_note);
        AddNoteFragment addNote = (AddNoteFragment) a.getSupportFragmentManager().findFragmentByTag(AddNoteFragment.TAG);
        com.selnenia.techdirect.view.EditText note = (com.selnenia.techdirect.view.EditText) addNote.getView().findViewById(R.id.note);
        addNote.getView().findViewById(R.id.send_button).performClick();
        idle();
        assertTrue(addNote.getDialog().isShowing());
        assertNotNull(note.getCompoundDrawables()[2]);

        note.setText("Replaced fan 2; temperatures normal.");
        addNote.getView().findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag(AddNoteFragment.TAG));
        AppHarness.waitFor(() -> server.techSupportCase("905000001").toString().contains("Replaced fan 2"));

        a.onBackPressed();
        idle();
        list = (ListView) a.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        final LinearLayout reloaded = (LinearLayout) a.findViewById(R.id.notes_container);
        AppHarness.waitFor(() -> reloaded.getChildCount() == 3);
        assertEquals("Replaced fan 2; temperatures normal.", noteText(reloaded, 2));

        // Recreated, the review is built again from its arguments and loads the notes anew.
        controller.recreate();
        final BaseActivity b = controller.get();
        idle();
        AppHarness.waitFor(() -> ((LinearLayout) b.findViewById(R.id.notes_container)).getChildCount() == 3);
        assertTrue(AppHarness.visibleTexts(b).contains("2HX8P64"));
    }
}
