package com.velretor.spotconnect.sdk.bluetoothhandler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class facilitates bluetooth functionality for SDK.
 */
public class BluetoothManager implements BluetoothConstants.BluetoothState,
		BluetoothConstants.SocketState {

	/**
	 * Single shared instance. Every caller shares the adapter, context, handler and client below,
	 * so the handler from the most recent call receives all later events.
	 */
	private static BluetoothManager sBluetoothManagerObject;
	private final String TAG = BluetoothManager.class.getSimpleName();
	private BluetoothAdapter mBluetoothAdapter = null;
	private Handler mCallerHandler = null;
	private Context mContext = null;
	private BluetoothClientSocket mBluetoothClient = null;
	/**
	 * True from receiver registration in doDiscovery until the receiver is unregistered. This
	 * keeps stop and the discovery-finished broadcast from unregistering twice.
	 */
	private boolean isBTBroadcastListenersOn = false;
	/**
	 * True while the discovery-finished broadcast of a discovery that doDiscovery cancelled for a
	 * restart is still expected; that broadcast does not end the search.
	 */
	private boolean isDiscoveryRestarting = false;

	private BluetoothManager() {
	}

	/**
	 * This method will return a singleton instance of BluetoothManager
	 */
	public static BluetoothManager getInstance() {
		// Created on first use. The Handler field is built in the constructor, so the first call
		// must come from a thread that has a Looper.
		if (sBluetoothManagerObject == null) {
			sBluetoothManagerObject = new BluetoothManager();
		}
		return sBluetoothManagerObject;
	}

	/**
	 * <p>
	 * This method will activate the Bluetooth if it is currently off.
	 * </p>
	 * 
	 * @param activity
	 *            an android activity object which is passed so that it can be
	 *            used to prompt an android intent for turning on the bluetooth.
	 * 
	 * @throws SpotException
	 *             if Bluetooth adapter is not available for this device.
	 */
	public void setupBluetooth(final Activity activity) throws SpotException {
		// Get local Bluetooth adapter
		if (mBluetoothAdapter == null) {
			// Looked up once and cached. A null adapter means the device has no Bluetooth and is
			// reported as SpotException 1027.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				throw new SpotException(1027, "",
						"Bluetooth is not supported on this phone", "");
			}
		}
		if (!mBluetoothAdapter.isEnabled()) {
			// Prompt user for Bluetooth to be set on that device
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// This only asks the user. The method returns before the answer, so Bluetooth may
			// still be off afterwards; the result comes back to the activity's onActivityResult
			// with request code 1552.
			activity.startActivityForResult(enableIntent, 1552);
		}
	}

	/**
	 * This method will disable the Bluetooth.
	 */
	public void turnBluetoothOff() {
		// Fetched here when no earlier call has cached it; nothing happens without Bluetooth.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}
	}

	/**
	 * <p>
	 * This method will return the paired devices known to the Bluetooth
	 * adapter.
	 * </p>
	 * 
	 * @param activity
	 *            an android activity object; not used.
	 * @return a set object containing strings of Paired devices name and
	 *         address, or null if there are none.
	 * @throws SpotException
	 *             if Bluetooth adapter is not available for this device.
	 */
	public Set<String> getPairedDevice(final Activity activity)
			throws SpotException {
		// Stays null when nothing is bonded, so callers get null rather than an empty set.
		Set<String> pairedDeviceSet = null;

		// Get local Bluetooth adapter
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				throw new SpotException(1027, "",
						"Bluetooth is not supported on this phone", "");
			}
		}

		// Get a set of currently paired devices
		final Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// If there are paired devices, add each one to the set
		if (pairedDevices != null && pairedDevices.size() > 0) {
			pairedDeviceSet = new HashSet<String>();
			for (BluetoothDevice device : pairedDevices) {
				// Name and address joined by a newline, the same format as discovery results. The
				// address keeps two devices with equal names apart in the set.
				pairedDeviceSet.add(device.getName() + "\n"
						+ device.getAddress());
			}
		}
		return pairedDeviceSet;
	}

	/**
	 * <p>
	 * Starts the discovery of Bluetooth devices. Each found device that is not
	 * paired yet, and the end of the discovery, are reported through the
	 * handler.
	 * </p>
	 * 
	 * @param activity
	 *            an android activity object which is passed so that it can be
	 *            used to prompt an android intent for turning on the bluetooth.
	 * @param handler
	 *            return the status of search so that listed device can be
	 *            updated.
	 * @throws SpotException
	 *             if Bluetooth adapter is not available for this device.
	 */
	public void searchNewDevices(final Activity activity,
			final Handler handler) throws SpotException {

		// Discovery starts even while the enable prompt is still open. Context and handler are
		// stored first because doDiscovery registers on mContext and the receiver reports to
		// mCallerHandler.
		setupBluetooth(activity);
		// A search still registered on another screen ends there, so that this screen registers its own.
		if (mContext != activity) {
			stopSearchingDevices(mContext);
		}
		mContext = activity;
		mCallerHandler = handler;
		doDiscovery();
	}

	/**
	 * <p>
	 * Stopping the search of Bluetooth devices.
	 * </p>
	 * 
	 * @param context
	 *            an android context object which is passed so that it can be
	 *            used to unregister the receiver.
	 */
	public void stopSearchingDevices(final Context context) {
		// The receiver is unregistered with this context, so it must be the one that registered
		// it.
		mContext = context;

		if (null != mBluetoothAdapter && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (isBTBroadcastListenersOn) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException ex) {
				// Receiver was not registered
			}
			// Cleared even when unregistering failed, so no later call retries it.
			isBTBroadcastListenersOn = false;
			isDiscoveryRestarting = false;
		}
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		// Registered once: a receiver registered again would report each found device again.
		if (!isBTBroadcastListenersOn) {
			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The same receiver is registered for two actions; a single unregisterReceiver call later
			// removes both.
			mContext.registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mContext.registerReceiver(mReceiver, filter);
			// Set before discovery starts so that stop or the finish broadcast can unregister.
			isBTBroadcastListenersOn = true;
		}

		// If we're already discovering, stop it
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
			isDiscoveryRestarting = true;
		}
		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery();

	}

	/**
	 * The BroadcastReceiver that listens for discovered devices and notifies
	 * the caller when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Message 1544 carries the name and address separated by a newline, matching
					// getPairedDevice entries, and only for devices not yet bonded.
					Message message = new Message();
					message.obj = device.getName() + "\n" + device.getAddress();
					message.what = 1544;
					mCallerHandler.sendMessage(message);
				}

				// When discovery is finished, unregister and notify the caller
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				if (isDiscoveryRestarting) {
					// Finish of the cancelled discovery; the restarted one is still running.
					isDiscoveryRestarting = false;
					return;
				}
				if (isBTBroadcastListenersOn) {
					try {
						mContext.unregisterReceiver(mReceiver);
					} catch (IllegalArgumentException ex) {
						// Receiver was not registered
					}
					isBTBroadcastListenersOn = false;
				}
				// Sent for every finish broadcast that ends the search, after the receiver has been
				// removed.
				mCallerHandler.sendEmptyMessage(1545);
			}
		}
	};

	/**
	 * It will create the socket connection between the communicator and the
	 * android device.
	 * 
	 * @param communicatorAddress
	 *            the bluetooth address of the communicator
	 * @param handler
	 *            used to send the different messages taken from
	 *            bluetoothManagerHandler
	 * @throws SpotException
	 *             if Bluetooth adapter is not available for this device.
	 */
	public void connectWithCommunicator(final String communicatorAddress,
			final Handler handler) throws SpotException {
		// Replaced before the adapter check, so it changes even when this method throws.
		mCallerHandler = handler;
		// Get the local Bluetooth adapter
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				throw new SpotException(1027, "",
						"Bluetooth is not supported on this phone", "");
			}
		}
		// An address that getRemoteDevice rejects throws IllegalArgumentException, which is not
		// caught here.
		BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(communicatorAddress);

		// One client is reused across connects until disconnectCommunicator. It reports to
		// bluetoothManagerHandler, which translates its messages for mCallerHandler.
		if (mBluetoothClient == null) {
			mBluetoothClient = new BluetoothClientSocket(
					bluetoothManagerHandler);
		}
		mBluetoothClient.connect(device);
	}

	/**
	 * This method is used to cancel bluetooth connection with communicator to
	 * free the resources.
	 */
	public void disconnectCommunicator() {
		if (null != mBluetoothClient) {
			mBluetoothClient.stop();
			// Dropped so the next connect builds a fresh client.
			mBluetoothClient = null;
		}
	}

	/**
	 * This method sends the commands to the communicator.
	 * 
	 * @param commandPacket
	 *            raw data to be written on bluetooth.
	 * @param handler
	 *            used to send the different messages taken from
	 *            bluetoothManagerHandler
	 */
	public void sendCommandPacket(final byte[] commandPacket,
			final Handler handler) {
		// The handler is replaced even when there is no client and the packet is discarded.
		mCallerHandler = handler;
		if (null != mBluetoothClient) {
			mBluetoothClient.write(commandPacket);
		}
	}

	/**
	 * This method will return true or false depending upon state of Bluetooth
	 * adapter.
	 */
	public boolean isBluetoothEnable() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * Handler which will handle the messages taken from sub callbacks.
	 */
	private Handler bluetoothManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1536: // socket state changed
				switch (msg.arg1) {
				// The connected flag is set before the caller is told with 1541.
				case 3: // connected
					CommunicatorInfo.getInstance().setCommunicatorConnected(
							true);
					mCallerHandler.sendEmptyMessage(1541);
					break;
				case 1: // disconnected
					mCallerHandler.sendEmptyMessage(1543);
					CommunicatorInfo.getInstance().setCommunicatorConnected(
							false);
					break;
				}
				break;
			case 1537: // data read from the communicator
				// msg.obj holds the received bytes and msg.arg1 their count.
				byte[] readBuf = (byte[]) msg.obj;
				// 38: SendThisWithGPS, 81: Enter Mode, 82: Query Status
				if (SDKSharedData.getInstance().isDebuggerEnable()) {
					// Index 2 holds the command code; the length check keeps shorter reads from
					// throwing.
					if (2 < readBuf.length
							&& (readBuf[2] == 38
									|| readBuf[2] == 81 || readBuf[2] == 82)) {
						SpotSDKLogger.getInstance().logToConsole(
								Level.INFO,
								TAG,
								"No. of bytes Received: "
										+ String.valueOf(msg.arg1));

						if (readBuf[2] == 38) {
							SpotSDKLogger
									.getInstance()
									.logToConsole(
											Level.INFO,
											TAG,
											"********** Command Response for SendThisWithGPS**********");
						} else if (readBuf[2] == 81) {
							SpotSDKLogger
									.getInstance()
									.logToConsole(
											Level.INFO,
											TAG,
											"********** Command Response for Enter Mode **********");
						} else if (readBuf[2] == 82) {
							SpotSDKLogger
									.getInstance()
									.logToConsole(
											Level.INFO,
											TAG,
											"********** Command Response for QuerySatus **********");
						}
					}
					// Each byte is printed unsigned in hex and signed in decimal, so 0xAA shows as
					// "AA" and -86.
					for (int i = 0; i < readBuf.length; i++) {
						if (2 < readBuf.length
								&& (readBuf[2] == 38
										|| readBuf[2] == 81 || readBuf[2] == 82)) {
							SpotSDKLogger
									.getInstance()
									.logToConsole(
											Level.INFO,
											TAG,
											"Byte no: "
													+ i
													+ "     Byte HEXA Values: "
													+ Integer
															.toString(
																	readBuf[i] & 0xff,
																	16)
															.toUpperCase()
													+ "\t\tByte value: "
													+ Integer
															.parseInt(Byte
																	.toString(readBuf[i])));
						}
					}
				}
				// Every read is parsed, whether or not debug logging ran.
				getResponseBundle(readBuf);
				break;
			// Writes produce no message to the caller.
			case 1538: // data written to the communicator
				break;
			// These keys must match the ones the client puts in the message Bundle.
			case 1539: // connected device name and address
				CommunicatorInfo.getInstance().setCommunicatorName(
						msg.getData().getString("device_name"));
				CommunicatorInfo
						.getInstance()
						.setCommunicatorMACAddress(
								msg.getData()
										.getString("device_address"));
				break;
			case 1540:
				mCallerHandler.sendEmptyMessage(1540);
				break;
			case 1542:
				mCallerHandler.sendEmptyMessage(1542);
				break;
			// Any other code reaches the caller as 1540.
			default:
				mCallerHandler.sendEmptyMessage(1540);
			}
		}
	};

	/**
	 * Parses one read and reports it as message 1553: arg1 0 for a query status (82 at index 2)
	 * with the entity in obj, arg1 1 otherwise. Reads of three bytes or fewer are dropped without
	 * any message.
	 */
	private void getResponseBundle(byte[] _response) {
		SpotSDKLogger.getInstance().logToFile(Level.INFO,
				"BluetoothManager.getResponseBundle() len=" + _response.length);
		if (_response.length > 3) {
			// 82: query status response
			if (_response[2] == 82) {
				SpotSDKLogger
						.getInstance()
						.logToFile(Level.INFO,
								"BluetoothManager.getResponseBundle() COMMANDCODE_QUERYSTATUS");
				QueryStatusEntity _queryResponse = null;
				BluetoothPacketParser _parseResponse = new BluetoothPacketParser(
						_response, mContext);
				_queryResponse = _parseResponse.parseGetQueryStatusResponse();
				if (mCallerHandler != null) {
					Message _msg = mCallerHandler.obtainMessage(1553);
					Bundle _data = new Bundle();

					// A null entity, when byte 0 is not 0xAA, means nothing is sent.
					if (_queryResponse != null) {
						// This value comes from parseGetQueryStatusResponse's hex conversion, so
						// for 82 it is 52.
						_data.putInt("Command Code",
								_queryResponse.getCommandCode());
						_data.putByteArray("OutPut", _response);

						_msg.setData(_data);
						_msg.obj = _queryResponse;
						_msg.arg1 = 0;

						mCallerHandler.sendMessage(_msg);
					}
				}
			} else {
				SpotSDKLogger.getInstance().logToFile(Level.INFO,
						"BluetoothManager.getResponseBundle() ELSE");
				Bundle _bundle = null;
				BluetoothPacketParser _parseResponse = new BluetoothPacketParser(
						_response, mContext);
				_bundle = _parseResponse.parseResponse();
				// Null when byte 0 is not 0xAA. The message is then still sent, with arg1 1 and no
				// data.
				if (_bundle != null) {
					_bundle.putByteArray("OutPut", _response);
				}

				if (mCallerHandler != null) {
					Message _msg = mCallerHandler.obtainMessage(1553);
					_msg.arg1 = 1;
					_msg.setData(_bundle);
					mCallerHandler.sendMessage(_msg);
				}
			}
		}

	}

}
