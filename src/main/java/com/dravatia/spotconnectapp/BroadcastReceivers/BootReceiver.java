package com.dravatia.spotconnectapp.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {

    }

    /**
     * Any received broadcast starts the communication service, using the same intent as
     * SpotApplication.onCreate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ConnectCommunicationService.class);
        context.startService(serviceIntent);
    }
}
