/*
 * Base activity that logs each lifecycle callback through a per-class logger and reports resume
 * and pause to the MobclickAgent analytics agent, so subclasses get both by calling super.
 */
package com.valbelix.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valbelix.lib.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class CommonBaseActivity extends Activity {
	
	/**
	 * Built from getClass(), so log lines name the concrete subclass rather than this base class.
	 */
	protected Logger log = Logger.forClass(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.info("======onCreate======");
	}

	@Override
	protected void onStart() {
		super.onStart();
		log.info("======onStart======");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log.info("======onRestart======");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		log.info("======onNewIntent======");
	}

	@Override
	protected void onResume() {
		super.onResume();
		log.info("======onResume======");
        // Paired with the report in onPause; a subclass overriding either must call super to keep
        // them balanced.
        MobclickAgent.onResume(this);	}

	@Override
	protected void onPause() {
		super.onPause();
		log.info("======onPause======");
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		log.info("======onStop======");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log.info("======onDestroy======");
	}

}
