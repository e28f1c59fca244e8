package com.dravatia.spot.device;

import android.bluetooth.BluetoothDevice;

import com.dravatia.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * This class is the abstract superclass of SPOT devices, which in the current environment this means that it's the super class for SPOT CNX instances.
 * The purpose of this class is to create the connection path for the device.  This class makes sure that messages are sent at a reasonable rate (once
 * every 300 milliseconds) and that messages are received and assembled correctly.<br /><br />
 * Device instances will typically be instantiated through the {@link #deviceFromBluetoothIdentifier(String)} method.  Once this class is instantiated,
 * listeners can register to be notified when the connection state has changed.  Listeners are also notified when a full message has been read from the device.
 * Finally, the device knows its ESN.
 */
public abstract class SPOTDevice {
	/**
	 * The Bluetooth device has been properly connected to.
	 */
	public static final int CONNECTION_STATE_CONNECTED = 1;
	
	/**
	 * The Bluetooth device has been disconnected from.
	 */
	public static final int CONNECTION_STATE_DISCONNECTED = 2;
	
	/**
	 * The Bluetooth device failed to connect.
	 */
	public static final int CONNECTION_STATE_FAILED_TO_CONNECT = 3;
	
	/**
	 * This is the byte value which is expected to prefix every message exchanged with the device.
	 */
	static final byte MESSAGE_LEADER = (byte)0xAA;
	
	/**
	 * This is the amount of time in milliseconds that will pass between sending messages to the SPOT CNX.
	 */
	private static final int MESSAGE_QUEUE_TIMER = 300;
	
	/**
	 * This is the Bluetooth device this SPOT CNX is to actually connect to be able to send commands to.
	 */
	private BluetoothDevice _btDevice;
	/**
	 * This is the last remembered Bluetooth identifier for the device.
	 */
	private String _btId;
	/**
	 * Keeps track of the device's name as a fallback when the Bluetooth device reports none.
	 */
	private String _name;
	/**
	 * This is the socket from which bytes will be received.
	 */
	private BluetoothConnectionSocket _btSocket;
	
	/**
	 * The major version number taken from the firmware.
	 */
	private int _firmwareMajorVersion = 0;
	/**
	 * The minor version number taken from the firmware.
	 */
	private int _firmwareMinorVersion = 0;
	
	/**
	 * The electronic serial number associated with this device.
	 */
	int esn = -1;
	
	/**
	 * This is the byte array used to keep track of the message currently coming in from the device.  It stores bytes while the message is being read
	 * and is consumed once the full message length has been reached.
	 */
	private byte[] _currentRead = new byte[50];
	/**
	 * A variable to keep track of the amount of bytes we've read so far into the current read buffer.
	 */
	private int _bytesRead = 0;
	/**
	 * This is the total length of the message currently being read.
	 */
	private int _lengthOfCurrentRead = 0;
	/**
	 * This is a boolean that remembers whether the next byte to be read should be the command operator byte.
	 */
	private boolean _readingCommandByte = false;
	/**
	 * This flag is set after a message leader byte was read, so the next byte is expected to be the length of the message.
	 */
	private boolean _startedNewMessageOnLastByte = false;
	/**
	 * This flag tells whether the current message has not been fully read yet.
	 */
	private boolean _shouldStillBeReading = false;
	
	/**
	 * This is the SPP UUID for the device.
	 */
	private UUID _deviceUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * This array list keeps track of the commands that should be sent to the device.
	 */
	private ArrayList<byte[]> _commandQueue = new ArrayList<byte[]>();
	/**
	 * This keeps a list of the listeners associated with this SPOT device.
	 */
	private ArrayList<SPOTDeviceListener> _listeners = new ArrayList<SPOTDeviceListener>();
	/**
	 * This timer fires once every 300 milliseconds and causes a command to be sent to the device.
	 */
	private Timer _queueTimer;
	
	/**
	 * This is the listener which my Bluetooth socket class will communicate on.
	 */
	BTConnectionListener _bluetoothConnectionListener = new BTConnectionListener();
	
	/**
	 * This is the constructor for the base SPOTDevice class.  It extracts the name and Bluetooth ID associated with the provided device.
	 * @param device The Bluetooth device to be used for the SPOT device.
	 */
	public SPOTDevice(BluetoothDevice device) {
		// The name and address are kept as fallbacks for getName() and getBluetoothIdentifier()
		// when the Bluetooth device later reports null. The device passed in must not be null.
		_name = device.getName();
		_btId = device.getAddress();
		_btDevice = device;
	}
	
	/**
	 * This causes the class to create a device given a properly formed Bluetooth identifier for the device.  This method returns a subclassed instance after it's been created.
	 * @param bluetoothIdentifier The Bluetooth ID associated with the SPOT CNX that should be associated with the returned object instance.
	 * @return Can return null if no device can be created.  This is a non-existent bluetooth identifier in other words.
	 */
	public static SPOTDevice deviceFromBluetoothIdentifier(String bluetoothIdentifier) {
		BluetoothDevice btDevice = BluetoothManager.sharedManager().deviceByHardwareAddress(bluetoothIdentifier);
		// Returns null when the manager knows no device for the address; otherwise the result is
		// always a Connect.
		return btDevice != null ? SPOTDevice._deviceFromBtDevice(btDevice) : null;
	}
	
	/**
	 * This internally used method constructs a Connect device instance.
	 * @param device The Bluetooth device around which the SPOT device should be constructed.
	 * @return A newly initialized subclass instance of this class.
	 */
	private static SPOTDevice _deviceFromBtDevice(BluetoothDevice device) {
		return new Connect(device);
	}
	
	/**
	 * This method returns the SPOT device's name.  It first attempts to get the most recent name from the Bluetooth device itself, but if it has none it returns the last remembered name
	 * that the device was known by.
	 * @return The device name.
	 */
	public String getName() {
		String btName = _btDevice.getName();
		
		if (btName == null) {
			btName = _name;
		}
		
		return btName;
	}
	
	/**
	 * This method returns the bonding state of the associated Bluetooth device, one of
	 * <i>BluetoothDevice.BOND_NONE</i>, <i>BluetoothDevice.BOND_BONDING</i> or <i>BluetoothDevice.BOND_BONDED</i>.
	 * @return An integer representing the bond state.
	 */
	public int bondState() {
		return _btDevice.getBondState();
	}
	
	/**
	 * This method returns the Bluetooth identifier associated with the device.  It first asks the BluetoothDevice instance
	 * for its Bluetooth address.  If that is null, it returns the Bluetooth address remembered at construction.
	 * @return The Bluetooth identifier associated with the device.
	 */
	public String getBluetoothIdentifier() {
		String btAddress = _btDevice.getAddress();
		
		if (btAddress == null) {
			btAddress = _btId;
		}
		
		return btAddress;
	}
	
	/**
	 * This method returns the ESN of the associated SPOT device.  If such an ESN hasn't successfully been queried, it returns -1.
	 * @return The ESN associated with the device.
	 */
	public int esn() {
		return this.esn;
	}
	
	/**
	 * Computes the 16 bit CRC of the first bytes of the provided data.
	 * @param cmdCRC The bytes over which the CRC is computed.
	 * @param length The number of bytes of the array to use for the CRC.
	 * @return The 2 byte representation of the CRC value, low byte first.
	 */
	private static byte[] createCRC(byte[] cmdCRC, int length) {
		// This is a CRC-16 using the reflected CCITT polynomial 0x8408, a starting value of 0xFFFF
		// and a final inversion, with each byte fed least significant bit first.
		int crc = 0xFFFF;
		int i = 0;
		
		// The do-while always processes cmdCRC[0], so a length of zero or less still hashes one
		// byte. The length must not exceed the array size.
		do {
			int currentByte = 0xFF & (int)cmdCRC[i];
			crc ^= currentByte;
			
			for (char bitPointer = 8; bitPointer > 0; bitPointer--) {
				if ((crc & 0x0001) == 1) {
					crc = (crc >> 1) ^ 0x8408;
				} else {
					crc = crc >> 1;
				}
			}
			
			i++;
		} while (--length > 0);
		
		// Inverting all 32 bits has no effect on the result, since only the low 16 bits are taken
		// below.
		crc = crc ^ 0xFFFFFFFF;
		return new byte[] { (byte)(crc & 0x00FF), (byte)((crc & 0xFF00) >> 8) };
	}
	
	/**
	 * This static method places the CRC values on the communicated message.
	 * @param dataWithOpAndLength A byte array that has a length byte and a command byte already present but empty slots for the CRC bytes too.
	 */
	static void appendCRC(byte[] dataWithOpAndLength) {
		int lengthOfMessage = dataWithOpAndLength.length;
		// The CRC covers every byte except the last two, which must be the empty CRC slots. For a
		// 5-byte query it covers the leader, length and command bytes at indices 0 to 2.
		byte[] crc = SPOTDevice.createCRC(dataWithOpAndLength, lengthOfMessage - 2);
		// The CRC is stored low byte first: the low byte goes at length-2 and the high byte at the
		// last index.
		dataWithOpAndLength[lengthOfMessage - 1] = crc[1];
		dataWithOpAndLength[lengthOfMessage - 2] = crc[0];
	}
	
	/**
	 * This message sends a command to the device which tells it to report its ESN.
	 */
	public void queryDeviceESN() {
		byte[] esnQuery = new byte[5];
		esnQuery[0] = MESSAGE_LEADER;
		// The length byte counts the whole frame, including the leader and the CRC: 1 leader + 1
		// length + 1 command + 2 CRC = 5.
		esnQuery[1] = 5;
		// Command 1 is the ESN query, and the reply is routed by the same value in
		// _handleDeviceResponse.
		esnQuery[2] = 1;
		SPOTDevice.appendCRC(esnQuery);
		enqueueCommand(esnQuery);
	}
	
	/**
	 * Instructs the SPOTDevice instance to query the CNX for its current firmware version.  The response will come back asynchronously.
	 */
	public void queryFirmware() {
		byte[] esnQuery = new byte[5];
		esnQuery[0] = MESSAGE_LEADER;
		esnQuery[1] = 5;
		// Command 5 is the firmware query, and the reply is matched by case 5 in
		// _handleDeviceResponse.
		esnQuery[2] = 5;
		SPOTDevice.appendCRC(esnQuery);
		enqueueCommand(esnQuery);
	}
	
	/**
	 * Handles a message read from the device.  Subclasses may override this method to handle further kinds of messages.
	 * @param bytes The byte array that was sent from the device through Bluetooth to the phone.
	 * @return A status value; 0 for the messages handled here and for unknown ones.
	 */
	int _handleDeviceResponse(byte[] bytes) {
		// Index 2 always exists, because the reader drops any message whose length byte is below
		// 3.
		byte commandOperator = bytes[2];
		int retValue = 0;
		
		switch (commandOperator) {
			case 1:
				retValue = _receivedQueryESNResponse(bytes);
				break;
			case 5:
				retValue = _handleFirmwareQuery(bytes);
				break;
		}
		
		return retValue;
	}
	
	
	/**
	 * This method is executed when a query ESN response message is received from the device.  It takes the bytes and makes an integer from them for the ESN to be persisted as.
	 * @param bytes The bytes that were sent from the device.
	 * @return The completion status, always 0.
	 */
	int _receivedQueryESNResponse(byte[] bytes) {
		// A reply too short to hold four ESN bytes leaves esn unchanged, so it stays -1 if no full
		// reply has arrived.
		if (bytes.length < 7) {
			return 0;
		}
		
		// Bytes 3 to 6 form the ESN in big-endian order, so 00 01 02 03 gives 0x00010203 = 66051.
		// A first byte of 0x80 or more yields a negative ESN.
		this.esn = ((0xFF & (int)bytes[3]) << 24) | ((0xFF & (int)bytes[4]) << 16) | ((0xFF & (int)bytes[5]) << 8) | (0xFF & (int)bytes[6]) | 0 << 8;
		return 0;
	}
	
	/**
	 * This method stores the firmware version reported by the device.
	 * @param bytes The byte array the device sends to the phone.
	 * @return The completion status, always 0.
	 */
	private int _handleFirmwareQuery(byte[] bytes) {
		if (bytes.length < 5) {
			return 0;
		}
		
		// The bytes are signed, so the stored versions range from -128 to 127. A reply under 5
		// bytes keeps the previous versions.
		_firmwareMajorVersion = bytes[3];
		_firmwareMinorVersion = bytes[4];
		return 0;
	}
	
	/**
	 * This method is used to register a listener waiting to be informed when the device has told the phone something.  This is also used to notify when a connection state is changed.
	 * @param listener The listener that needs to be registered for device responses.
	 */
	public void registerListener(SPOTDeviceListener listener) {
		// A listener is kept at most once, so registering it again does not produce duplicate
		// callbacks.
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}
	
	/**
	 * This method removes an object from the notification list so it will stop getting notifications.
	 * @param listener The listener that should be removed from the device.
	 */
	public void removeListener(SPOTDeviceListener listener) {
		if (_listeners != null && _listeners.contains(listener)) {
			_listeners.remove(listener);
		}
	}
	
	/**
	 * This method is necessary to be called in order to open the connection to the Bluetooth socket and get a socket that will be useable by the device for sending messages.
	 * To close the connection again, call {@link SPOTDevice#closeBluetoothConnection()}.
	 */
	public void openBluetoothConnection() {
		//We need a socket that will be connected correctly to send and receive bytes
		if (_btSocket == null) {
			// The socket is created once and kept, even after closeBluetoothConnection(), so later
			// calls reconnect the same socket object.
			_btSocket = new BluetoothConnectionSocket(_btDevice, _deviceUUID, _bluetoothConnectionListener);
		}
		
		_btSocket.connect();
	}
	
	/**
	 * A method which tells whether this device considers itself being connected.
	 * @return True if the device is connected, false if otherwise.
	 */
	public boolean isConnected() {
		// This returns false until openBluetoothConnection() has created a socket.
		return (_btSocket != null) ? _btSocket.isConnected() : false;
	}
	
	/**
	 * Closes the Bluetooth connection to this device, if a socket has been created.  Call this method when done with the device.
	 */
	public void closeBluetoothConnection() {
		if (_btSocket != null) {
			_btSocket.closeConnection();
		}
	}	
	
	/**
	 * @return The major firmware version associated with the device (can be zero by default).
	 */
	public int firmwareMajorVersion() {
		return _firmwareMajorVersion;
	}
	
	/**
	 * @return The minor firmware version of the device (can be zero by default).
	 */
	public int firmwareMinorVersion() {
		return _firmwareMinorVersion;
	}
	
	/**
	 * Sets the major firmware version for the device.
	 * @param firmwareMajorVersion The major firmware version for the device.
	 */
	void setFirmwareMajorVersion(int firmwareMajorVersion) {
		_firmwareMajorVersion = firmwareMajorVersion;
	}
	
	/**
	 * Sets the minor firmware version for the device.
	 * @param firmwareMinorVersion The minor firmware version for the device.
	 */
	void setFirmwareMinorVersion(int firmwareMinorVersion) {
		_firmwareMinorVersion = firmwareMinorVersion;
	}
	
	/**
	 * This method should be called when a command byte array needs to be queued to the device.  It makes sure that messages to the device don't arrive too frequently.
	 * @param command The byte array to be enqueued for sending.
	 */
	synchronized void enqueueCommand(byte[] command) {
		//queue the command
		_commandQueue.add(command);
		//run the message queue timer
		_runMessageQueueTimer();
	}
	
	/**
	 * This method is called on each tick of the queue timer.  It's synchronized because it accesses the command queue.<br /><br />
	 * It takes the front-most command from the queue, writes it to the socket and removes it from the queue.  If the queue is empty, the timer is stopped.
	 */
	private synchronized void _dequeueAndSendCommand() {
		int numCommands = _commandQueue.size();
		
		// An empty queue stops the timer on its next tick, which is why enqueueCommand() has to
		// start it again.
		if (numCommands > 0) {
			// The command is removed only after write() returns, so it stays at the head of the
			// queue while it is being written. Only one command goes out per tick.
			byte[] commandToSend = _commandQueue.get(0);
			//without a socket yet, keep the command queued for a later tick
			if (_btSocket == null) {
				return;
			}
			//first send our command to the device
			_btSocket.write(commandToSend);
			//then remove it from our waiting area
			_commandQueue.remove(0);
		} else {
			//if our command queue is empty, stop the message queue timer
			_stopMessageQueueTimer();
		}
	}
	
	/**
	 * This method starts the timer if it isn't running yet, which runs the queued commands through the message queue at the specified frequency.
	 */
	private void _runMessageQueueTimer() {
		// A running timer is left alone, so enqueuing while commands are pending keeps the
		// existing 300 ms spacing.
		if (_queueTimer == null) {
			_restartMessageQueueTimer();
		}
	}
	
	/**
	 * This method will cancel the timer and restart the runner loop.  It's used when a device has processed a message so the queue keeps sending
	 * commands 300 milliseconds apart.
	 */
	private synchronized void _restartMessageQueueTimer() {
		// Synchronized like the timer's own tick, which stops the timer on an empty queue: it could
		// otherwise cancel the new timer before it is scheduled (the reader thread then dies).
		//stop it so that it can be resumed again
		_stopMessageQueueTimer();
		//now schedule it again with the same message queue timer schedule
		_queueTimer = new Timer();
		
		//set what happens when the timer goes off
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				_dequeueAndSendCommand();
			}
		};
		
		// The first tick runs with no delay, so a restart sends the head of the queue at once and
		// later commands 300 ms apart. If the queue is empty, that first tick stops the timer
		// again.
		_queueTimer.schedule(timerTask, 0, MESSAGE_QUEUE_TIMER);
	}
	
	/**
	 * This method will stop the timer from doing any more firing and releases it.  It's synchronized because it can be called from the timer thread as well as other threads.
	 */
	private synchronized void _stopMessageQueueTimer() {
		// Cancelling lets a task that is already running finish, so this can be called from within
		// the timer's own tick.
		if (_queueTimer != null) {
			//cancel any future queue executions
			_queueTimer.cancel();
			//remove all queued future queue executions
			_queueTimer.purge();
			//set its value lost
			_queueTimer = null;
		}
	}
	
	/**
	 * This code resizes the _currentRead array to the length of the current read and copies all bytes read so far into its new home.
	 */
	private void _increaseReadSize() {
		byte[] tmpBytes = _currentRead;
		_currentRead = new byte[_lengthOfCurrentRead];
		// This copies the whole old array, so _lengthOfCurrentRead must not be smaller than it;
		// both callers only ever grow the buffer.
		System.arraycopy(tmpBytes, 0, _currentRead, 0, tmpBytes.length);
	}
	
	/**
	 * This method is called when a message has been read up to its full length.  It restarts the message queue timer, handles the message
	 * and notifies the listeners of the message and its status.
	 */
	private void _didReadFullMessage() {
		//restart the timer so the next command goes out after the full delay
		this._restartMessageQueueTimer();
		
		//prior to sending off then information, we should probably make sure that we fully handled what this information is
		int status = this._handleDeviceResponse(_currentRead);
		
		//then we notify the listening devices that there is data for them
		for (SPOTDeviceListener currentDevice : _listeners) {
			// The message id is the signed command byte, so command values from 0x80 upward arrive
			// negative. _handleDeviceResponse runs first on this thread, so listeners already see
			// the updated ESN or firmware fields.
			this._notifyListenerOfMessageRead(currentDevice, (int)_currentRead[2], status);
		}
	}
	
	/**
	 * This convenience method notifies the listener on a background thread that a message was read.
	 * @param device The listener to be notified.
	 * @param message The message identifier.
	 * @param status The status returned by {@link #_handleDeviceResponse(byte[])}.
	 */
	private void _notifyListenerOfMessageRead(SPOTDeviceListener device, final int message, final int status) {
		final SPOTDeviceListener listener = device;
		// Each listener gets a new thread for every message, so callbacks may run concurrently and
		// in any order.
		Thread backgroundThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				listener.deviceReceivedMessage(SPOTDevice.this, message, status);
			}
		});
		
		backgroundThread.start();
	}
	
	/**
	 * A listener class that communicates the socket's response events back to the SPOT device instance.
	 */
	class BTConnectionListener implements BluetoothConnectionListener {
		@Override
		public void socketDidEstablishConnection(BluetoothConnectionSocket socket) {
			//we need to notify all the listeners that their devices have connected
			for (SPOTDeviceListener device : _listeners) {
				_notifyListenerOfStateChange(device, CONNECTION_STATE_CONNECTED);
			}
		}

		@Override
		public void socketFailedToEstablishConnection(BluetoothConnectionSocket socket) {
			//a connection attempt failed, so close the connection
			closeBluetoothConnection();
			
			//having closed the connection, we notify the listeners that their devices have failed to connect
			for (SPOTDeviceListener device : _listeners) {
				_notifyListenerOfStateChange(device, CONNECTION_STATE_FAILED_TO_CONNECT);
			}
		}

		@Override
		public void socketConnectionClosed(BluetoothConnectionSocket socket) {
			//first close the device connection to make sure the best was done to make the connection close
			closeBluetoothConnection();
			
			//then notify the devices that we have disconnected
			for (SPOTDeviceListener device : _listeners) {
				_notifyListenerOfStateChange(device, CONNECTION_STATE_DISCONNECTED);
			}
		}
		
		/**
		 * A convenience implementation that executes the correct method on background threads to notify the listeners of state change.
		 * @param device The listener to be notified.
		 * @param connectionState The connection state that the listener device ought to be notified of.
		 */
		private void _notifyListenerOfStateChange(SPOTDeviceListener device, final int connectionState) {
			final SPOTDeviceListener listener = device;
			final SPOTDevice dev = SPOTDevice.this;
			Thread backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					listener.deviceConnectionStateChanged(dev, connectionState);
				}
			});
			
			backgroundThread.start();
		}

		@Override
		public void socketDidWriteToDevice(BluetoothConnectionSocket socket) {
		}
		
		@Override
		public void socketFailedToWriteToDevice(BluetoothConnectionSocket socket, byte[] message) {
			
		}

		/**
		 * Parser state lives in fields, so a message split across several read callbacks continues
		 * where the last one stopped. Bytes outside a message that aren't the leader are ignored.
		 */
		@Override
		public void socketDidReadFromDevice(BluetoothConnectionSocket socket, byte[] bytes, int length) {
			//we sweep through the bytes that we read
			for (int i = 0; i < length; i++) {
				//the current byte we're working on
				byte currentByte = bytes[i];
				
				if (_shouldStillBeReading) {
					//the byte after the length byte is the command operator
					if (_readingCommandByte) {
						//in the case of the token response, that token response is huge (41 bytes to be exact), so we need to do some extraordinary things to read that bad boy
						if (currentByte == 'R' && SPOTDevice.this.getClass() == Connect.class) {
							// The declared length is overridden only when the instance is exactly
							// Connect, not a subclass. A declared length above 41 keeps the larger
							// buffer, leaving zeros past the 41st byte.
							_lengthOfCurrentRead = 41;
							
							if (_currentRead.length < _lengthOfCurrentRead) {
								_increaseReadSize();
							}
						}
						
						//now reset our condition
						_readingCommandByte = false;
					} else if (_startedNewMessageOnLastByte) {
						//go ahead and make the integer length of this current read be equal to the unsigned value of this current byte as we know it's the length byte
						_lengthOfCurrentRead = 0xFF & (int)currentByte;
						//eliminate this flag by setting it to false
						_startedNewMessageOnLastByte = false;
						
						//a length too short to hold the leader, length and command bytes can't describe a message, so it is dropped
						if (_lengthOfCurrentRead < _currentRead.length) {
							// The length byte is skipped through continue, so it is never taken as
							// the leader of a new message.
							_shouldStillBeReading = false;
							_bytesRead = 0;
							continue;
						}
						
						//increase the current full byte array
						_increaseReadSize();
						
						// Reaching here means the length is at least 3, so the buffer now holds
						// the whole message and the next byte is the command.
						_readingCommandByte = true;
					}
					
					// The leader sits at index 0, so the length byte lands at index 1 and the
					// command byte at index 2.
					_currentRead[_bytesRead] = currentByte;
					//we increase the bytes read value by one to keep that guy good
					_bytesRead++;
					
					// For a 5-byte message this turns false as the fifth byte is stored, and the
					// block below handles the message in the same iteration.
					_shouldStillBeReading = (_bytesRead < _lengthOfCurrentRead);
				}
				
				if (!_shouldStillBeReading) {
					//if we're no longer reading, the current read is done
					if (_bytesRead != 0) {
						_didReadFullMessage();
						//the message was handled, so reset the bytes read
						_bytesRead = 0;
					}
					
					//a message leader byte starts a new message
					if (currentByte == MESSAGE_LEADER) {
						// This also tests the byte that just completed a message, so a final byte
						// equal to the leader opens a new message right away. A fresh 3-byte
						// buffer holds the leader, length and command until the length byte sizes
						// it.
						_currentRead = new byte[3];
						_currentRead[0] = currentByte;
						_bytesRead = 1;
						_startedNewMessageOnLastByte = true;
						_shouldStillBeReading = true;
					}
				}
			}
		}
		
	}
}
