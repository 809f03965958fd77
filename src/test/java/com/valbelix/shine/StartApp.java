/*
 * Launches the splash screen under Robolectric against a ShineServer on a configured port, then
 * lets the main looper clock run 1.1 seconds. It prints the server address, whether the splash is
 * finishing, and which screen it started next, for a person reading the output.
 */
package com.valbelix.shine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.stub.shine.ShineServer;
import com.valbelix.shine.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, against the API server stand-in: not a test (it
 * asserts nothing and the default test run leaves it out). Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so its port is released even when building the
        // activity throws.
        ShineServer server = ShineServer.start(ShineServer.portSetting());
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShineApi.setCurrentApi(app, server.baseUrl());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            // idleFor moves the looper clock forward by 1100 ms and runs every post that falls due
            // within that time, so only delayed work scheduled inside that window is seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("API server stand-in: " + server.baseUrl());
            System.out.println("SplashActivity finished: " + splash.isFinishing());
            // getNextStartedActivity returns null when nothing was started, so the "none" branch
            // avoids calling getComponent on null.
            System.out.println("Screen opened: " + (next == null ? "none" : next.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }
}
