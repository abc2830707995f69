/*
 * Copies four server lists into local content provider tables each time the sync framework runs:
 * messages, alerts, tech support cases and dispatches. onPerformSync first obtains an auth token,
 * then starts four API requests. Each callback matches the remote list against local rows by a
 * key, builds a batch of inserts, updates and deletes, applies it under the
 * "com.selnenia.techdirect" authority and notifies observers of that table's URI. Shared
 * preferences supply the message sort and the case and dispatch search filters. Server order is
 * kept locally in an _ordinal column that holds each item's list position.
 */
package com.selnenia.techdirect.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.AlertsResponse;
import com.selnenia.techdirect.api.DispatchListExResponse;
import com.selnenia.techdirect.api.MessagesResponse;
import com.selnenia.techdirect.api.TechSupportCase;
import com.selnenia.techdirect.api.TechSupportCaseListResponse;
import com.selnenia.techdirect.provider.Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Only onPerformSync is overridden; AbstractThreadedSyncAdapter calls it on a background thread of
 * its own, so the blocking token fetch inside it does not stall the main thread.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Fetches the token at the start of each sync and is passed to every response's successful
     * check. It also invalidates a token that a response reports as expired.
     */
    private final AccountManager mAccountManager;
    public static final String TAG = "SyncAdapter";
    /**
     * Target of every applyBatch and notifyChange call. The merge queries go through a resolver
     * taken from getContext() inside onPerformSync, which comes from the same context.
     */
    ContentResolver mContentResolver;

    /**
     * Assigned only by the four-argument constructor; onPerformSync calls it unconditionally, so
     * an adapter built with the two-argument constructor cannot sync.
     */
    APIService apiService;

    /**
     * Sets up the resolver and account manager but leaves apiService null.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContentResolver = context.getContentResolver();
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Used when the API client is supplied from outside; allowParallelSyncs is passed through to
     * the framework, which then may run syncs for different accounts at the same time.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs, APIService apiService) {
        super(context, autoInitialize, allowParallelSyncs);

        mContentResolver = context.getContentResolver();
        mAccountManager = AccountManager.get(context);
        this.apiService = apiService;
    }

    /**
     * Column order here fixes the index constants below; moving a column without changing its
     * constant makes the merge read the wrong value.
     */
    private static final String[] MESSAGE_PROJECTION = new String[] {
            "_id",
            "message_id",
            "_ordinal",
            "status"
    };

    /* for the MESSAGE_PROJECTION */
    public static final int MESSAGE__ID = 0;
    /**
     * _ORDINAL and STATUS read the stored list position and the stored MessageStatus ordinal of a
     * local message.
     */
    public static final int MESSAGE_ID = 1;
    public static final int _ORDINAL = 2;
    public static final int STATUS = 3;

    /**
     * Alerts are matched by their alarm text alone, so the row id and that text are all the merge
     * needs.
     */
    private static final String[] ALERT_PROJECTION = new String[] {
            "_id",
            "alarm"
    };

    /* for the ALERT_PROJECTION */
    public static final int ALERT__ID = 0;
    public static final int ALARM = 1;

    /**
     * The merge matches dispatch rows on workorder and addresses each one by _id.
     */
    private static final String[] DISPATCH_PROJECTION = new String[] {
            "_id",
            "workorder",
            "_ordinal"
    };

    /* for the DISPATCH_PROJECTION */
    public static final int DISPATCH__ID = 0;
    public static final int DISPATCH_WORKORDER = 1;
    public static final int DISPATCH_ORDINAL = 2;

    /**
     * extras, authority and provider are not read; all writes go through the content resolver
     * under a fixed authority string.
     */
    @Override public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Timber.i("Beginning network synchronization");

        String token;

        /* synchronously fetch an auth token */
        try {
            // Passing true for notifyAuthFailure lets AccountManager post a notification when the
            // user must sign in again; in that case it returns null and the sync ends without
            // contacting the server.
            token = mAccountManager.blockingGetAuthToken(account,
                    "com.selnenia.techdirect.account", true);
            if (token == null) {
                return;
            }
        } catch (final Exception e) {
            // Cancellation, I/O and authenticator errors from the token request all end this run
            // without any network call or log entry.
            return;
        }

        // Copy declared final so the anonymous callbacks below can capture it and hand it to
        // invalidateAuthToken.
        final String authToken = token;

        final Context context = this.getContext();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final ContentResolver contentResolver = context.getContentResolver();

        // The stored value is used as an index into MESSAGE_SORT_VALUES, so it must lie within
        // that array's bounds; with no stored value, index 0 is used.
        int sortby = sp.getInt("message_sort_preference", 0);
        // The callback merges the returned messages into the Message table, keyed by message ID.
        apiService.messages(APIService.MESSAGE_SORT_VALUES[sortby], 1, 100, "all", new Callback<MessagesResponse>() {
            @Override
            public void success(MessagesResponse messagesResponse, Response response) {
                // When the response is not successful, nothing is written and no change is
                // announced.
                if (!messagesResponse.successful(mAccountManager)) {
                    Timber.d("token appears valid, but fetch messages failed");
                    return;
                }

                MessagesResponse.Message[] remoteMessages = messagesResponse.getMessages();

                final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                // A null message array leaves the batch empty, so no local message is touched,
                // though the empty batch is still applied and the change still announced. A
                // non-null but empty array matches no local row and deletes all of them.
                if (remoteMessages != null) {
                    Timber.i("Found " + remoteMessages.length + " remote messages");
                    HashMap<String, MessagesResponse.Message> entryMap;
                    entryMap = new HashMap<String, MessagesResponse.Message>();
                    // Ordinals record server order. If two entries share an ID, the later one
                    // replaces the earlier in the map: IDs A, B, A get ordinals 0, 1, 2, and the
                    // map keeps A at 2 and B at 1.
                    int i = 0;
                    for (MessagesResponse.Message e : remoteMessages) {
                        e.ordinal = i++;
                        entryMap.put(e.messageIDField, e);
                    }

                    /* fetch local messages */
                    Cursor c = contentResolver.query(Contract.Message.CONTENT_URI, MESSAGE_PROJECTION, null, null, null);
                    assert c != null;
                    Timber.i("Found " + c.getCount() + " local entries. Computing merge");

                    // Each local row either matches a remote message, giving at most one update,
                    // or is missing from the map and gets a delete.
                    while (c.moveToNext()) {
                        int _id = c.getInt(MESSAGE__ID);
                        String message_id = c.getString(MESSAGE_ID);
                        MessagesResponse.Message e = entryMap.get(message_id);
                        if (e != null) {
                            /* message exists on both sides; update if anything changes */
                            boolean read = false;
                            // The stored status is a MessageStatus ordinal, so only an exact READ
                            // value counts as read; DELETED and UNREAD both leave read false.
                            if (c.getInt(STATUS) == MessagesResponse.Message.MessageStatus.READ.ordinal()) {
                                read = true;
                            }
                            // Updates are written only when the position or read state changed, or
                            // the server deleted a row not yet deleted here, so an unchanged row
                            // adds nothing to the batch.
                            if (e.ordinal != c.getInt(_ORDINAL) ||
                                e.markedRead != read ||
                                e.isDeleted && c.getInt(STATUS) != MessagesResponse.Message.MessageStatus.DELETED.ordinal()) {
                                // Example: a local row stored as DELETED, whose remote copy is
                                // unread, not deleted and at the same position, fails all three
                                // tests and keeps its DELETED status. Rows are addressed as the
                                // content URI with the local provider _id appended, not the server
                                // message ID.
                                Uri uri = Contract.Message.CONTENT_URI.buildUpon()
                                        .appendPath(Integer.toString(_id)).build();
                                Timber.i("Scheduling update: " + uri);
                                // Status precedence is deleted over read over unread, so a message
                                // the server reports as both deleted and read is stored as
                                // DELETED.
                                batch.add(ContentProviderOperation.newUpdate(uri)
                                        .withValue("_ordinal", e.ordinal)
                                        .withValue("status", e.isDeleted ? MessagesResponse.Message.MessageStatus.DELETED.ordinal() : e.markedRead ? MessagesResponse.Message.MessageStatus.READ.ordinal() : MessagesResponse.Message.MessageStatus.UNREAD.ordinal())
                                        .build());
                            }
                            // Removing the matched ID leaves only remote-only messages in entryMap
                            // for the insert loop. A second local row with the same message_id
                            // then finds nothing and is deleted.
                            entryMap.remove(message_id);
                        } else {
                            /* message doesn't exist on remote side. schedule a delete */
                            Uri uri = Contract.Message.CONTENT_URI.buildUpon()
                                    .appendPath(Integer.toString(_id)).build();
                            Timber.i("Scheduling delete: " + uri);
                            // Deletes are queued in cursor order ahead of all inserts, and the
                            // batch is applied in list order.
                            batch.add(ContentProviderOperation.newDelete(uri).build());
                        }
                    }
                    Timber.d("closing cursor c");
                    // Closed once every local row has been read; the inserts below need only
                    // entryMap.
                    c.close();

                    /* messages still left in entryMap exist only on the remote side */
                    for (MessagesResponse.Message m : entryMap.values()) {
                        /* schedule an insert */
                        MessagesResponse.Message.MessageStatus status = MessagesResponse.Message.MessageStatus.UNREAD;
                        // Same deleted-over-read precedence as the update, applied to messages new
                        // to this device.
                        if (m.isDeleted) {
                            status = MessagesResponse.Message.MessageStatus.DELETED;
                        } else if (m.markedRead) {
                            status = MessagesResponse.Message.MessageStatus.READ;
                        }

                        // Only inserts carry the message content. Updates to existing rows touch
                        // just _ordinal and status, so a body or subject changed on the server is
                        // not rewritten here.
                        batch.add(ContentProviderOperation.newInsert(Contract.Message.CONTENT_URI)
                                .withValue("message_id", m.messageIDField)
                                .withValue("body", m.bodyField)
                                .withValue("datetime", m.datetimeField)
                                .withValue("workorder", m.linkedWorkOrderField)
                                .withValue("sender", m.senderField)
                                .withValue("subject", m.subjectField)
                                .withValue("type", m.typeField)
                                .withValue("priority", m.messagePriorityField)
                                .withValue("_ordinal", m.ordinal)
                                .withValue("status", status.ordinal())
                                .build());
                    }
                }

                /* apply batch */
                try {
                    // The whole batch goes to the provider in one applyBatch call, and operations
                    // run in list order: updates and deletes first, then inserts.
                    SyncAdapter.this.mContentResolver.applyBatch(
                            "com.selnenia.techdirect", batch);
                } catch (Exception e) {
                    // Any exception from applyBatch, checked or runtime, is only logged. Observers
                    // of the message URI are notified whether or not the batch succeeded.
                    Timber.e(e.toString());
                }

                /* notify clients */
                SyncAdapter.this.mContentResolver.notifyChange(
                        Contract.Message.CONTENT_URI,
                        null,
                        false);
            }

            // A network or conversion error leaves the local messages as they are until the next
            // sync.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });

        // Alerts are requested without any sort or filter parameters.
        apiService.alerts(new Callback<AlertsResponse>() {
            @Override
            public void success(AlertsResponse alertsResponse, Response response) {
                // An expired token is removed from the AccountManager cache so the next token
                // request does not hand it out again; this response is discarded with no local
                // change.
                if (alertsResponse.tokenExpired()) {
                    /* invalidate the token contained in this dead response */
                    SyncAdapter.this.mAccountManager.invalidateAuthToken("com.selnenia.techdirect.account", authToken);
                    return;
                }

                // Reached only with a live token; a failed fetch also leaves the alert table
                // untouched.
                if (!alertsResponse.successful(mAccountManager)) {
                    Timber.d("token appears valid, but fetch alerts failed");
                    return;
                }

                // Alarms arrive as plain strings, and the string itself is the identity used to
                // match local rows.
                String[] remoteAlerts = alertsResponse.getAlarms();

                final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                HashMap<String, String> entryMap;
                entryMap = new HashMap<String, String>();
                // A missing alarm array means no alerts. Each alarm string is its own key, so
                // duplicates collapse to one.
                if (remoteAlerts != null) {
                    for (String e : remoteAlerts) {
                        entryMap.put(e, e);
                    }
                }

                // If the query returns null, no deletes are queued and every remote alarm is
                // inserted.
                Cursor c = contentResolver.query(Contract.Alert.CONTENT_URI, ALERT_PROJECTION, null, null, null);
                if (c != null) {
                    try {
                        Timber.i("Found " + c.getCount() + " local alerts. Computing merge");
                        while (c.moveToNext()) {
                            int _id = c.getInt(ALERT__ID);
                            String alarm = c.getString(ALARM);
                            // Alerts have no order or status, so a match needs no update. Example:
                            // local alarms X and Y against remote Y and Z delete X, keep Y and
                            // insert Z.
                            String e = entryMap.get(alarm);
                            if (e != null) {
                                /* alert exists on both sides; do nothing */
                                entryMap.remove(alarm);
                            } else {
                                /* alert doesn't exist on remote side. schedule a delete */
                                Uri uri = Contract.Alert.CONTENT_URI.buildUpon()
                                        .appendPath(Integer.toString(_id)).build();
                                Timber.i("Scheduling delete: " + uri);
                                batch.add(ContentProviderOperation.newDelete(uri).build());
                            }
                        }
                    } finally {
                        if (c != null) {
                            Timber.d("closing cursor c");
                            c.close();
                        }
                    }
                }

                /* alerts still left in entryMap exist only on the remote side */
                for (String m : entryMap.values()) {
                    /* schedule an insert */
                    batch.add(ContentProviderOperation.newInsert(Contract.Alert.CONTENT_URI)
                            .withValue("alarm", m)
                            .build());
                }

                /* apply batch */
                try {
                    // Applied and announced the same way as messages; a failed batch is logged and
                    // alert observers are still notified.
                    SyncAdapter.this.mContentResolver.applyBatch("com.selnenia.techdirect", batch);
                } catch (Exception e) {
                    Timber.e(e.toString());
                }

                /* notify clients */
                SyncAdapter.this.mContentResolver.notifyChange(Contract.Alert.CONTENT_URI, null, false);
            }

            // Transport errors leave the local alerts unchanged.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });

        // A type of 0 sends the search string as a case number and 1 sends it as a service tag.
        // Any other value, including the default -1, sends no search field.
        final int caseSearchType = sp.getInt("support_case_search_preference", -1);
        final String caseSearchString = sp.getString("support_search_string_preference", "");

        Map<String, String> techSupportRequestMap = new HashMap<>();
        if (caseSearchType == 0) {
            techSupportRequestMap.put("sCaseNumber", caseSearchString);
        } else if (caseSearchType == 1) {
            techSupportRequestMap.put("sServiceTag", caseSearchString);
        }
        // Date-descending order is always requested, and positions in that order become the local
        // _ordinal values.
        techSupportRequestMap.put("sortByDate", "DESC");

        // Cases are keyed by case number; the request map already holds the filter and sort chosen
        // above.
        apiService.getTechSupportList(techSupportRequestMap, new Callback<TechSupportCaseListResponse>() {
            @Override
            public void success(TechSupportCaseListResponse techSupportCaseListResponse, Response response) {
                // A failed response is checked before the list is read, so it never falls into
                // the branch that deletes every local case.
                if (techSupportCaseListResponse.tokenExpired()) {
                    /* invalidate the token contained in this dead response */
                    SyncAdapter.this.mAccountManager.invalidateAuthToken("com.selnenia.techdirect.account", authToken);
                    return;
                }

                if (!techSupportCaseListResponse.successful(mAccountManager)) {
                    Timber.d("token appears valid, but fetch tech support cases failed");
                    return;
                }

                // A null list is handled the same as an empty one in the branch below.
                List<TechSupportCase> techSupportCaseList = techSupportCaseListResponse.getTechSupportCaseList();

                int i = 0;
                final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                HashMap<String, TechSupportCase> entryMap;
                entryMap = new HashMap<>();
                // With no remote cases, every local case row is deleted and nothing is inserted,
                // because the insert loop sits in the other branch and entryMap stays empty.
                if (techSupportCaseList == null || techSupportCaseList.size() == 0) {
                    // A null projection returns every column, so column positions are looked up by
                    // name with getColumnIndex.
                    Cursor c = contentResolver.query(Contract.TechSupportCase.CONTENT_URI, null, null, null, null);
                    if (c.moveToFirst()) {
                        do {
                            int _id = c.getInt(c.getColumnIndex("_id"));

                            Uri uri = Contract.TechSupportCase.CONTENT_URI.buildUpon()
                                    .appendPath(Integer.toString(_id)).build();
                            Timber.i("Scheduling delete: " + uri);
                            batch.add(ContentProviderOperation.newDelete(uri).build());
                        } while (c.moveToNext());
                    }
                    c.close();
                } else {
                    // The ordinal is the case's position in the returned list; a repeated case
                    // number keeps only its last entry in the map.
                    for (TechSupportCase e : techSupportCaseList) {
                        e.setOrdinal(i++);
                        entryMap.put(e.getCaseNumber(), e);
                    }

                    Cursor c = contentResolver.query(Contract.TechSupportCase.CONTENT_URI, null, null, null, null);
                    if (c != null) {
                        try {
                            Timber.i("Found " + c.getCount() + " local entries. Computing merge");
                            if (c.moveToFirst()) {
                                do {
                                    int _id = c.getInt(c.getColumnIndex("_id"));
                                    String caseNumber = c.getString(c.getColumnIndex("case_number"));

                                    TechSupportCase e = entryMap.get(caseNumber);
                                    if (e != null) {
                                        /* support case exists on both sides; update if the order changes */
                                        if (e.getOrdinal() != c.getInt(c.getColumnIndex("_ordinal"))) {
                                            Uri uri = Contract.TechSupportCase.CONTENT_URI.buildUpon()
                                                    .appendPath(Integer.toString(_id)).build();
                                            Timber.i("Scheduling update: " + uri);
                                            batch.add(ContentProviderOperation.newUpdate(uri)
                                                    .withValue("_ordinal", e.getOrdinal())
                                                    .build());
                                        }
                                        // Removing the match leaves only remote-only cases in
                                        // entryMap. The loop after the cursor inserts those with
                                        // every column and their ordinal.
                                        entryMap.remove(caseNumber);
                                    } else {
                                        /* support case doesn't exist on remote side. schedule a delete */
                                        Uri uri = Contract.TechSupportCase.CONTENT_URI.buildUpon()
                                                .appendPath(Integer.toString(_id)).build();
                                        Timber.i("Scheduling delete: " + uri);
                                        // Any local case missing from the current response,
                                        // whatever filter produced it, is deleted.
                                        batch.add(ContentProviderOperation.newDelete(uri).build());
                                    }
                                } while (c.moveToNext());
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                                Timber.d("closing cursor c");
                            }
                        }
                    }

                    /* support cases still left in entryMap exist only on the remote side */
                    for (TechSupportCase t : entryMap.values()) {
                        /* schedule an insert */
                        batch.add(ContentProviderOperation.newInsert(Contract.TechSupportCase.CONTENT_URI)
                                .withValue("activity", t.getActivity())
                                .withValue("case_number", t.getCaseNumber())
                                .withValue("address1", t.getAddress1())
                                .withValue("address2", t.getAddress2())
                                .withValue("address3", t.getAddress3())
                                .withValue("city", t.getCity())
                                .withValue("country", t.getCountry())
                                .withValue("creator", t.getCreateEmployeeFullName())
                                .withValue("create_date", t.getCreateTimestamp())
                                .withValue("data_center_location", t.getDataCenterLocation())
                                .withValue("email", t.getEmail())
                                .withValue("first_name", t.getFirstName())
                                .withValue("last_name", t.getLastName())
                                .withValue("incident_type", t.getIncidentType())
                                .withValue("model", t.getModel())
                                .withValue("operating_system", t.getOperatingSystem())
                                .withValue("phone", t.getPhone())
                                .withValue("alternate_phone", t.getAlternatePhone())
                                .withValue("description", t.getDescription())
                                .withValue("reference_po", t.getReferencePO())
                                .withValue("service_tag", t.getServiceTag())
                                .withValue("severity", t.getSeverity())
                                .withValue("state", t.getState())
                                .withValue("status", t.getStatus())
                                .withValue("update_date", t.getUpdateTime())
                                .withValue("zip", t.getZip())
                                .withValue("_ordinal", t.getOrdinal())
                                .build());
                    }
                }

                /* apply batch */
                try {
                    // Applied in one call, with updates and deletes ahead of inserts.
                    SyncAdapter.this.mContentResolver.applyBatch(
                            "com.selnenia.techdirect", batch);
                } catch (Exception e) {
                    // Logged only; observers of the case URI are notified even after a failed
                    // batch.
                    Timber.e(e.toString());
                }

                /* notify clients */
                SyncAdapter.this.mContentResolver.notifyChange(
                        Contract.TechSupportCase.CONTENT_URI,
                        null,
                        false);
            }

            // Transport errors leave local cases as they were.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });

        // A type of 0 sends the search string as a work order and 1 sends it as a customer name.
        // Any other value, including the default -1, sends neither.
        int dsearch_type = sp.getInt("dispatch_search_preference", -1);
        String dsearch_string = sp.getString("dispatch_search_string_preference",
                "");
        Map<String, String> request = new HashMap<String, String>();
        if (dsearch_type == 0) { /* work order */
            request.put("sWorkOrder", dsearch_string);
        } else if (dsearch_type == 1) { /* customer */
            request.put("sCustomerName", dsearch_string);
        }
        request.put("sortByDate", "DESC");
        // sortByDate DESC fixes the order stored as _ordinal; sAdditionalFields asks for
        // StatusDescription alongside the other fields.
        request.put("sAdditionalFields", "StatusDescription");

        // Dispatches are keyed by work order number.
        apiService.dispatchListEx(request, new Callback<DispatchListExResponse>() {
            @Override
            public void success(DispatchListExResponse dispatchListResponse, Response response) {
                if (dispatchListResponse.tokenExpired()) {
                    /* invalidate the token contained in this dead response */
                    SyncAdapter.this.mAccountManager.invalidateAuthToken("com.selnenia.techdirect.account", authToken);
                    return;
                }

                if (!dispatchListResponse.successful(mAccountManager)) {
                    Timber.d("token appears valid, but fetch dispatches failed");
                    return;
                }

                DispatchListExResponse.Dispatch[] remoteDispatches = dispatchListResponse.getDispatches();

                // i becomes each dispatch's ordinal, counting from 0 in response order.
                int i = 0;
                final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                HashMap<String, DispatchListExResponse.Dispatch> entryMap;
                entryMap = new HashMap<String, DispatchListExResponse.Dispatch>();
                // With no remote dispatches every local row is deleted.
                if (remoteDispatches == null || remoteDispatches.length == 0) {
                    // Only _id is read from this cursor.
                    Cursor c = contentResolver.query(Contract.Dispatch.CONTENT_URI, DISPATCH_PROJECTION, null, null, null);
                    while (c.moveToNext()) {
                        int _id = c.getInt(DISPATCH__ID);

                        Uri uri = Contract.Dispatch.CONTENT_URI.buildUpon()
                                .appendPath(Integer.toString(_id)).build();
                        Timber.i("Scheduling delete: " + uri);
                        batch.add(ContentProviderOperation.newDelete(uri).build());
                    }
                    c.close();
                } else {
                    // Position in the returned list becomes the ordinal; a repeated work order
                    // keeps only its last entry.
                    for (DispatchListExResponse.Dispatch e : remoteDispatches) {
                        e.ordinal = i++;
                        entryMap.put(e.workOrderField, e);
                    }

                    /* fetch local dispatches */
                    Cursor c = contentResolver.query(Contract.Dispatch.CONTENT_URI, DISPATCH_PROJECTION, null, null, null);
                    if (c != null) {
                        try {
                            Timber.i("Found " + c.getCount() + " local entries. Computing merge");
                            while (c.moveToNext()) {
                                int _id = c.getInt(DISPATCH__ID);
                                String workorder_id = c.getString(DISPATCH_WORKORDER);
                                DispatchListExResponse.Dispatch e = entryMap.get(workorder_id);
                                // An update is added for every matched dispatch, changed or not,
                                // so that statusDescription and isEditable stay current.
                                if (e != null) {
                                    /* dispatch exists on both sides; refresh order and status */
                                    Uri uri = Contract.Dispatch.CONTENT_URI.buildUpon()
                                            .appendPath(Integer.toString(_id)).build();
                                    Timber.i("Scheduling update: " + uri);
                                    // isEditable is stored as text through String.valueOf, and
                                    // statusDescription is taken from getStatusDescription rather
                                    // than a raw field.
                                    batch.add(ContentProviderOperation.newUpdate(uri)
                                            .withValue("_ordinal", e.ordinal)
                                            .withValue("statusDescription", e.getStatusDescription())
                                            .withValue("isEditable", String.valueOf(e.isEditableField))
                                            .build());
                                    // Leftover dispatches are the remote-only ones. The loop after
                                    // the cursor inserts them with statusField in statusCode and
                                    // the described text in statusDescription.
                                    entryMap.remove(workorder_id);
                                } else {
                                    /* dispatch doesn't exist on remote side. schedule a delete */
                                    Uri uri = Contract.Dispatch.CONTENT_URI.buildUpon()
                                            .appendPath(Integer.toString(_id)).build();
                                    Timber.i("Scheduling delete: " + uri);
                                    // A local dispatch missing from this response, whichever
                                    // filter applied, is deleted.
                                    batch.add(ContentProviderOperation.newDelete(uri).build());
                                }
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                                Timber.d("closing cursor c");
                            }
                        }
                    }

                    /* dispatches still left in entryMap exist only on the remote side */
                    for (DispatchListExResponse.Dispatch d : entryMap.values()) {
                        /* schedule an insert */
                        batch.add(ContentProviderOperation.newInsert(Contract.Dispatch.CONTENT_URI)
                                .withValue("airbill", d.airbillNumberField)
                                .withValue("assignedTech", d.assignedTechField)
                                .withValue("createTimestamp", d.createDateTimeField)
                                .withValue("customer", d.customerNameField)
                                .withValue("dps", d.dPSField)
                                .withValue("primaryContact", d.primaryContactField)
                                .withValue("reference", d.pOReferenceField)
                                .withValue("serviceTag", d.serviceTagField)
                                .withValue("statusCode", d.statusField)
                                .withValue("statusDescription", d.getStatusDescription())
                                .withValue("workorder", d.workOrderField)
                                .withValue("isEditable", String.valueOf(d.isEditableField))
                                .withValue("_ordinal", d.ordinal)
                                .build());
                    }
                }

                /* apply batch */
                try {
                    // One applyBatch call, with updates and deletes queued ahead of inserts.
                    SyncAdapter.this.mContentResolver.applyBatch(
                            "com.selnenia.techdirect", batch);
                } catch (Exception e) {
                    // Failures are logged; dispatch observers are still notified.
                    Timber.e(e.toString());
                }

                /* notify clients */
                SyncAdapter.this.mContentResolver.notifyChange(
                        Contract.Dispatch.CONTENT_URI,
                        null,
                        false);
            }

            // Transport errors leave local dispatches unchanged.
            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }
}
