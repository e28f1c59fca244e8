/*
 * Posts a persistent notification when the receiver fires. Tapping it opens AskForCacheUpdate with
 * a ClassName extra naming this receiver. Any exception while building or posting it is shown as a
 * bottom toast and printed, rather than thrown out of onReceive.
 */
package com.velretor.spotconnect.app.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.AskForCacheUpdate;
import com.velretor.spotconnect.app.util.Utility;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, AskForCacheUpdate.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("ClassName", AlarmReceiver.class.getSimpleName()), 0);
			Notification notification = new Notification(R.drawable.icon, context.getResources().getString(R.string.notification_cache_update),
					System.currentTimeMillis());
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.alert_spot),
					context.getResources().getString(R.string.notification_cache_msg), contentIntent);
			// Plain assignment replaces any other flags, so the user cannot clear the notification
			// with clear-all.
			notification.flags = Notification.FLAG_NO_CLEAR;
			// The fixed id 1 makes each firing replace the previous notification instead of adding
			// another.
			manger.notify(1, notification);
		} catch (Exception e) {
			new Utility(context).showToast(context.getResources().getString(R.string.toast_alarm_error), Gravity.BOTTOM);
			e.printStackTrace();
		}
	}
}
