package com.valbelix.shine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valbelix.lib.activity.CommonBaseFragmentActivity;

public class BaseFragmentActivity extends CommonBaseFragmentActivity {
    protected LogoutReceiver logoutReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutReceiver = new LogoutReceiver();
        logoutReceiver.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(logoutReceiver != null) {
            logoutReceiver.unregister();
            logoutReceiver = null;
        }
    }


    class LogoutReceiver extends BroadcastReceiver {

        boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null
                    && "action_logout".equals(action)) {
                BaseFragmentActivity.this.finish();
            }
        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_logout");
                LocalBroadcastManager.getInstance(BaseFragmentActivity.this).registerReceiver(this, intentFilter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                LocalBroadcastManager.getInstance(BaseFragmentActivity.this).unregisterReceiver(this);
            }
        }
    }
}
