/*
 * Debug screen that shows the API host in use and lets a tester pick another from ShineApi.hosts,
 * with the choice handled by DebugServerDialogListener. logout ends the session and restarts the
 * app at the splash screen.
 */
package com.valbelix.shine.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbelix.shine.R;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.PushManager;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.util.BroadcastHelper;
import com.valbelix.shine.util.DialogUtil;

public class DebugActivity extends BaseFragmentActivity {
	Dialog apiDialog;
	TextView apiContentView;
	
	boolean loginRedirect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loginRedirect = getIntent().getBooleanExtra("extra_go_login", false);
		
		setContentView(R.layout.activity_debug);
		
		apiContentView = (TextView) findViewById(R.id.debug_api_content);
		apiContentView.setText(ShineApi.getCurrentApi(this));
	}
	
	public void switchApi(View v) {
		if(apiDialog == null) {
			// The dialog is built on the first call and reused after that, so its item list is
			// read only once.
			apiDialog = new AlertDialog.Builder(this).setTitle(R.string.debug_api).setItems(ShineApi.hosts, new DebugServerDialogListener(this)).create();
		}
		
		DialogUtil.show(apiDialog);
	}

	/**
	 * The user, token, sharing and push state are cleared before the logout broadcast goes out, so
	 * receivers that read AccountManager already find no user.
	 */
	public void logout() {
		AccountManager.getInstance(this).setUser(null);
		AccountManager.getInstance(this).setToken(null);
		ShareManager.getInstance().reset();
		PushManager.unregisterPush(this);

		finish();
		BroadcastHelper.sendLogoutBroadcast(this);
		
		startActivity(new Intent(this, SplashActivity.class));
	}
}
