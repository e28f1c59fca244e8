package com.dravatia.spot.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * A socket to a single Bluetooth device. Connecting, reading and writing are performed on
 * separate threads, and the listener is notified from those threads.
 */
final class BluetoothConnectionSocket {

    /**
     * Each read fills at most this many bytes. A longer message arrives over several read
     * callbacks, and several short ones can share one.
     */
    public static final int BLUETOOTH_SOCKET_READ_SIZE = 50;

    /**
     * The device to connect to.
     */
    private final BluetoothDevice _btDevice;

    /**
     * The listener notified of the socket's events.
     */
    private final BluetoothConnectionListener _listener;

    /**
     * This socket must maintain a handle to the input and output streams.
     */
    private InputStream _inputStream;
    private OutputStream _outputStream;

    /**
     * This socket must maintain its own reference to a BluetoothSocket
     */
    private BluetoothSocket _btSocket;

    /**
     * For non-blocking operations, threads are used to offload read and write operations
     * off of the UI thread.
     */
    private Thread _connectionThread;

    /**
     * The status of the Bluetooth connection is maintained by an internal state machine.
     */
    private Fsm _fsm = new Fsm();

    /**
     * Constructor for BluetoothConnectionSocket.
     * @param btDevice A BluetoothDevice
     * @param btUUID A UUID that identifies a unique Bluetooth Service
     * @param listener A BluetoothConnectionListener that will be notified of results from read and write operations.
     */
    public BluetoothConnectionSocket(BluetoothDevice btDevice, UUID btUUID, BluetoothConnectionListener listener) {
        // btUUID is not kept; the socket always uses RFCOMM channel 1.
        _listener = listener;
        _btDevice = btDevice;
    }

