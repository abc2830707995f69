package com.selnenia.techdirect;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from its launcher activity, with no account yet, and shows
 * where it lands (visible texts on the console, a screenshot in target/start.png).
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub server starts first, so the screens the app lands on have an API to reach.
        AppHarness.server();
        Activity landed = AppHarness.launchToLogin().get();
        System.out.println("Landed on " + landed.getClass().getSimpleName() + ":");
        System.out.print(AppHarness.visibleTexts(landed));
        // The screenshot holds real pixels only because the class runs in the NATIVE graphics
        // mode.
        AppHarness.screenshot(landed, "target/start.png");
        System.out.println("Screenshot: target/start.png");
    }
}
