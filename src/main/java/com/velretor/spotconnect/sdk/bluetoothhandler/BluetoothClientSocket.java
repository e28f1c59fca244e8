package com.velretor.spotconnect.sdk.bluetoothhandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * RFCOMM link to the communicator. Connects and reads on its own thread and reports to the
 * handler given at creation: 1539 and 1536 (connected) after a connect, 1540 when it fails, 1537
 * with each whole reply frame, 1538 after a write, 1542 when the link is lost and 1536 (not
 * connected) after stop.
 */
public class BluetoothClientSocket implements BluetoothConstants.BluetoothState,
		BluetoothConstants.SocketState {

	/** Serial Port Profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler mHandler;
	private BluetoothSocket mSocket = null;
	/** Raised by each stop, so a connect that finishes after it is dropped. */
	private int mGeneration = 0;

	public BluetoothClientSocket(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Opens the link to device, closing any earlier one, and keeps reading from it.
	 */
	public synchronized void connect(final BluetoothDevice device) {
		stop();
		final int generation = mGeneration;
		new Thread("BluetoothClientSocket") {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				InputStream in;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = socket.getInputStream();
				} catch (IOException | SecurityException e) {
					close(socket);
					synchronized (BluetoothClientSocket.this) {
						if (generation == mGeneration) {
							mHandler.sendEmptyMessage(CONNECTION_FAILED);
						}
					}
					return;
				}
				synchronized (BluetoothClientSocket.this) {
					if (generation != mGeneration) {
						close(socket);
						return;
					}
					mSocket = socket;
				}
				Message info = mHandler.obtainMessage(DEVICE_INFO);
				Bundle data = new Bundle();
				data.putString("device_name", device.getName());
				data.putString("device_address", device.getAddress());
				info.setData(data);
				mHandler.sendMessage(info);
				mHandler.obtainMessage(STATE_CHANGED, STATE_CONNECTED, -1).sendToTarget();
				read(socket, in);
			}
		}.start();
	}

	/**
	 * Reads until the link closes, posting each frame (0xAA, length of the whole frame, command,
	 * payload) as one message. Bytes before a leader and frames shorter than 3 are skipped.
	 */
	private void read(BluetoothSocket socket, InputStream in) {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				pending.write(buffer, 0, count);
				byte[] bytes = pending.toByteArray();
				int start = 0;
				while (start < bytes.length) {
					if ((bytes[start] & 0xFF) != 0xAA
							|| (start + 1 < bytes.length && (bytes[start + 1] & 0xFF) < 3)) {
						start++;
						continue;
					}
					if (start + 1 >= bytes.length || start + (bytes[start + 1] & 0xFF) > bytes.length) {
						break;
					}
					int length = bytes[start + 1] & 0xFF;
					byte[] frame = new byte[length];
					System.arraycopy(bytes, start, frame, 0, length);
					mHandler.obtainMessage(DATA_READ, length, -1, frame).sendToTarget();
					start += length;
				}
				pending.reset();
				pending.write(bytes, start, bytes.length - start);
			}
		} catch (IOException e) {
			// the link is lost, or closed by stop()
		}
		close(socket);
		boolean lost;
		synchronized (this) {
			lost = mSocket == socket;
			if (lost) {
				mSocket = null;
			}
		}
		if (lost) {
			mHandler.sendEmptyMessage(CONNECTION_LOST);
		}
	}

	/**
	 * Writes one request on the open link.
	 */
	public void write(byte[] packet) {
		BluetoothSocket socket;
		synchronized (this) {
			socket = mSocket;
		}
		if (socket == null) {
			return;
		}
		try {
			socket.getOutputStream().write(packet);
			socket.getOutputStream().flush();
			mHandler.obtainMessage(DATA_WRITTEN, packet.length, -1, packet).sendToTarget();
		} catch (IOException e) {
			// the reading thread reports the lost link
			close(socket);
		}
	}

	/**
	 * Closes the link; a link that was open is reported as not connected.
	 */
	public synchronized void stop() {
		mGeneration++;
		if (mSocket != null) {
			close(mSocket);
			mSocket = null;
			mHandler.obtainMessage(STATE_CHANGED, STATE_NOT_CONNECTED, -1).sendToTarget();
		}
	}

	private static void close(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
