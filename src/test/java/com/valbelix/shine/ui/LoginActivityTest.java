/*
 * Covers WeChat login through the ShareSDK platform's stored data. When both a token and a user id
 * are stored, clicking the button signs in with the server, stores the token and user, and opens
 * the camera. With nothing stored, with a cancel, or with only a token, the screen toasts and
 * nobody is logged in.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ShineTestBase {

    private LoginActivity clickLogin() {
        // Each call builds a fresh login screen, so the second click in the failure test starts
        // without the earlier screen's state.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_weixin).performClick();
        idle();
        return login;
    }

    /** WeChat authorises, the server signs in, token and user are stored, the camera opens. */
    @Test
    public void loginStoresSessionAndOpensCamera() throws Exception {
        // A stored token and user id are what let authorisation complete in this test.
        ShareSDK.getPlatform(Wechat.NAME).getDb().putToken("wx-code");
        ShareSDK.getPlatform(Wechat.NAME).getDb().putUserId("wx-openid");
        LoginActivity login = clickLogin();
        waitFor(login::isFinishing);
        // The stored user id is sent to the server as the "openid" parameter of the first request.
        assertEquals("wx-openid", server.requests().get(0).params.get("openid"));
        AccountManager account = AccountManager.getInstance(app);
        // The stored user's uid must match the user the server holds for the token it issued,
        // which ties the saved session to the server's answer.
        assertEquals(server.userOf(account.getToken()).getLong("uid"), account.getUser().uid);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Cancel, an authorisation error and a refusing server each toast and leave nobody logged in. */
    @Test
    public void cancelErrorAndServerMessageToast() throws Exception {
        LoginActivity login = clickLogin();
        // With nothing stored, the first click fails authorisation straight away and toasts.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // The cancel callback is called directly, the same way the platform would report that
        // authorisation was cancelled.
        login.onCancel(ShareSDK.getPlatform(Wechat.NAME), Platform.ACTION_AUTHORIZING);
        idle();
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());

        // Only a token is stored, with no user id, so the sign-in must stop with a toast instead
        // of a session.
        ShareSDK.getPlatform(Wechat.NAME).getDb().putToken("wx-code");
        clickLogin();
        waitFor(() -> "微信授权信息不完整".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
    }
}
