/*
 * Robolectric test of the unread-message count. After login(), the settings dot and the camera
 * badge both show the count. Opening the message screen sets the stored count to zero and hides
 * both.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnreadBadgeTest extends ShineTestBase {

    /** The unread count shows on both badges and reading the messages clears it. */
    @Test
    public void badgesShowUnreadUntilMessagesRead() throws Exception {
        login();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TextView settingDot = setting.findViewById(R.id.setting_message_dot);
        TextView cameraBadge = camera.findViewById(R.id.camera_message);
        // The badge is read only once it is visible, because its text is checked right after.
        waitFor(() -> cameraBadge.getVisibility() == View.VISIBLE);
        assertEquals("3", cameraBadge.getText().toString());
        assertEquals(View.VISIBLE, settingDot.getVisibility());
        assertEquals("3", settingDot.getText().toString());

        Robolectric.buildActivity(MessageActivity.class).setup();
        // Moves the main looper's clock on by 300 ms, so tasks posted with delays up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> settingDot.getVisibility() != View.VISIBLE);
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, PrefHelper.getInstance(app).getInt("msg_unread_num", -1));
        // The camera badge is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cameraBadge.getVisibility());
    }
}
