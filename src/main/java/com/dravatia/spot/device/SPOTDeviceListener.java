package com.dravatia.spot.device;

/**
 * A listener that implements SPOTDeviceListener is notified when a message has been read from a {@link SPOTDevice} and when the connection of a SPOT device has changed such as when the
 * Bluetooth connection has been made or dropped.
 */
public interface SPOTDeviceListener {
	/**
	 * Reports the status of the connection to a device: connected, disconnected or failed to connect.
	 * @param device The device whose connection state changed.
	 * @param connectionState One of the SPOTDevice CONNECTION_STATE constants.
	 */
	public void deviceConnectionStateChanged(SPOTDevice device, int connectionState);
	
	/**
	 * When the device has communicated a message to the Android app, this is the callback the app will receive for it.
	 * @param device The device that sent the message.
	 * @param deviceMessage The command byte of the message the device sent to the app.
	 * @param errorState The status returned when the device handled the message.
	 */
	public void deviceReceivedMessage(SPOTDevice device, int deviceMessage, int errorState);
}
