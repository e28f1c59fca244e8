/*
 * Groups callback interfaces through which UI updates and Bluetooth responses are handed over as
 * Message objects.
 */
package com.velretor.spotconnect.app.interfaces;

import android.os.Message;

public class InterfaceFactory {

	public interface UpdateApplicationUI {
		public void UpdateApplication(Message message);
	}

	public interface UpdateBluetoothResponse {
		public void getBluetoothResponse(Message message);
	}
}
