/*
 * Lets the user pick a SPOT device: it lists paired devices, runs Bluetooth discovery to add
 * unpaired ones, and shows either the device list, a Bluetooth-required panel or a
 * Bluetooth-unavailable panel depending on adapter state. Tapping a device stops discovery and
 * opens its connection if it is not already connected. Once connected, it waits one second,
 * queries the ESN and arms a five-second timeout. A device counts as chosen only when message 1
 * arrives with status 0, which hands it to _commService and closes the activity. A failed
 * connection state or the timeout instead closes the connection and shows an error.
 */
package com.dravatia.spotconnectapp.Activities.Device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothStateListener;
import com.dravatia.spotconnectapp.ListAdapters.DeviceListAdapter;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.BlueTutil;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.dravatia.spotconnectapp.Utils.SystemHelper;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSelectionActivity extends GSBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, BluetoothStateListener, SPOTDeviceListener {

	private static final String TAG = DeviceSelectionActivity.class.getName();

	private Button _refreshButton;
	private ListView _deviceListView;
	private DeviceListAdapter _deviceListAdapter;
	private ArrayList<SPOTDevice> _spotDevices;

	/**
	 * Created for each connection attempt by _startMessageTimer and cancelled by
	 * _disolveMessageTimer; null when no attempt is pending.
	 */
	private Timer _deviceMessageTimeout;
	/**
	 * Milliseconds before an attempt is failed, counted from the connect step; since the ESN query
	 * waits 1000 ms, the reply has about 4000 ms left.
	 */
	public static final int DEVICE_MESSAGE_TIMEOUT = 5000;

	/**
	 * Lets onPause unregister deviceReceiver only when it is registered; unregistering a receiver
	 * that is not registered throws IllegalArgumentException.
	 */
	private boolean _didRegisterDeviceReciever = false;
	/**
	 * Set after the first prompt so repeated state updates while Bluetooth stays off do not prompt
	 * again; cleared once Bluetooth is on.
	 */
	private boolean _didRequestBluetooth = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device_selection);

		_deviceListView = (ListView)findViewById(R.id.deviceListView);
		_deviceListView.setOnItemClickListener(this);
		_deviceListView.setAdapter(_deviceListAdapter);

		_refreshButton = (Button) findViewById(R.id.refresh_button);
		_refreshButton.setOnClickListener(this);

		Button enableBluetoothButton = (Button) findViewById(R.id.enableBluetoothButton);
		enableBluetoothButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any current device is dropped and auto-reconnect is paused while the user chooses, so
		// each selection starts disconnected; onPause restarts the timer.
		_updateUiForBluetoothStateChange();
		_commService.stopAutoReconnectTimer();
		_commService.disconnectDevice();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (_commService != null) {
			_commService.startAutoReconnectTimer();
		}

		// Discovery, a pending timeout and the receiver are all torn down here so their callbacks
		// stop while the activity is paused.
		_stopDeviceDiscovery();
		_disolveMessageTimer();
		if (_didRegisterDeviceReciever) {
			unregisterReceiver(deviceReceiver);
			_didRegisterDeviceReciever = false;
		}
	}

	/**
	 * Discovery is stopped before the paired list is reloaded and restarted afterwards, so newly
	 * found unpaired devices are added to the fresh list. The adapter is created on the first
	 * call.
	 */
	private void _refreshDeviceList() {
		_stopDeviceDiscovery();
		_spotDevices = BluetoothManager.sharedManager().pairedSPOTDevices();

		if (_deviceListAdapter == null) {
			_deviceListAdapter = new DeviceListAdapter(this, 0, _spotDevices);
			_deviceListView.setAdapter(_deviceListAdapter);
		} else {
			_deviceListAdapter.setDevices(_spotDevices);
			_deviceListAdapter.notifyDataSetChanged();
		}
		_startDeviceDiscovery();
	}

	private void _updateViewVisibility(int deviceManagerVisibility, int btRequiredVisibility, int btUnavailableVisibility){
		ViewGroup deviceManagerLayout = (ViewGroup) findViewById(R.id.device_manager);
		deviceManagerLayout.setVisibility(deviceManagerVisibility);
		ViewGroup bluetoothRequiredLayout = (ViewGroup)findViewById(R.id.bluetoothRequired);
		bluetoothRequiredLayout.setVisibility(btRequiredVisibility);
		ViewGroup bluetoothUnavailableLayout = (ViewGroup) findViewById(R.id.bluetoothUnAvailable);
		bluetoothUnavailableLayout.setVisibility(btUnavailableVisibility);
	}

	private void _displayDeviceManagerView(){
		_updateViewVisibility(View.VISIBLE, View.GONE, View.GONE);
	}

	private void _displayBluetoothRequiredView(){
		_updateViewVisibility(View.GONE, View.VISIBLE, View.GONE);
	}

	private void _displayBluetoothUnavailableView(){
		_updateViewVisibility(View.GONE, View.GONE, View.VISIBLE);
	}

	@Override
	protected void _checkBluetooth() {
		//this activity handles the bluetooth prompt itself
	}

	@Override
	public void bluetoothStateChanged(boolean turnedOn) {
		_updateUiForBluetoothStateChange();
	}

	/**
	 * Chooses one of three states: with no adapter it shows the unavailable panel; when Bluetooth
	 * is enabled it dismisses any progress dialog, shows the list and reloads it; otherwise
	 * airplane mode gets an alert, and any other case prompts once and shows the
	 * Bluetooth-required panel.
	 */
	private void _updateUiForBluetoothStateChange(){
		if (!BluetoothManager.sharedManager().isBluetoothAvailable()){
			_displayBluetoothUnavailableView();
		}
		else if (BluetoothManager.sharedManager().isBluetoothEnabled()) {
			ProgressDialogManager.dismiss();
			_didRequestBluetooth = false;
			_displayDeviceManagerView();
			_refreshDeviceList();
		}
		else {
			if (SystemHelper.isAirplaneModeEnabled()) {
				AlertDialogManager.displayAirPlaneModeAlert(this);
			} else {
				if (!_didRequestBluetooth) {
					_didRequestBluetooth = true;
					BlueTutil.promptUserForBluetooth(this);
				}
				_displayBluetoothRequiredView();
			}
		}
	}

	private void _startDeviceDiscovery() {
		// Refresh stays disabled until _stopDeviceDiscovery runs, either on
		// ACTION_DISCOVERY_FINISHED or from another step that stops discovery.
		_refreshButton.setEnabled(false);
		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(deviceReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(deviceReceiver, filter);
		_didRegisterDeviceReciever = true;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Short-circuit: startDiscovery is not called if discovery is already running, and the
		// list enters discovery mode only when discovery is actually running.
		if ( adapter.isDiscovering() || adapter.startDiscovery() ){
			if (_deviceListAdapter != null) {
				_deviceListAdapter.bluetoothIsInDiscoveryMode(true);
				_deviceListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void _stopDeviceDiscovery() {
		// Can be called whether or not discovery is running; it always re-enables refresh and
		// clears the list's discovery flag.
		_refreshButton.setEnabled(true);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

		if (_deviceListAdapter != null) {
			_deviceListAdapter.bluetoothIsInDiscoveryMode(false);
			_deviceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == _deviceListView) {
			_deviceListClicked(position);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.refresh_button:
			_refreshDeviceList();
			break;
		case R.id.enableBluetoothButton:
			BlueTutil.turnOnBluetooth(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Each found device is wrapped as a Connect and added to the list as unpaired; the end of
	 * discovery resets the button and the list's flag.
	 */
	private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			//found bluetooth device
			if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final SPOTDevice newDevice = new Connect(device);
				// The list change is posted to _handler instead of being made directly inside
				// onReceive.
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_deviceListAdapter.addUnpairedDevice(newDevice);
						_deviceListAdapter.notifyDataSetChanged();
					}
				});
			}
			else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				_stopDeviceDiscovery();
			}
		}
	};

	/**
	 * A device that is already connected skips the connect step and goes straight to the ESN
	 * query. In both cases a progress dialog naming the device stays up until success or failure
	 * dismisses it.
	 */
	private void _deviceListClicked(int position) {
		SPOTDevice device = _deviceListAdapter.getItem(position);
		_stopDeviceDiscovery();
		if (device.isConnected()) {
			_deviceDidConnect(device);
		} else {
			_attemptToConnectToDevice(device);
		}
		String connecting = getString(R.string.connecting_text, device.getName());
		ProgressDialogManager.show(this, connecting);
	}

	private void _attemptToConnectToDevice(SPOTDevice device) {
		// The listener is registered before the connection is opened, so no state change caused by
		// the open is missed.
		device.registerListener(_handler);
		device.openBluetoothConnection();
	}

	private void _disolveMessageTimer() {
		if (_deviceMessageTimeout != null) {
			_deviceMessageTimeout.cancel();
			_deviceMessageTimeout.purge();
			_deviceMessageTimeout = null;
		}
	}

	/**
	 * Runs on the Timer's thread: it removes the listener so a late reply is ignored, then posts
	 * the failure handling to _handler.
	 */
	protected void _startMessageTimer(final SPOTDevice device) {
		_deviceMessageTimeout = new Timer();
		TimerTask timeoutTask = new TimerTask() {
			@Override
			public void run() {
				device.removeListener(_handler);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_couldNotConnectToDevice(device);
					}
				});
			}
		};

		_deviceMessageTimeout.schedule(timeoutTask, DEVICE_MESSAGE_TIMEOUT);
	}

	/**
	 * Empty override: a device disconnect leads to no further handling on this screen.
	 */
	@Override
	protected void _handleDeviceDisconnect() {
	}

	private void _deviceDidConnect(SPOTDevice device) {
		//query the ESN shortly after connecting; the message timer fails the connection if no reply arrives
		final Timer delayTimer = new Timer();
		final SPOTDevice newDevice = device;
        TimerTask timeoutTask = new TimerTask() {
			@Override
			public void run() {
				newDevice.queryDeviceESN();
				// Cancelling after the single run ends the Timer's background thread.
				delayTimer.cancel();
			}
		};
		delayTimer.schedule(timeoutTask, 1000);
		// The timeout starts now rather than after the query, so its 5000 ms also covers the 1000
		// ms delay.
		_startMessageTimer(device);
	}

	/**
	 * Undoes an attempt: dismisses the dialog, cancels the timeout, closes the connection and
	 * removes the listener. The error alert appears only while the activity is visible; a null
	 * device skips all device steps.
	 */
	private void _couldNotConnectToDevice(SPOTDevice device) {
		ProgressDialogManager.dismiss();
		_disolveMessageTimer();

		if (device != null) {
			device.closeBluetoothConnection();
			device.removeListener(_handler);
			_deviceListAdapter.notifyDataSetChanged();

			if (_isVisible()) {
				Resources res = getResources();
				String title = res.getString(R.string.bt_connection_failed_title);
				String message = res.getString(R.string.bt_connection_failed_message, device.getName());
				AlertDialogManager.displayErrorAlert(this, title, message, "Ok");
			}
		}
	}

	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int state) {
		super.deviceConnectionStateChanged(device, state);
		// State 1 takes the connected path and states 2 and 3 the failure path; other states and a
		// null device are ignored.
		if (device != null) {
			switch (state) {
			case 1:
				_deviceDidConnect(device);
				break;
			case 2:
			case 3:
				_couldNotConnectToDevice(device);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
		super.deviceReceivedMessage(device, message, status);
		// Only message 1 with status 0 completes the selection; any other status leaves the
		// timeout to fail the attempt.
		if (message == 1) {
			if (status == 0) {
				device.removeListener(_handler);
				_disolveMessageTimer();
				ProgressDialogManager.dismiss();
				_commService.setConnectedDevice(device);
				finish();
			}
		}
	}

}
