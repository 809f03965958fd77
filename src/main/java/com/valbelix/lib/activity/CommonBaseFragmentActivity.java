package com.valbelix.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valbelix.lib.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity counterpart of CommonBaseActivity: logs the lifecycle and pairs the analytics
 * session calls.
 */
public class CommonBaseFragmentActivity extends FragmentActivity {

	/**
	 * Public because helper classes beside a screen, such as its layout listeners, log through it.
	 */
	public Logger logger = Logger.forClass(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("======onCreate======");
	}

	@Override
	protected void onStart() {
		super.onStart();
		logger.info("======onStart======");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		logger.info("======onRestart======");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logger.info("======onNewIntent======");
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("======onResume======");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("======onPause======");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("======onStop======");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logger.info("======onDestroy======");
	}
}
