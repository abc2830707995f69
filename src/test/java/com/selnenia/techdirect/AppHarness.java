package com.selnenia.techdirect;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.SyncResult;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.LaunchActivity;
import com.selnenia.techdirect.activity.LoginActivity;

import com.selnenia.techdirect.sync.SyncAdapter;
import com.selnenia.techdirect.sync.SyncService;
import com.selnenia.techdirect.util.Accounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Runs the app as its own classes join it under Robolectric, against the API stand-in on the port
 * that R.string.mobile_api_endpoint names.
 */
public final class AppHarness {
    /**
     * These must match a user in the ApiServer's seed data, or every sign-in through this harness
     * fails.
     */
    public static final String SEED_LOGIN = "tech1@example.com";
    public static final String SEED_PASSWORD = "Tech-Pass-2024";

    /**
     * Where the running stand-in's stop is kept: test classes of other Robolectric configurations
     * load this class again, so a static field would not see a server started by one of them.
     */
    private static final String RUNNING = "apistub.running.stop";

    private AppHarness() {
    }

    /**
     * Starts a fresh API stand-in (stopping the one started before), and clears
     * the app's process-wide state that Robolectric keeps between tests.
     */
    public static synchronized ApiServer server() throws Exception {
        // System properties are shared by every class loader, and Runnable belongs to the
        // platform, so this check works across loaders where a cast to ApiServer would not.
        // Stopping the old server first frees the port.
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        // The port is taken from the app's own endpoint so the app's requests reach this server.
        final ApiServer server = ApiServer.start(android.net.Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.mobile_api_endpoint)).getPort());
        System.getProperties().put(RUNNING, new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        });
        // Both fields outlive a test under Robolectric. They are set back so nothing from an
        // earlier test carries over.
        resetStatic(DellApplication.class, "objectGraph", null);
        resetStatic(LoginActivity.class, "blockCount", 0);
        return server;
    }

    /**
     * Only for static fields: the field is set with a null receiver.
     */
    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Idles the main looper until the condition holds, letting background threads run.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. Each round runs the main looper's queued work, then sleeps 20
        // ms so background threads can finish and post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs what the last change posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next activity that the app starts and returns its intent.
     */
    public static Intent nextStartedActivity() throws Exception {
        // A one-element array so the anonymous Callable can hand the intent back.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Launches the app as the launcher does and follows its route to the login screen.
     */
    public static ActivityController<LoginActivity> launchToLogin() throws Exception {
        // Robolectric does not start activities by itself. The intent that LaunchActivity asks for
        // is read back and built here by hand.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent login = nextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).setup();
        // Runs main-looper work delayed by up to one second after the login screen is set up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Signs in on the login screen as a user would and waits for the screen to close.
     */
    public static void signIn(final LoginActivity login, String email, String password) throws Exception {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // If the screen never finishes, waitFor fails at its 20 second limit.
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /**
     * From the launcher, signs in with the stand-in's seed login and follows the route to the main
     * screen.
     */
    public static ActivityController<BaseActivity> loginToMain() throws Exception {
        signIn(launchToLogin().get(), SEED_LOGIN, SEED_PASSWORD);
        // The intent that the launch route started once sign-in had finished.
        Intent main = nextStartedActivity();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Does the system's part of a requested sync: runs the sync adapter that SyncService hands out.
     */
    public static void sync() throws Exception {
        // The adapter is read from SyncService's private field and run directly. The authority
        // must match the app's provider.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Account account = Accounts.getAccount(RuntimeEnvironment.getApplication());
        Field adapter = SyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        ((SyncAdapter) adapter.get(service)).onPerformSync(account, new Bundle(), "com.selnenia.techdirect",
                RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.selnenia.techdirect"),
                new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts a user sees on the activity's screen, one a line.
     */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not shown, itself or through an ancestor, is skipped together with its
        // children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field counts by its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)).
     */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
