/*
 * Base activity that stores itself in SharedData.activity on creation and unregisters its
 * QueryStatusReceiver when destroyed.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.util.SharedData;

public class BaseActivity extends Activity {

	private QueryStatusReceiver queryStatusReceiver;
	
	String color = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedData.activity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(queryStatusReceiver != null)
		queryStatusReceiver.unregisteredReceiver();
	}

	/**
	 * A subclass must call this for a receiver to exist; otherwise onDestroy skips unregistering
	 * it.
	 */
	protected void registerReceiverForBroadCast() {
		queryStatusReceiver = new QueryStatusReceiver(BaseActivity.this,
				BaseActivity.this);
	}

}
