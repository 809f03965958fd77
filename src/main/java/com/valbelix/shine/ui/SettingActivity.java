/*
 * Settings screen that shows the signed-in user's avatar and name, an unread-message badge and a
 * save-picture switch backed by the "save_picture" preference, which defaults to true. Methods
 * that take a View open messages, the market page, the update check, feedback and debug, or log
 * out. A local broadcast receiver registered in onCreate and unregistered in onDestroy refreshes
 * the badge when "action_refresh_msg" arrives. Logout clears the user and token in AccountManager,
 * resets ShareManager, unregisters push, finishes, sends the logout broadcast and opens
 * SplashActivity.
 */
package com.valbelix.shine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.PushManager;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.type.UserInfo;
import com.valbelix.shine.ui.view.CircleImageView;
import com.valbelix.shine.ui.view.SwitchButton;
import com.valbelix.shine.util.BroadcastHelper;
import com.valbelix.shine.util.ImageLoaderHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseFragmentActivity {
	
	CircleImageView avatarView;
	TextView nameView;
	SwitchButton saveImageSwitch;
	TextView messageDot;
	View debugButton;
	
	MessageReceiver messageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting);
		avatarView = (CircleImageView) findViewById(R.id.setting_user_avatar);
		nameView = (TextView) findViewById(R.id.setting_user_name);
		saveImageSwitch = (SwitchButton) findViewById(R.id.switch_button);
		messageDot = (TextView) findViewById(R.id.setting_message_dot);
		debugButton = findViewById(R.id.setting_debug);
		
		saveImageSwitch.setChecked(PrefHelper.getInstance(this).getBoolean("save_picture", true));
		saveImageSwitch.setOnCheckedChangeListener(new SettingSavePictureListener(this));
		
		// With no stored user, the avatar and name views keep their layout defaults.
		UserInfo user = AccountManager.getInstance(this).getUser();
		if(user != null) {
			ImageLoaderHelper.displayImage(user.headImgUrl, avatarView);
			nameView.setText(user.nickname);
		}
		
		// Hidden here, so debug() runs only if something makes this button visible.
		debugButton.setVisibility(View.GONE);
		
		refreshMessageDot();
		
		messageReceiver = new MessageReceiver();
		messageReceiver.register();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(messageReceiver != null)
			messageReceiver.unregister();
	}
	
	public void refreshMessageDot() {
		// The count comes from "msg_unread_num", defaulting to 0. Zero or negative values hide the
		// badge with INVISIBLE, which keeps its space in the layout.
		int msgCount = PrefHelper.getInstance(this).getInt("msg_unread_num", 0);
		if(msgCount > 0) {
			messageDot.setText(String.valueOf(msgCount));
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.INVISIBLE);
		}
	}
	
	public void gotoMessage(View view) {
		if(!AccountManager.getInstance(this).isLoggedIn()) {
			ToastUtil.showToast(this, R.string.toast_not_login);
		} else {
			startActivity(new Intent(this, MessageActivity.class));
		}
	}

	public void judge(View v) {
		try {
			// Opens the market page for this app's own package. When no app handles the market
			// scheme, startActivity throws and the exception becomes a toast.
			Uri uri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
			Intent intent = new Intent();
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception e) {
			ToastUtil.showToast(this, R.string.no_app_market);
		}
	}
	
	public void checkUpdate(View v) {
		checkUpdate();
	}
	
	public void feedback(View v) {
		new FeedbackAgent(this).startFeedbackActivity();
	}
	
	public void logout(View v) {
		if(!AccountManager.getInstance(this).isLoggedIn()) {
			ToastUtil.showToast(this, R.string.toast_not_login);
		} else {
			// The account is cleared before the logout broadcast, so receivers already see a
			// logged-out state.
			AccountManager.getInstance(this).setUser(null);
			AccountManager.getInstance(this).setToken(null);
			ShareManager.getInstance().reset();
			PushManager.unregisterPush(this);
			finish();
			BroadcastHelper.sendLogoutBroadcast(this);
			startActivity(new Intent(this, SplashActivity.class));
		}
	}
	
	public void debug(View v) {
		startActivity(new Intent(this, DebugActivity.class).putExtra("extra_go_login", true));
	}
	
	public void checkUpdate() {
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Update results go to the listeners with no automatic popup, and the check is allowed on
		// any network; forceUpdate starts it right away.
		UmengUpdateAgent.setUpdateListener(new SettingUpdateListener(this));
		UmengUpdateAgent.setDownloadListener(new SettingDownloadListener(this));
		ToastUtil.showToast(this, R.string.updating);
		UmengUpdateAgent.forceUpdate(this);
	}
	
	class MessageReceiver extends BroadcastReceiver {
		
		/**
		 * The flag makes register and unregister idempotent, so calling either one twice does
		 * nothing the second time.
		 */
		private boolean registered = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null && "action_refresh_msg".equals(action)) {
				refreshMessageDot();
			}
		}
		
		public void register() {
			if(!registered) {
				registered = true;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("action_refresh_msg");
				LocalBroadcastManager.getInstance(SettingActivity.this).registerReceiver(this, intentFilter);
			}
		}
		
		public void unregister() {
			if(registered) {
				registered = false;
				LocalBroadcastManager.getInstance(SettingActivity.this).unregisterReceiver(this);
			}
		}
	}
}
