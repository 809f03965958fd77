/*
 * Checks behaviour shared by server-call tasks against a ShineServer. A rejected token yields one
 * login dialog across tasks, and its button clears the token and opens the splash. Response codes
 * map to result statuses, and with no active network nothing is requested and only toasting tasks
 * show a message. The static loginDialogShown flag is reset after each test so it cannot carry
 * over.
 */
package com.valbelix.shine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valbelix.lib.task.BackgroundTask;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest extends ShineTestBase {

    @After
    public void resetLoginDialog() {
        // The flag is static and shared by every task. Left true, a later test would get no
        // dialog.
        BaseTask.loginDialogShown = false;
    }

    private static void run(BaseTask task) throws Exception {
        task.execute(new Void[0]);
        // waitFor keeps idling the main looper, so the task's result delivery has run by the time
        // FINISHED is seen.
        waitFor(() -> task.getStatus() == BackgroundTask.Status.FINISHED);
    }

    /** A 401 opens one login dialog; its button logs out and opens the splash. */
    @Test
    public void sessionExpiredOpensOneLoginDialog() throws Exception {
        AccountManager.getInstance(app).setToken("bad");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both tasks run with the rejected token, and the message list is requested once. Even so,
        // only one dialog is shown.
        run(new UnreadCountTask(activity));
        run(new MessageListTask(activity, 0));
        assertEquals(1, server.requestCount("api/message/list"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click. Afterwards the token is null, the splash is
        // the next activity, and the flag is clear for a later expiry.
        idle();
        assertNull(AccountManager.getInstance(app).getToken());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(BaseTask.loginDialogShown);
    }

    /** Server codes map to statuses; the msg is kept only when asked for and not empty. */
    @Test
    public void parseResponseStatuses() throws Exception {
        BaseTask task = new StickerTypeTask(app);
        // org.json accepts the unquoted keys and single quotes used here. Code 0 maps to success,
        // 401 to login, and any other code to error with the code kept.
        assertEquals(TaskResult.STATUS_SUCCESS, task.parseResponse(new JSONObject("{code:0}")).status);
        assertEquals(TaskResult.STATUS_LOGIN, task.parseResponse(new JSONObject("{code:401}")).status);
        TaskResult plain = task.parseResponse(new JSONObject("{code:500,msg:'down'}"));
        assertEquals(TaskResult.STATUS_ERROR, plain.status);
        assertEquals(500, plain.code);
        // With server messages on, a non-empty msg gives STATUS_SERVER_ERROR and keeps the text.
        // An empty msg still gives STATUS_ERROR.
        task.setShowServerMessage(true);
        TaskResult told = task.parseResponse(new JSONObject("{code:500,msg:'down'}"));
        assertEquals(TaskResult.STATUS_SERVER_ERROR, told.status);
        assertEquals("down", told.message);
        assertEquals(TaskResult.STATUS_ERROR, task.parseResponse(new JSONObject("{code:500,msg:''}")).status);
    }

    /** Offline nothing is fetched; a toasting task says so, a quiet one does not. */
    @Test
    public void offlineToastsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both tasks treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        run(new UnreadCountTask(app));
        // UnreadCountTask shows no toast, StickerTypeTask shows the no-network text, and neither
        // task sends a request to the server.
        assertNull(ShadowToast.getTextOfLatestToast());
        run(new StickerTypeTask(app));
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }
}
