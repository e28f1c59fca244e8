package com.velretor.spotconnect.sdk.bluetoothhandler;

/**
 * Handler message codes and socket states of the Bluetooth layer.
 */
public interface BluetoothConstants {

	/**
	 * Handler message codes ("what").
	 */
	interface BluetoothState {
		/** Socket state changed; arg1 holds a SocketState. */
		int STATE_CHANGED = 1536;
		/** One whole reply frame read; obj holds its bytes, arg1 their count. */
		int DATA_READ = 1537;
		/** A request was written. */
		int DATA_WRITTEN = 1538;
		/** Connected device; data holds "device_name" and "device_address". */
		int DEVICE_INFO = 1539;
		int CONNECTION_FAILED = 1540;
		int CONNECTED = 1541;
		int CONNECTION_LOST = 1542;
		int NOT_CONNECTED = 1543;
		int DEVICE_FOUND = 1544;
		int DISCOVERY_FINISHED = 1545;
		int REQUEST_ENABLE = 1552;
		int RESPONSE_READY = 1553;
	}

	/**
	 * Socket states sent in arg1 of STATE_CHANGED.
	 */
	interface SocketState {
		int STATE_NOT_CONNECTED = 1;
		int STATE_CONNECTED = 3;
	}
}
