package com.valbelix.shine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.stub.shine.ShineServer;
import com.umeng.update.UmengUpdateAgent;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.type.UserInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up: a fresh API server stand-in per test on a free loopback port, the app pointed at
 * it, and helpers to log in, install WeChat and wait for background tasks.
 */
public abstract class ShineTestBase {
    protected ShineServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 takes a free port, so every test gets its own server. stopServer releases it
        // after each test.
        server = ShineServer.start(0);
        ShineApi.setCurrentApi(app, server.baseUrl());
        // A Wechat account stored by an earlier test would otherwise still be there.
        ShareSDK.getPlatform(Wechat.NAME).getDb().removeAccount();
        // The latest update is reset to null so it does not carry over from test to test.
        UmengUpdateAgent.setLatestUpdate(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the seeded user who has messages. */
    protected void login() {
        AccountManager.getInstance(app).setToken(server.seedToken());
        // The token and the user both come from the seeded token, so they belong to the same
        // account.
        AccountManager.getInstance(app).setUser(new UserInfo(server.userOf(server.seedToken())));
    }

    protected void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked right after each idle, so one that already holds returns
        // without sleeping. The deadline is 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
