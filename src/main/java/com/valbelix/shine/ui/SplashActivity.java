/*
 * Splash screen that waits one second, picks the next screen and closes itself. onCreate posts a
 * delayed message to a main-looper handler whose callback is this activity. It also starts a
 * sticker-type download when the stored timestamp is more than a day old. When the message
 * arrives, handleMessage records the root view's size once, then opens the next screen and
 * finishes.
 */
package com.valbelix.shine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.task.StickerTypeTask;
import com.valbelix.shine.util.DeviceUtils;

public class SplashActivity extends BaseFragmentActivity implements Handler.Callback {
    View rootView;
    Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rootView = findViewById(R.id.root);
        splashHandler = new Handler(getMainLooper(), this);
        // Message 0 is the only one sent, and onDestroy removes that same code.
        splashHandler.sendEmptyMessageDelayed(0, 1000);

        checkStickerUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the second is up must not open the next screen.
        splashHandler.removeMessages(0);
    }

    public void checkStickerUpdate() {
        long lastUpdateTime = PrefHelper.getInstance(this).getLong("sticker_type_time", 0L);
        // The default of 0 makes a first launch always download. Math.abs makes a stored time that
        // is ahead of the clock by more than a day trigger a download too.
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > DateUtils.DAY_IN_MILLIS) {
            new StickerTypeTask(this).execute(new Void[0]);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The size is saved only while activity_width is still at its -1 default, and only if
        // layout has given the root a positive width and height. A zero size leaves the key unset,
        // so a later launch tries again.
        if (PrefHelper.getInstance(this).getInt("activity_width", -1) == -1) {
            int width = rootView.getWidth();
            int height = rootView.getHeight();

            if (width > 0 && height > 0) {
                PrefHelper.getInstance(this).putInt("activity_width", width);
                PrefHelper.getInstance(this).putInt("activity_height", height);
            }
        }

        // A logged-in user goes to the camera screen. Otherwise, the login screen opens only when
        // WeChat is installed, and users without it also land on the camera screen.
        if (AccountManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, CameraActivity.class));
        } else if (DeviceUtils.isWeChatInstalled(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, CameraActivity.class));
        }
        finish();
        return false;
    }
}
