/*
 * Tests the settings rows on one screen. The stored user's name and avatar are shown, and the
 * save-picture switch is written to the prefs. Messages need a login, rating needs a market app,
 * feedback writes a log and the update check either toasts or offers an install. Logout clears the
 * account, the WeChat token and the push registration, finishes every open screen and opens the
 * splash.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.stub.push.PushClient;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.PushManager;
import com.valbelix.shine.type.UserInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ShineTestBase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks the settings row that holds the text. */
    private static void clickRow(SettingActivity settings, int textRes) {
        // Rows are found by their label text. The click goes to the label's parent, the clickable
        // row, and idle then runs the work the click posted.
        ArrayList<View> found = new ArrayList<View>();
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(textRes),
                View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    private String nextStarted(SettingActivity settings) {
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    /** The stored user's name and avatar show; the save-picture switch is stored. */
    @Test
    public void showsUserAndStoresSavePicture() throws Exception {
        login();
        JSONObject user = new JSONObject(AccountManager.getInstance(app).getUser().toJson());
        // The avatar URL is made absolute against the stub server, so the image load is served,
        // and counted, there.
        user.put("headimgurl", server.baseUrl() + user.getString("headimgurl"));
        AccountManager.getInstance(app).setUser(new UserInfo(user));
        SettingActivity settings = open();
        assertEquals(user.getString("nickname"),
                ((TextView) settings.findViewById(R.id.setting_user_name)).getText().toString());
        ImageView avatar = settings.findViewById(R.id.setting_user_avatar);
        waitFor(() -> avatar.getDrawable() != null);
        // Exactly one request for the avatar path, the URL minus the base prefix, shows that the
        // image was fetched once.
        assertEquals(1, server.requestCount(user.getString("headimgurl").substring(server.baseUrl().length())));

        settings.findViewById(R.id.switch_button).performClick();
        // The pref defaults to true, so reading false shows that the click stored the switched
        // value.
        assertFalse(PrefHelper.getInstance(app).getBoolean("save_picture", true));
    }

    /** Messages need a login, rating needs a market, feedback goes to the service. */
    @Test
    public void messagesRateAndFeedback() {
        SettingActivity settings = open();
        clickRow(settings, R.string.setting_message);
        // Before login, the message row only toasts and starts nothing.
        assertEquals(app.getString(R.string.toast_not_login), ShadowToast.getTextOfLatestToast());
        login();
        clickRow(settings, R.string.setting_message);
        assertEquals(MessageActivity.class.getName(), nextStarted(settings));

        // With activity checking on, starting an intent that no installed activity handles fails,
        // which is what leads to the no-market toast.
        shadowOf(app).checkActivities(true);
        clickRow(settings, R.string.setting_judge);
        assertEquals(app.getString(R.string.no_app_market), ShadowToast.getTextOfLatestToast());

        clickRow(settings, R.string.setting_feedback);
        // The feedback row leaves a log under the "FeedbackAgent" tag, which is the only evidence
        // this test checks.
        assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
    }

    /** Update check: none toasts the newest version; a newer one asks, and confirming installs it. */
    @Test
    public void updateCheckAndInstall() throws Exception {
        SettingActivity settings = open();
        clickRow(settings, R.string.setting_check_update);
        // With no update set, the check reports that the app is on the newest version.
        assertEquals(app.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());

        File apk = new File(app.getCacheDir(), "update.apk");
        // The file must be new and must exist, because the update points the install at its path.
        assertTrue(apk.createNewFile());
        // Version "99.0" is set as the latest update so that the check offers it.
        UmengUpdateAgent.setLatestUpdate(new UpdateResponse("99.0", apk.getPath()));
        clickRow(settings, R.string.setting_check_update);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = shadowOf(settings).getNextStartedActivity();
        // Confirming starts an ACTION_VIEW intent with the APK MIME type, which is the package
        // installer request.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Log out clears account, share account and push, closes every screen and opens the splash. */
    @Test
    public void logoutClearsSessionAndRestarts() {
        login();
        PushManager.registerPush(app);
        ShareSDK.getPlatform(Wechat.NAME).getDb().putToken("wx-code");
        // A second open screen checks that logout finishes other activities too, not only
        // settings.
        DebugActivity other = Robolectric.buildActivity(DebugActivity.class).setup().get();
        SettingActivity settings = open();
        clickRow(settings, R.string.setting_logout);
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
        assertNull(AccountManager.getInstance(app).getUser());
        assertNull(ShareSDK.getPlatform(Wechat.NAME).getDb().getToken());
        assertNull(PushClient.getRegisteredUser());
        assertTrue(other.isFinishing() && settings.isFinishing());
        // After everything is cleared, the splash is the next activity started.
        assertEquals(SplashActivity.class.getName(), nextStarted(settings));
    }
}
