/*
 * Walks the create-dispatch flow in BaseActivity against the ApiServer: the service tag, the
 * warranty screen, a ViewPager of form pages, the address check, parts through PartInfoDialog, an
 * attachment, the review and the submit, and reads the result from the review's DispatchData.
 * Other tests cover tags that stop the flow, rebuilding the activity twice in the middle of the
 * flow, and a DispatchData that went through Java serialization. start() sets the shared fields;
 * recreate() replaces main, so each helper reads main when it is called. Results from the server
 * come in later, so each step waits with AppHarness.waitFor before it reads the screen.
 */
package com.selnenia.techdirect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.NavDrawerItem;
import com.selnenia.techdirect.api.CartPart;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.PartsResponse;
import com.selnenia.techdirect.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/**
 * Creating a dispatch against the API stand-in, from the drawer's entry to the review.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDispatchTest {

    /**
     * Kept so recreate() can rebuild the same activity.
     */
    private ActivityController<BaseActivity> controller;
    /**
     * The live activity; it is reassigned after each recreate, because the old instance has been
     * destroyed.
     */
    private BaseActivity main;
    private ApiServer server;

    @Test
    public void createsADispatchFromTheDrawerToTheReview() throws Exception {
        start();
        enterTag("4KD7R21");
        AppHarness.waitFor(() -> main.findViewById(R.id.warranty_status) != null);
        String warranty = AppHarness.visibleTexts(main);
        assertTrue(warranty, warranty.contains("In warranty") && warranty.contains("NB-5400 14in Notebook"));
        // R.id.button is the flow's single action button: it continues from the warranty screen,
        // moves to the next form page, and starts the address check on the last page.
        main.findViewById(R.id.button).performClick();
        AppHarness.waitFor(() -> main.findViewById(R.id.pager) != null);
        // The page title is matched exactly, two leading spaces included.
        assertEquals("  Technician", ((TextView) ((android.view.ViewGroup) pager().getChildAt(0)).getChildAt(1)).getText().toString());

        // Technician page: techs from the stand-in, then the branch and customer of the chosen one.
        Spinner tech = (Spinner) main.findViewById(R.id.technician_spinner);
        AppHarness.waitFor(() -> tech.getCount() > 1);
        // Choosing a technician makes the branch and customer spinners fill in with that
        // technician's values; the wait holds until the customer shows up.
        select(tech, "Jordan Reyes");
        Spinner customer = (Spinner) main.findViewById(R.id.customer_spinner);
        AppHarness.waitFor(() -> customer.getSelectedItem() != null && customer.getSelectedItem().toString().equals("Northwind Clinics"));
        assertEquals("Austin Service Center", ((Spinner) main.findViewById(R.id.branch_spinner)).getSelectedItem().toString());
        next();

        // An empty required field is marked and keeps the user on its page.
        EditText troubleshooting = (EditText) main.findViewById(R.id.troubleshooting);
        // The field is still empty, so the pager stays on page 1 and the field gets an error icon.
        next();
        assertEquals(1, pager().getCurrentItem());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the error icon is
        // shown.
        assertNotNull("error icon", troubleshooting.getCompoundDrawables()[2]);
        troubleshooting.setText("Keys stick after a spill");
        next();
        assertNull(troubleshooting.getCompoundDrawables()[2]);

        type(R.id.primaryName, "Dana Whitfield");
        type(R.id.primaryPhone, "512-555-0142");
        type(R.id.primaryEmail, "dana.whitfield@example.com");
        // This next leads to page 3, the shipping page, which the later setCurrentItem(3) returns
        // to.
        next();

        // Shipping: country, state and time zone from the provider; a US city is typed.
        Spinner country = (Spinner) main.findViewById(R.id.country_spinner);
        AppHarness.waitFor(() -> country.getCount() > 1);
        select(country, "United States");
        Spinner state = (Spinner) main.findViewById(R.id.state_spinner);
        AppHarness.waitFor(() -> state.getCount() > 1);
        select(state, "Texas");
        // The city field is typed in rather than picked, and it appears only once the state has
        // been chosen.
        AppHarness.waitFor(() -> main.findViewById(R.id.city).isShown());
        Spinner timeZone = (Spinner) main.findViewById(R.id.timezone_spinner);
        AppHarness.waitFor(() -> timeZone.getCount() > 1);
        select(timeZone, "Central Standard Time");
        type(R.id.address1, "500 Congress Ave");
        // A city the ApiServer gives no address suggestion for.
        type(R.id.city, "Nowhere");
        type(R.id.zip, "78701");
        next();
        // Page 4 is the last page; its button starts the address check instead of moving on.
        assertEquals(4, pager().getCurrentItem());

        // An address the stand-in has no suggestion for: asked, and "No" stays on the pages.
        main.findViewById(R.id.button).performClick();
        // Waits for the question whether to go on with the address, not for the progress dialog
        // shown while the check runs.
        AlertDialog prompt = waitForDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.waitFor(() -> !prompt.isShowing());
        assertTrue(content() instanceof CreateDispatchDetailsFragment);

        // With a known city the stand-in's suggestion replaces the address.
        pager().setCurrentItem(3, false);
        type(R.id.city, "Austin");
        pager().setCurrentItem(4, false);
        main.findViewById(R.id.button).performClick();
        // With a known city the suggestion is taken and the flow moves on to part selection.
        AppHarness.waitFor(() -> content() instanceof SelectPartsFragment);

        // A part through PartInfoDialog: a wrong PPID is marked, a known one adds it to the cart.
        ListView parts = (ListView) main.findViewById(R.id.parts_available);
        AppHarness.waitFor(() -> parts.getCount() > 0);
        for (int i = 0; i < parts.getCount(); i++) {
            // Column 1 of the parts cursor holds the part number.
            if (((Cursor) parts.getItemAtPosition(i)).getString(1).equals("BT-4C-54WH")) {
                parts.performItemClick(null, i, 0);
            }
        }
        // Lets the dialog fragment be shown, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PartInfoDialog dialog = (PartInfoDialog) main.getSupportFragmentManager().findFragmentByTag(PartInfoDialog.TAG);
        EditText ppid = (EditText) dialog.getDialog().findViewById(R.id.serial_number);
        ppid.setText("CN0XXXXXXXXXXXXXXX99");
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        // The PPID is rejected: the field gets its error icon, a toast explains why, and the
        // dialog stays open.
        AppHarness.waitFor(() -> ppid.getCompoundDrawables()[2] != null);
        assertEquals("The PPID is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        ppid.setText("CN0BT4C00000123450A2");
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        ListView cart = (ListView) main.findViewById(R.id.parts_list);
        // The cart list gets its row once a valid PPID is accepted.
        AppHarness.waitFor(() -> cart.getCount() == 1);
        String cartTexts = AppHarness.visibleTexts(main);
        assertTrue(cartTexts, cartTexts.contains("Battery, 4-cell 54Wh") && cartTexts.contains("CN0BT4C00000123450A2"));

        // An attachment from the document picker.
        File file = new File(main.getFilesDir(), "diag.txt");
        Files.write(file.toPath(), "POST passed".getBytes());
        main.findViewById(R.id.add_attachment).performClick();
        // The button must have started the system document picker for a result; the result is then
        // returned with the file's URI.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHarness.visibleTexts(main).contains("diag.txt"));

        main.findViewById(R.id.button).performClick();
        AppHarness.waitFor(() -> content() instanceof DispatchReviewFragment);
        // The review screen gets the whole collected form through its arguments.
        DispatchData data = (DispatchData) content().getArguments().getSerializable("dispatchData");
        assertEquals("4KD7R21", data.ServiceTag);
        assertEquals("tech1@example.com", data.TechEmail);
        assertEquals("REL-1001", data.CustomerBranchID);
        assertEquals("Keys stick after a spill", data.TroubleshootingNote);
        assertEquals("Dana Whitfield", data.PrimaryContactName);
        // The address fields hold the suggestion from the ApiServer: upper case, and the ZIP
        // extended to 78701-1402.
        assertEquals("500 CONGRESS AVE", data.AddressAddressLine1);
        assertEquals("AUSTIN", data.AddressCity);
        assertEquals("TX", data.AddressState);
        assertEquals("78701-1402", data.AddressZipPostalCode);
        assertEquals("Central Standard Time", data.AddressTimeZone);
        assertEquals(1, data.Parts.size());
        assertEquals("BT-4C-54WH", data.Parts.get(0).PartNumber);
        assertEquals("CN0BT4C00000123450A2", data.Parts.get(0).PPID);
        assertEquals(1, data.Attachments.size());
        assertEquals("diag.txt", data.Attachments.get(0).FileName);

        // Submit queues the job; once it is sent the stand-in lists the dispatch, and so does the
        // next sync.
        main.findViewById(R.id.submit_button).performClick();
        // Waits until the sent job shows the SENT status on screen.
        AppHarness.waitFor(() -> AppHarness.visibleTexts(main).contains("SENT"));
        // The ApiServer now holds the dispatch under work order 700000103 with the entered tag.
        assertEquals("4KD7R21", server.dispatch("700000103").get("serviceTagField").getAsString());
        AppHarness.sync();
        // After the sync the provider holds exactly one dispatch row for that work order.
        AppHarness.waitFor(() -> {
            Cursor synced = main.getContentResolver().query(Contract.Dispatch.CONTENT_URI, null,
                    Contract.Dispatch.WORKORDER + "=?", new String[]{"700000103"}, null);
            try {
                return synced.getCount() == 1;
            } finally {
                synced.close();
            }
        });
    }

    @Test
    public void serviceTagsTheDispatchCannotGoOnWith() throws Exception {
        start();
        // Unknown tag: the stand-in's message, and the user stays on the tag screen.
        ShadowToast.reset();
        enterTag("ZZZ0000");
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect Service Tag", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof CreateWorkOrderFragment);

        // Too many dispatches: an error, still on the tag screen.
        enterTag("7TN5W93");
        // Unlike the unknown tag, this case shows an alert dialog, which has to be dismissed
        // before the next tag.
        AlertDialog error = waitForDialog();
        assertEquals("This Service Tag has too many open dispatches.", shadowOf(error).getMessage().toString());
        error.dismiss();
        assertTrue(content() instanceof CreateWorkOrderFragment);

        // Out of warranty: the warranty shows expired and the dispatch can't go on.
        enterTag("9QZ3M58");
        // This tag still reaches the warranty screen, but its continue button is disabled.
        AppHarness.waitFor(() -> content() instanceof WarrantyStatusFragment);
        assertEquals("Expired", ((TextView) main.findViewById(R.id.warranty_status)).getText().toString());
        assertTrue(main.findViewById(R.id.warranty_out_of_warranty).isShown());
        assertFalse(main.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void theFlowKeepsItsDataWhenTheActivityIsRecreatedTwice() throws Exception {
        // Stops once the technician page is up, then rebuilds the activity while the flow is on
        // that page.
        start();
        enterTag("4KD7R21");
        AppHarness.waitFor(() -> main.findViewById(R.id.warranty_status) != null);
        main.findViewById(R.id.button).performClick();
        AppHarness.waitFor(() -> main.findViewById(R.id.pager) != null);

        // The second save finds the warranty screen restored on the back stack without a view.
        recreate();
        recreate();
        // The technician page answers from its restored dispatch data.
        Spinner tech = (Spinner) main.findViewById(R.id.technician_spinner);
        AppHarness.waitFor(() -> tech.getCount() > 1);
        select(tech, "Jordan Reyes");
        Spinner customer = (Spinner) main.findViewById(R.id.customer_spinner);
        AppHarness.waitFor(() -> customer.getSelectedItem() != null && customer.getSelectedItem().toString().equals("Northwind Clinics"));
        // Back from the form pages returns to the warranty screen, and its model text survived
        // both rebuilds.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NB-5400 14in Notebook", ((TextView) main.findViewById(R.id.warranty_model)).getText().toString());
    }

    @Test
    public void aCartRestoredWithNoPartsTakesAPart() throws Exception {
        // A DispatchData that went through Java serialization is the case the test name calls a
        // cart restored with no parts.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new DispatchData());
        DispatchData restored = (DispatchData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // putCartPart adds the part to Parts, and removePart takes it out again, leaving the list
        // empty.
        restored.putCartPart("BT-4C-54WH", new CartPart(new PartsResponse.Part("BT-4C-54WH"), 1, "CN0BT4C00000123450A2"));
        assertEquals("BT-4C-54WH", restored.Parts.get(0).PartNumber);
        restored.removePart("BT-4C-54WH");
        assertTrue(restored.Parts.isEmpty());
    }

    /**
     * The controller destroys and rebuilds the activity; idling lets the restored fragments finish
     * their work.
     */
    private void recreate() {
        controller.recreate();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and opens the drawer's create-dispatch entry. */
    private void start() throws Exception {
        server = AppHarness.server();
        controller = AppHarness.loginToMain();
        main = controller.get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Clicks every drawer entry titled "Create Dispatch"; the row view is null and only the
        // position is used.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle().equals("Create Dispatch")) {
                drawer.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the tag and presses the action button, which sends the tag to the server.
     */
    private void enterTag(String tag) {
        ((EditText) main.findViewById(R.id.servicetag)).setText(tag);
        main.findViewById(R.id.button).performClick();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    /**
     * Idling after the click lets the page change and the field checks finish before the test
     * reads them.
     */
    private void next() {
        main.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest alert dialog that is showing, skipping ProgressDialog, which is itself an
     * AlertDialog.
     */
    private static AlertDialog waitForDialog() throws Exception {
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Selects the row that shows the text, as a user picks it from the list. */
    private static void select(Spinner spinner, String text) {
        // Each row view is built through the adapter, so rows that are not on screen are compared
        // too.
        for (int i = 0; i < spinner.getCount(); i++) {
            TextView row = (TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(android.R.id.text1);
            if (text.contentEquals(row.getText())) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row " + text);
    }
}
