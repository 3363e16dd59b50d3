/*
 * Base for list activities: it starts a FlurryUtils session in onStart and ends it in onStop.
 */
package com.elnomex.guitartabs.activity;

import android.app.ListActivity;

import com.elnomex.guitartabs.util.FlurryUtils;

public abstract class BaseListActivity extends ListActivity{

	@Override
	protected void onStart() {
		super.onStart();
		FlurryUtils.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.endSession(this);
	}
	
}
