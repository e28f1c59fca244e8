/*
 * Shows a non-cancelable dialog asking the user whether to refresh cached data, then closes
 * itself. The alarm is stopped on creation, and each of the two buttons re-arms it. The positive
 * button brings HomeScreen forward with a request to start syncing. The negative button only moves
 * the stored last-cache time to now when it is more than two days old.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.Utility;

@SuppressWarnings("deprecation")
public class AskForCacheUpdate extends Activity {

	private CustomProgressDialogForSync progressDialogForSync;
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialogForSync = new CustomProgressDialogForSync(this);
		progressDialogForSync.getWindow().setBackgroundDrawable(
				getResources()
						.getDrawable(android.R.color.transparent));
		// The alarm stays off while the dialog is open; both buttons call setAlarmManager again,
		// so it resumes only after the user answers.
		new Utility(this).stopAlarmManager();
		askForCacheUpdate(
				getResources().getString(R.string.cache_update_dialog_title),
				getResources().getString(R.string.cache_update_dialog_message));

	}

	public void askForCacheUpdate(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(
								R.string.cache_update_dialog_positive_button),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								new Utility(AskForCacheUpdate.this)
								.setAlarmManager();
								// The request to sync is passed two ways: through this static flag
								// on HomeScreen and through the "StartSyncing" extra below.
								HomeScreen.startSyncing = true;
								Intent intent = new Intent(
										AskForCacheUpdate.this, HomeScreen.class);
								intent.setAction(getResources().getString(
										R.string.action_launch_home_with_settings));
								// REORDER_TO_FRONT brings an existing HomeScreen instance forward
								// instead of creating a second one.
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								intent.putExtra("StartSyncing", true);
								startActivity(intent);
								dialog.dismiss();
								AskForCacheUpdate.this.finish();
							}
						});
		builder.setNegativeButton(
				getResources().getString(
						R.string.cache_update_dialog_negative_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						final java.sql.Date oldTime = new java.sql.Date(UserSharedPreference.getInstance(AskForCacheUpdate.this).getLastCacheTime(UserSharedPreference.getInstance(AskForCacheUpdate.this).getUserName()));
						long diff = System.currentTimeMillis() - oldTime.getTime();
			
						// Two days in milliseconds
						if(diff > 172800000L)
						{
							// For example, a last cache time three days ago gives a diff of about
							// 259200000, which is over the limit, so the stored time becomes now.
							// A time one day ago leaves it unchanged.
							UserSharedPreference.getInstance(AskForCacheUpdate.this).setLastCacheTime(UserSharedPreference.getInstance(AskForCacheUpdate.this).getUserName(), System.currentTimeMillis());					
						}
						new Utility(AskForCacheUpdate.this)
								.setAlarmManager();
						AskForCacheUpdate.this.finish();
					}
				});
		alert = builder.create();
		alert.show();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		super.onDestroy();
		progressDialogForSync = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed here. Together with setCancelable(false), this means the dialog
		// can only be closed through one of its two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