    /**
     * Uses reflection to set up a Bluetooth socket.
     */
    private void _initializeSocket() {
        // If reflection fails, _btSocket stays null. The connect call in _connectBTSocket then
        // throws, and that is reported as a failed connection.
        BluetoothSocket tmp = null;

        try {
            // Obtain an RFCOMM socket on channel 1 via reflection.
            Method m;
            // createRfcommSocket(int) is looked up by name. It opens a fixed channel instead of
            // looking up a service by UUID.
            m = _btDevice.getClass()
                    .getMethod("createRfcommSocket",
                            new Class[]{ int.class });
            tmp = (BluetoothSocket) m.invoke(_btDevice,
                    1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        _btSocket = tmp;
    }

    /**
     * Convenience.
     * @return true if this socket is connected, false otherwise.
     */
    public boolean isConnected() {
        return _fsm.connected;
    }

    /**
     * Convenience.
     * @return true if this socket is attempting a connection, false otherwise.
     */
    public boolean isConnecting() {
        return _fsm.attemptingConnection;
    }

    /**
     * Causes the socket to start a connection on a new thread and notifies the listener.
     * Will not perform when already attempting a connection.
     */
    public synchronized void connect() {
        // attemptingConnection is set here, before the new thread starts, so a second call is ignored.
        if (!isConnecting()) {
            _fsm.attemptingConnection = true;
            _connectionThread = new Thread() {
                public void run() {
                    _connectBTSocket();
                }
            };
            _connectionThread.start();
        }
    }

    /**
     * Close the connection immediately
     */
    public void closeConnection() {
        // This notifies nobody itself. A read blocked on the closed socket throws, and the read
        // thread then reports socketConnectionClosed.
        _closeBTSocket();
    }

    /**
     * Queue the data for a write operation and notify the listener once finished
     * @param buffer An array of bytes to write to the device
     */
    public void write(final byte[] buffer) {
        // Before streams open, writes are dropped with no callback. Each write runs on its own
        // thread, so successive writes may reach the device in any order.
        if (_outputStream != null) {
            Thread writeThread = new Thread() {
                public void run() {
                    boolean didWrite = false;
                    try {
                        _outputStream.write(buffer);
                        didWrite = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        didWrite = false;
                    }

                    if (didWrite) {
                        _notifyListenerSocketDidWriteToDevice();
                    } else {
                        _notifyListenerSocketFailedToWriteToDevice(buffer);
                    }
                }
            };
            writeThread.start();
        }
    }

    /**
     * Continuously read until the socket dies.
     */
    private void _runReadThread() {
        final BluetoothSocket socket = _btSocket;
        final InputStream inputStream = _inputStream;
        Thread thread = new Thread() {
            public void run() {
                // The loop ends when a close clears connected, the socket it was started for is
                // replaced, or the stream is null. After an IOException, this socket is closed or
                // already replaced, so the loop exits after notifying.
                while (_fsm.connected && _btSocket == socket && inputStream != null) {
                    try {
                        byte[] bytesOut = new byte[BLUETOOTH_SOCKET_READ_SIZE];
                        // Blocks until data arrives. size is the count read, or -1 at end of
                        // stream, and is passed on unchanged.
                        int size = inputStream.read(bytesOut);
                        _notifyListenerSocketDidReadFromDevice(bytesOut, size);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (_btSocket == socket) {
                            _closeBTSocket();
                        }
                        _notifyListenerSocketConnectionClosed();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Update the internal state machine and notify the listener.
     */
    private void _connectBTSocket() {
        // Written on this worker thread and read from other threads through isConnecting().
        _fsm.attemptingConnection = true;

        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            if (_btSocket == null) {
                // The socket is created lazily and again after every close, because _closeBTSocket
                // nulls the field.
                _initializeSocket();
            }

            _btSocket.connect();
            _fsm.connected = true;
        } catch (Exception e) {
            // Every failure, including a null socket, closes the socket and is reported through
            // the listener instead of being thrown.
            _closeBTSocket();
            e.printStackTrace();
            _fsm.connected = false;
        } finally {
            _fsm.attemptingConnection = false;
        }

        // Streams are opened before the listener hears of the connection, so a write from that
        // callback finds _outputStream assigned.
        if (_fsm.connected) {
            _openStreams();
            _notifyListenerSocketDidEstablishConnection();
        } else {
            _notifyListenerSocketFailedToEstablishConnection();
        }
    }

    /**
     * Update the internal state machine when streams are successfully opened and start waiting for incoming
     * data
     */
    private void _openStreams() {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = _btSocket.getInputStream();
            tmpOut = _btSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Either stream may stay null if the socket throws. A null input ends the read loop at
        // once; a null output makes write() do nothing.
        _inputStream = tmpIn;
        _outputStream = tmpOut;

        // Started only after both fields are assigned, because the loop stops as soon as it sees a
        // null input stream.
        _runReadThread();
    }

    /**
     * Update the internal state machine when things go amiss or the listener requests the socket close.
     */
    private void _closeBTSocket() {
        if (_btSocket != null) {
            try {     // Attempt to close the connect socket and exit
                // The field is cleared before close, so a later connect builds a fresh socket even
                // if close throws.
                BluetoothSocket tmp = _btSocket;
                _btSocket = null;
                tmp.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }
        // Cleared even when there was no socket, which stops the read loop.
        _fsm.connected = false;
    }

    /**
     * This is an object containing a model of the internal state of the socket.
     */
    private class Fsm {
        volatile boolean connected = false;
        volatile boolean attemptingConnection = false;
    }

    /**
     * The following methods notify the listener that one of the socket's actions did occur.
     */
    private void _notifyListenerSocketDidEstablishConnection() {
        // Every notifier skips the call when no listener was given.
        if (_listener != null) {
            _listener.socketDidEstablishConnection(this);
        }
    }
    private void _notifyListenerSocketFailedToEstablishConnection() {
        if (_listener != null) {
            _listener.socketFailedToEstablishConnection(this);
        }
    }
    private void _notifyListenerSocketConnectionClosed() {
        if (_listener != null) {
            _listener.socketConnectionClosed(this);
        }
    }
    private void _notifyListenerSocketDidWriteToDevice() {
        if (_listener != null) {
            _listener.socketDidWriteToDevice(this);
        }
    }
    private void _notifyListenerSocketFailedToWriteToDevice(byte[] data) {
        if (_listener != null) {
            _listener.socketFailedToWriteToDevice(this,
                    data);
        }
    }
    private void _notifyListenerSocketDidReadFromDevice(byte[] data,
                                                        int numBytesRead) {
        if (_listener != null) {
            _listener.socketDidReadFromDevice(this,
                    data,
                    numBytesRead);
        }
    }

    // Test reads
    private byte[] _testBackToBackMessages() {
        return new byte[]{-0x56,
                8,
                0x11,
                0x00,
                0x00,
                0x00,
                0x79,
                -0x25,
                -0x56,
                8,
                0x11,
                0x00,
                0x00,
                0x00,
                0x79,
                -0x25,
                -0x56,
                8,
                0x00,
                0x00
        };
    }

    private byte[] _textCrapBetweenMessages() {
        return new byte[]{-0x56,
                8,
                0x11,
                0x00,
                0x00,
                0x00,
                0x79,
                -0x25,
                0x04,
                0x14,
                0x43,
                0x64,
                0x65,
                0x32,
                0x79,
                -0x25,
                -0x56,
                8,
                0x11,
                0x00,
                0x00,
                0x00,
                0x79,
                -0x25,
                0x79,
                -0x25,
                0,
                0,
                0,
                0
        };
    }
}
