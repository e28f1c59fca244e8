/*
 * Wraps a broadcast receiver that is registered, behind a permission, as soon as the object is
 * built. It turns query-status and query-location broadcasts into Message objects for the
 * UpdateApplicationUI callback. Status updates also open SosActivity when the query mode is 3 or 5
 * and the shared SOS flag is still unset, then set that flag. Callers must call
 * unregisteredReceiver once they are done.
 */
package com.velretor.spotconnect.app.broadcastreceivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class QueryStatusReceiver implements GlobalConstants.ResponseConstant {

	/**
	 * Cast from the constructor's context argument, so that context must implement
	 * UpdateApplicationUI or construction throws ClassCastException.
	 */
	private InterfaceFactory.UpdateApplicationUI updateApplication;
	private Activity activity;

	public BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Action names are read from resources through activity, which the constructor sets
			// before registering.
			if (intent.getAction().equals(activity.getResources().getString(R.string.action_query_status_command_mode_update))) {
				Bundle bundle = null;
				// Only the nested bundle under "Update" is read; without it the broadcast is
				// ignored.
				bundle = intent.getExtras().getBundle("Update");
				if (bundle != null) {
					Message msg = new Message();
					// codes 1542 and 1543 are forwarded as they are, everything else as a mode update with the bundle
					if (bundle.getInt("Command Code") == 1542
							|| bundle.getInt("Command Code") == 1543) {
						msg.arg1 = bundle.getInt("Command Code");
					} else {
						// For example, command code 1600 is sent as arg1 1553 with the whole
						// bundle attached as data.
						msg.arg1 = 1553;
						msg.setData(bundle);
					}
					updateApplication.UpdateApplication(msg);
					Intent recoveryIntent = new Intent();
					// The shared flag stops a second SosActivity launch once SOS mode is already
					// marked; mode 5 takes the same path below.
					if (bundle.getInt("Current Query Mode") == 3 && !SharedData.isApplicationInSOSMode)// sos-mode
					{
						// sos mode
						recoveryIntent.setClass(activity, SosActivity.class);
						// Reorder-to-front brings an existing SosActivity forward instead of
						// stacking another instance.
						recoveryIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(recoveryIntent);
						SharedData.isApplicationInSOSMode = true;
					}

					else if (bundle.getInt("Current Query Mode") == 5 && !SharedData.isApplicationInSOSMode) {
						recoveryIntent.setClass(activity, SosActivity.class);
						recoveryIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(recoveryIntent);
						SharedData.isApplicationInSOSMode = true;
					}
				}
			} else if (intent.getAction().equals(activity.getResources().getString(R.string.action_query_location_command_mode_update))) {
				if (SharedData.isQueryLocationCalled) {
					SharedData.isQueryLocationCalled = false;
				}
				// The UI gets arg1 256 only when the last stored status is plain track, combined
				// check-in track or combined POI track mode.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.TRACK_MODE.getCode()
						|| SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE.getCode()
						|| SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE.getCode()) {
					Message msg = new Message();
					msg.arg1 = 256;
					updateApplication.UpdateApplication(msg);
				}
			}

		}
	};

	public QueryStatusReceiver(Activity _spotActivity, Context context) {
		this.activity = _spotActivity;
		this.updateApplication = (InterfaceFactory.UpdateApplicationUI) context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(activity.getResources().getString(R.string.action_query_status_command_mode_update));
		intentFilter.addAction(activity.getResources().getString(R.string.action_query_location_command_mode_update));
		// Only senders holding the permission can deliver these broadcasts; the null handler runs
		// onReceive on the main thread.
		_spotActivity.registerReceiver(this.mBroadCastReceiver, intentFilter, AppConstants.BROADCAST_PERMISSION, null);
	}

	/**
	 * Must be called on the activity used for registration, since unregisterReceiver acts on that
	 * same activity.
	 */
	public void unregisteredReceiver() {
		activity.unregisterReceiver(this.mBroadCastReceiver);
	}

}
