package com.selnenia.techdirect.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnenia.techdirect.AppHarness;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    /** The table as key -> the listed columns, joined with "/". */
    private static TreeMap<String, String> rows(Uri uri, String key, String... columns) {
        TreeMap<String, String> out = new TreeMap<String, String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            while (c.moveToNext()) {
                StringBuilder value = new StringBuilder();
                for (String column : columns) {
                    value.append(value.length() > 0 ? "/" : "").append(c.getString(c.getColumnIndexOrThrow(column)));
                }
                out.put(c.getString(c.getColumnIndexOrThrow(key)), value.toString());
            }
        } finally {
            c.close();
        }
        return out;
    }

    private static String messages() {
        return rows(Contract.Message.CONTENT_URI, "message_id", "_ordinal", "status").toString();
    }

    private static String alerts() {
        return rows(Contract.Alert.CONTENT_URI, "alarm").keySet().toString();
    }

    private static String cases() {
        return rows(Contract.TechSupportCase.CONTENT_URI, "case_number", "_ordinal", "status").toString();
    }

    private static String dispatches() {
        return rows(Contract.Dispatch.CONTENT_URI, "workorder", "_ordinal", "statusDescription").toString();
    }

    private static String tables() {
        return messages() + "\n" + alerts() + "\n" + cases() + "\n" + dispatches();
    }

    /** The four lists, once the sync's callbacks (on Retrofit's threads) have merged them as expected. */
    private static void awaitTables(final String... expected) throws Exception {
        try {
            AppHarness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return String.join("\n", expected).equals(tables());
                }
            });
        } catch (AssertionError timedOut) {
            assertEquals(String.join("\n", expected), tables());
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Signs in with a second, older case on the stand-in and runs a first sync. */
    private static ApiServer signedInWithTwoCases() throws Exception {
        ApiServer server = AppHarness.server();
        server.addCase(json("{caseNumberField: '905000002', statusField: 'Open', createTimestampField: '2024-01-05T10:00:00'}"));
        AppHarness.loginToMain();
        AppHarness.sync();
        // messages newest first, M1002 and M1004 read
        awaitTables("{M1001=1/0, M1002=2/1, M1003=3/0, M1004=4/1, M1005=0/0}",
                new TreeSet<String>(server.alerts()).toString(),
                "{905000001=0/Open, 905000002=1/Open}",
                "{700000101=0/Submitted, 700000102=1/On Hold - More Information Needed}");
        return server;
    }

    @Test
    public void secondSyncInsertsUpdatesAndDeletesEachList() throws Exception {
        ApiServer server = signedInWithTwoCases();

        // each list gets a newer entry (ordinals shift: updates), loses one (delete)
        server.addMessage(json("{messageIDField: 'M2001', subjectField: 'Depot move'}"));
        server.removeMessage("M1004");
        server.addAlert("Depot closed Monday.");
        server.removeAlert(server.alerts().get(0));
        server.addCase(json("{caseNumberField: '905000003', statusField: 'Open'}"));
        server.removeCase("905000002");
        server.addDispatch(json("{workOrderField: '700000103', statusField: 'SUBMITTED',"
                + " additionalFieldsField: [{nameField: 'StatusDescription', valField: 'Submitted'}]}"));
        server.removeDispatch("700000102");
        synchronized (server) {
            // read state, deletion and status description are merged into kept rows; a case's status is not
            server.message("M1001").addProperty("markedReadField", true);
            server.message("M1003").addProperty("isDeletedField", true);
            server.techSupportCase("905000001").addProperty("statusField", "Closed");
            for (JsonElement field : server.dispatch("700000101").getAsJsonArray("additionalFieldsField")) {
                if ("StatusDescription".equals(field.getAsJsonObject().get("nameField").getAsString())) {
                    field.getAsJsonObject().addProperty("valField", "Shipped");
                }
            }
        }

        AppHarness.sync();
        awaitTables("{M1001=2/1, M1002=3/1, M1003=4/2, M1005=1/0, M2001=0/0}",
                new TreeSet<String>(server.alerts()).toString(),
                "{905000001=1/Open, 905000003=0/Open}",
                "{700000101=1/Shipped, 700000103=0/Submitted}");

        // with no alerts left the answer carries no alarm array
        for (String alert : server.alerts()) {
            server.removeAlert(alert);
        }
        AppHarness.sync();
        awaitTables("{M1001=2/1, M1002=3/1, M1003=4/2, M1005=1/0, M2001=0/0}", "[]",
                "{905000001=1/Open, 905000003=0/Open}",
                "{700000101=1/Shipped, 700000103=0/Submitted}");
    }

    /** Runs a sync that the stand-in refuses and waits until the refused token is invalidated. */
    private static void syncRefused(final AccountManager accounts, final Account account) throws Exception {
        AppHarness.sync();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.peekAuthToken(account, "com.selnenia.techdirect.account") == null;
            }
        });
        Thread.sleep(1500); // the other answers arrive within this; none may change a row
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiredOrInvalidTokenIsInvalidatedAndNothingMerged() throws Exception {
        ApiServer server = signedInWithTwoCases();
        final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        final Account account = Accounts.getAccount(accounts);
        assertNotNull(accounts.peekAuthToken(account, "com.selnenia.techdirect.account"));
        String before = tables();

        server.removeMessage("M1004");
        server.removeAlert(server.alerts().get(0));
        server.removeCase("905000001");
        server.removeCase("905000002");
        server.removeDispatch("700000102");
        server.expireTokens();
        syncRefused(accounts, account);
        assertEquals(before, tables());

        // a token the stand-in doesn't know answers "Invalid sToken"
        accounts.setAuthToken(account, "com.selnenia.techdirect.account", "not-a-token");
        syncRefused(accounts, account);
        assertEquals(before, tables());
    }
}
