/*
 * Checks the debug screen's API host switch. The screen shows the current host, the switch
 * dialog's item at an index selects ShineApi.hosts at that index, and the "extra_go_login" flag
 * decides what happens to the session afterwards. With the flag false, the screen stays open and
 * the user stays logged in. With it true, the user is logged out and the app restarts at the
 * splash.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valbelix.shine.R;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.manager.AccountManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest extends ShineTestBase {

    /** Opens the debug screen, picks the host at index from the switch dialog. */
    private DebugActivity switchTo(boolean goLogin, int index) {
        // The flag is the only input that differs between the two tests, so it alone decides
        // whether switching ends the session.
        Intent intent = new Intent(app, DebugActivity.class).putExtra("extra_go_login", goLogin);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        TextView api = debug.findViewById(R.id.debug_api_content);
        // The label must show the stored current host before anything is switched.
        assertEquals(ShineApi.getCurrentApi(app), api.getText().toString());
        ArrayList<View> found = new ArrayList<View>();
        // The switch button is found by its label text, not by an id. The first match is clicked,
        // so that string must appear only on the button.
        debug.getWindow().getDecorView().findViewsWithText(found, debug.getString(R.string.debug_switch_api),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The dialog item's position maps straight to ShineApi.hosts, so the index must stay
        // within that array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
        assertEquals(ShineApi.hosts[index], ShineApi.getCurrentApi(app));
        // The same TextView is read again, which shows that the label is updated in place after
        // the switch.
        assertEquals(ShineApi.hosts[index], api.getText().toString());
        return debug;
    }

    /** The current API shows and the dialog item switches it; no logout from the login screen. */
    @Test
    public void switchApiFromHosts() {
        login();
        DebugActivity debug = switchTo(false, 1);
        assertFalse(debug.isFinishing());
        assertTrue(AccountManager.getInstance(app).isLoggedIn());
    }

    /** Opened from the settings, a switch logs out and restarts at the splash. */
    @Test
    public void switchFromSettingsLogsOut() {
        login();
        DebugActivity debug = switchTo(true, 0);
        // Opened with the flag true, the switch finishes the screen, ends the session and starts
        // the splash, in that combination.
        assertTrue(debug.isFinishing());
        assertFalse(AccountManager.getInstance(app).isLoggedIn());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }
}
