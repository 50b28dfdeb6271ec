/*
 * Keeps one boolean flag about seen changes in a private preferences file, reached through a
 * static instance that init creates.
 */
package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateChangesUtils {

	private static UpdateChangesUtils instance;

	/**
	 * Returns null until init has run; each init call replaces the earlier instance.
	 */
	public static UpdateChangesUtils getInstance() {
		return instance;
	}

	public static UpdateChangesUtils init(Context ctx) {
		instance = new UpdateChangesUtils(ctx);
		return instance;
	}

	public UpdateChangesUtils(Context ctx) {
		this.context = ctx;
		this.prefs = this.context.getSharedPreferences("update_changes_pref",
				Context.MODE_PRIVATE);
	}

	private Context context;

	private SharedPreferences prefs;

	/**
	 * False until setChangesSeen(true) has been stored under the same fixed key.
	 */
	public boolean hasSeenChanges() {
		return prefs.getBoolean("0.2.18.5", false);
	}

	public void setChangesSeen(boolean isChangeSeen) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("0.2.18.5", isChangeSeen);
		editor.commit();
	}

}
