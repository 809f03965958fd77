/*
 * Checks the splash screen's routing and start-up work. After a one-second delay, it opens login
 * when WeChat is installed and nobody is logged in, and the camera otherwise. It stores the screen
 * size only if none is stored yet. It refreshes the sticker types only when the stored refresh
 * time is more than a day old.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ShineTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ShineTestBase {

    /** Starts the splash, lets its second pass and returns the class of the screen it opened. */
    private String start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of main-looper time lets the splash's delayed routing run before the finish
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Size stored once, sticker types refreshed at most daily, login or camera opened. */
    @Test
    public void startStoresSizeRefreshesTypesDailyAndRoutes() throws Exception {
        PrefHelper prefs = PrefHelper.getInstance(app);
        installWeChat();
        assertEquals(LoginActivity.class.getName(), start());
        // The refresh time is set only after the types are fetched, so the wait also covers that
        // fetch.
        waitFor(() -> prefs.getLong("sticker_type_time", 0) > 0);
        assertTrue(prefs.getInt("activity_width", -1) > 0 && prefs.getInt("activity_height", -1) > 0);

        // The width is overwritten with 5. Finding it still 5 after the next start shows that the
        // size is not stored again.
        prefs.putInt("activity_width", 5);
        // A refresh 23 hours ago is less than a day old, so this start must not fetch the types.
        prefs.putLong("sticker_type_time", System.currentTimeMillis() - 23 * 3600 * 1000L);
        login();
        assertEquals(CameraActivity.class.getName(), start());
        assertEquals(5, prefs.getInt("activity_width", -1));

        // At 25 hours old, the next start must refresh the types.
        prefs.putLong("sticker_type_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        start();
        // A stored time within the last hour shows that the refresh just ran.
        waitFor(() -> System.currentTimeMillis() - prefs.getLong("sticker_type_time", 0) < 3600 * 1000L);
        // Two fetches in total: one from the first start and one from the 25-hour start. The
        // 23-hour start added none.
        assertEquals(2, server.requestCount("api/sticker/types"));
    }

    /** Without WeChat nobody is asked to log in: the camera opens. */
    @Test
    public void startWithoutWeChatOpensCamera() {
        assertEquals(CameraActivity.class.getName(), start());
    }
}
