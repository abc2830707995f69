/*
 * Hosts the app's screens as fragments in one content frame, next to a navigation drawer that
 * lists them. loadDrawerItems rebuilds the drawer entries each time the drawer opens, taking the
 * unread message count and the alert count from the content provider. Tapping an entry maps its id
 * to a new fragment in createScreen and swaps it in, first clearing the back stack. Each screen
 * calls initNavigation to choose between the drawer and an up arrow, and onOptionsItemSelected
 * reads the flag it leaves to decide what the home button does.
 */
package com.selnenia.techdirect.activity;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.MessagesResponse;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a navigation drawer of the app's screens and a content frame that shows them.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set once in onCreate; the drawer listeners and the home button use it later.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Stays false until a screen calls initNavigation, so the home button toggles the drawer by
     * default.
     */
    private boolean mUpNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DellApplication) getApplication()).inject(this);
        setContentView(R.layout.activity_base);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the NavDrawerItem objects built in loadDrawerItems, so
                // the cast holds for every row.
                NavDrawerItem item = (NavDrawerItem) parent.getItemAtPosition(position);
                // The back stack is emptied before the new screen is pushed, so Back returns to
                // the launch screen. Example: open Alerts, then Dispatches from the drawer; Alerts
                // is popped, Dispatches is pushed, and Back shows the launch screen instead of
                // Alerts.
                swapContentFrame(createScreen(item.getItemId()), item.getTitle(), true, false, true);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The list is rebuilt on each open so the counters include rows that were synced
                // while the drawer was closed.
                loadDrawerItems();
                // Rebuilds the options menu so it can differ between drawer open and closed.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        });
        // First fill, so the list is not empty before the drawer is first opened.
        loadDrawerItems();

        // savedInstanceState is null only on the first creation; on a re-creation the fragment
        // manager restores the shown screen itself, and adding one here would put a second on top.
        if (savedInstanceState == null) {
            // The "analytics" extra opens the About screen, where the analytics checkbox is,
            // instead of messages. Either screen is added without a back-stack entry, so it is the
            // root that drawer swaps return to.
            if (getIntent().getBooleanExtra("analytics", false)) {
                swapContentFrame(new AboutFragment(), AboutFragment.TAG, false);
            } else {
                swapContentFrame(new MessageCenterFragment(), MessageCenterFragment.TAG, false);
            }
        }
    }

    private void loadDrawerItems() {
        List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
        // The messages counter counts rows whose status column equals UNREAD's ordinal written as
        // text, and the alerts counter counts every alert row; the other entries have no counter.
        items.add(new NavDrawerItem(R.id.nav_messages, getString(R.string.title_messages),
                count(Contract.Message.CONTENT_URI, "status=?",
                        String.valueOf(MessagesResponse.Message.MessageStatus.UNREAD.ordinal())), ""));
        items.add(new NavDrawerItem(R.id.nav_alerts, getString(R.string.title_alerts),
                count(Contract.Alert.CONTENT_URI, null), ""));
        items.add(new NavDrawerItem(R.id.nav_dispatches, getString(R.string.title_dispatches_short), ""));
        items.add(new NavDrawerItem(R.id.nav_tech_support_cases, getString(R.string.title_tech_support_cases), ""));
        items.add(new NavDrawerItem(R.id.nav_check_warranty, getString(R.string.title_check_warranty_status), ""));
        items.add(new NavDrawerItem(R.id.nav_create_dispatch, getString(R.string.title_create_dispatch), ""));
        items.add(new NavDrawerItem(R.id.nav_create_tech_support_case, getString(R.string.title_create_tech_support_case), ""));
        items.add(new NavDrawerItem(R.id.nav_outgoing_tasks, getString(R.string.title_outgoing_tasks), ""));
        items.add(new NavDrawerItem(R.id.nav_settings, getString(R.string.action_settings), ""));
        items.add(new NavDrawerItem(R.id.nav_about, getString(R.string.title_about), ""));
        // SimpleAdapter takes a list of maps, so each NavDrawerItem is read by its LABEL, COUNTER
        // and PREFIX keys into the three views of the row layout.
        mDrawerList.setAdapter(new SimpleAdapter(this, items, R.layout.list_item_nav_drawer,
                new String[]{NavDrawerItem.LABEL, NavDrawerItem.COUNTER, NavDrawerItem.PREFIX},
                new int[]{R.id.nav_label, R.id.nav_counter, R.id.nav_prefix}));
    }

    /**
     * Returns how many rows match. Only _id is asked for because only the row count is used. A
     * null cursor counts as 0, and the finally block closes the cursor even if getCount throws.
     */
    private int count(Uri uri, String selection, String... selectionArgs) {
        Cursor c = getContentResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Any id not matched here, nav_messages among them, falls through to the message center.
     */
    private Fragment createScreen(int itemId) {
        if (itemId == R.id.nav_alerts) return new AlertsFragment();
        if (itemId == R.id.nav_dispatches) return new DispatchesFragment();
        if (itemId == R.id.nav_tech_support_cases) return new TechSupportCasesFragment();
        if (itemId == R.id.nav_check_warranty) return new CheckWarrantyStatusFragment();
        if (itemId == R.id.nav_create_dispatch)
            return CreateWorkOrderFragment.createInstance(CreateWorkOrderFragment.WorkOrderType.DISPATCH);
        if (itemId == R.id.nav_create_tech_support_case)
            return CreateWorkOrderFragment.createInstance(CreateWorkOrderFragment.WorkOrderType.TECH_SUPPORT_CASE);
        if (itemId == R.id.nav_outgoing_tasks) return new QueueTasksFragment();
        if (itemId == R.id.nav_settings) return new PreferencesFragment();
        if (itemId == R.id.nav_about) return new AboutFragment();
        return new MessageCenterFragment();
    }

    /**
     * Shorthand for no animation and no clearing of the back stack.
     */
    public void swapContentFrame(Fragment fragment, String tag, boolean addToBackStack) {
        swapContentFrame(fragment, tag, addToBackStack, false);
    }

    /**
     * Shorthand that keeps the back stack.
     */
    public void swapContentFrame(Fragment fragment, String tag, boolean addToBackStack, boolean animate) {
        swapContentFrame(fragment, tag, addToBackStack, animate, false);
    }

    /**
     * Shows the fragment in the content frame under the tag. addToBackStack lets Back return to
     * the screen shown before; clearBackStack first drops every screen kept for Back, so Back
     * can't return into a finished flow.
     */
    public void swapContentFrame(Fragment fragment, String tag, boolean addToBackStack, boolean animate,
                                 boolean clearBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and it runs at once, so
            // the replace below acts on the root screen.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, tag);
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        if (addToBackStack) {
            // The back-stack entry takes the same name as the fragment tag.
            transaction.addToBackStack(tag);
        }
        // commit only schedules the transaction; the new screen shows on a later pass of the main
        // loop.
        transaction.commit();
    }

    /**
     * Top-level screens pass false and get the drawer; deeper screens pass true and get an up
     * arrow that goes back.
     */
    public void initNavigation(boolean upNavigation) {
        mUpNavigation = upNavigation;
        // Locked closed, the drawer can't be swiped open on deeper screens, where the home button
        // means Back.
        mDrawerLayout.setDrawerLockMode(upNavigation ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
        // getActionBar() is null when the theme has no action bar, and then only the drawer lock
        // applies.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(upNavigation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On deeper screens home acts as Back; on top-level screens it opens the drawer, or closes
        // it when it is open.
        if (item.getItemId() == android.R.id.home) {
            if (mUpNavigation) {
                onBackPressed();
            } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        if (item.getItemId() == R.id.action_sync) {
            forceSync(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the system for an immediate manual sync of the app's account; nothing without one.
     */
    public static void forceSync(Context context) {
        // Without an account there is nothing to sync for, so the request is skipped.
        Account account = Accounts.getAccount(context);
        if (account == null) {
            return;
        }
        Bundle extras = new Bundle();
        // Manual and expedited together ask the sync manager to run now instead of waiting for its
        // normal schedule.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, "com.selnenia.techdirect", extras);
    }
}
