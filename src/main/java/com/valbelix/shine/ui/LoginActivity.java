/*
 * Signs the user in, first through WeChat authorization and then through the app's own server. A
 * tap on the WeChat button starts ShareSDK authorization, and ShareSDK's callbacks only post
 * numbered messages to a Handler. handleMessage dismisses the progress dialog and either shows a
 * toast or calls login with the token and user id taken from the platform database. LoginTask
 * calls the server's WeChat login, stores the returned token and profile in AccountManager, and on
 * success opens CameraActivity and finishes this screen. The same progressDialog serves both the
 * authorization step and the login step.
 */
package com.valbelix.shine.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbelix.lib.activity.CommonBaseFragmentActivity;
import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.Logger;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.task.BaseTask;
import com.valbelix.shine.task.TaskResult;
import com.valbelix.shine.type.UserInfo;
import com.valbelix.shine.ui.view.SnapGuideView;
import com.valbelix.shine.util.DialogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends CommonBaseFragmentActivity implements Handler.Callback,
	View.OnClickListener, PlatformActionListener {
	
	View rootView;
	TextView weixinButton;
	SnapGuideView guideView;
	Handler handler;
	ProgressDialog progressDialog;
	
	/**
	 * The debug entry gets a click listener but is hidden in onCreate, so its click case runs only
	 * if something makes it visible.
	 */
	View debugButton;
	
	LoginTask loginTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		rootView = findViewById(R.id.root);
		weixinButton = (TextView) findViewById(R.id.login_btn_weixin);
		guideView = (SnapGuideView) findViewById(R.id.login_guide_view);
		
		debugButton = findViewById(R.id.setting_debug);
		debugButton.setOnClickListener(this);
		debugButton.setVisibility(View.GONE);
		
		// Makes the guide view a square whose side is the screen width minus 80dp; for example, a
		// 1080px-wide screen at density 3 gives 1080 − 240 = 840px.
		int width = DisplayUtil.getScreenWidth(this) - DisplayUtil.dipToPx(this, 80.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.height = width;
		params.width = width;
		guideView.setLayoutParams(params);
		
		weixinButton.setOnClickListener(this);
		
		ShareManager.getInstance().init(this);
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_weixin:
			// The root size is saved only when no width is stored yet, and only once layout has
			// given nonzero sizes; the height is written alongside it but only the width is
			// checked.
			int width = PrefHelper.getInstance(this).getInt("activity_width", -1);
			if(width == -1) {
				int w = rootView.getWidth();
				int h = rootView.getHeight();
				if(h > 0 && w > 0) {
					PrefHelper.getInstance(this).putInt("activity_width", w);
					PrefHelper.getInstance(this).putInt("activity_height", h);
				}
			}
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.SSOSetting(true);
			wechat.authorize();
			// The dialog appears right after authorize is called; handleMessage dismisses it for
			// every outcome.
			showProgress("正在授权...");
			break;
		case R.id.setting_debug:
			startActivity(new Intent(this, DebugActivity.class));
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The response map is only logged; login reads the token and user id from the platform
		// database instead.
		if(res != null) {
			Object value = null;
			for(String key : res.keySet()) {
				value = res.get(key);
				Logger.logDebug("key=" + key + ",value=" + value);
			}
		} else {
			Logger.logDebug("res = null");
		}
		// Results go through the handler created in onCreate, so the UI work in handleMessage runs
		// on that thread whichever thread ShareSDK calls back on.
		Message msg = new Message();
		// Codes must match handleMessage: 4 is success with the platform in obj, 3 is error and 2
		// is cancel.
		msg.what = 4;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		DialogUtil.dismiss(progressDialog);
		switch (msg.what) {
		case 2:
			ToastUtil.showToast(this, "取消授权");
			break;
		case 3:
			ToastUtil.showToast(this, "授权失败");
			break;
		case 4:
			Platform platform = (Platform) msg.obj;
			PlatformDb platformDb = platform.getDb();
			login(platformDb.getToken(), platformDb.getUserId());
			break;
		}
		return false;
	}
	
	public void login(String code, String openId) {
		// Starts a new task only when none exists or the previous one has finished; a request made
		// while a login is running is dropped.
		if(loginTask == null || !loginTask.isRunning()) {
			loginTask = new LoginTask(this);
			loginTask.execute(new String[]{code, openId});
		}
	}
	
	/**
	 * Reuses a single dialog and only updates its message when it is already showing, so the
	 * authorization and login texts replace each other without stacking dialogs.
	 */
	public void showProgress(String label) {
		if(progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(label);
		if(!progressDialog.isShowing())
			progressDialog.show();
	}
	
	class LoginTask extends BaseTask {

		public LoginTask(Context context) {
			super(context);
			setShowServerMessage(true);
		}

		@Override
		protected TaskResult fetch(Object... params) {
			// params is the String[] from login: index 0 is the platform token, passed as code,
			// and index 1 is the user id.
			return authenticate((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResult((TaskResult) result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoginActivity.this.showProgress("授权成功，正在登录...");
		}
		
		@Override
		protected void onResult(TaskResult result) {
			// Statuses other than success and error get no toast from this method.
			super.onResult(result);
			DialogUtil.dismiss(progressDialog);
			if(result.status == TaskResult.STATUS_SUCCESS) {
				ToastUtil.showToast(context, "登录成功");
				startActivity(new Intent(context, CameraActivity.class));
				finish();
			} else if(result.status == TaskResult.STATUS_ERROR) {
				ToastUtil.showToast(context, "登录失败");
			}
		}
		
		protected TaskResult authenticate(String... params) {
			ShineApi api = new ShineApi(context);
			TaskResult result = null;
			JSONObject response = null;
			UserInfo user = null;
			try {
				// Any exception, from the network call or from a missing "data", "token" or
				// "profile" field, becomes STATUS_ERROR. The profile is parsed before either
				// AccountManager write, so a bad profile leaves the stored account unchanged.
				response = api.loginWeixin(params[0], params[1]).getJson();
				result = parseResponse(response);
				if(result.status == TaskResult.STATUS_SUCCESS) {
					JSONObject data = response.getJSONObject("data");
					String token = data.getString("token");
					user = new UserInfo(data.getJSONObject("profile"));
					AccountManager.getInstance(context).setToken(token);
					AccountManager.getInstance(context).setUser(user);
					return TaskResult.ofData(TaskResult.STATUS_SUCCESS, null, user);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
			}
			// A non-success status from parseResponse is returned as it is.
			return result;
		}
		
	}
}
