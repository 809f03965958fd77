/*
 * Thin wrapper over one named SharedPreferences file, storing and reading string values.
 */
package com.valbelix.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	protected SharedPreferences prefs;
	
	public SharedPrefs(Context context, String name){
		// Only this app can read the file.
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously, blocking the caller until the value is saved.
		editor.commit();		
	}
	
	public String getString(String key, String def){
		return prefs.getString(key, def);
	}
}
