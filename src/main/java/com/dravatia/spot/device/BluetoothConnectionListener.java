package com.dravatia.spot.device;

/**
 * BluetoothConnectionSocket calls these from its connect, read and write threads, never the UI
 * thread. Implementations must hand UI work over themselves.
 */
interface BluetoothConnectionListener {
    /**
     * Called to notify the listener that a connection was established.
     * @param socket The socket that established a connection
     */
    void socketDidEstablishConnection(BluetoothConnectionSocket socket);

    /**
     * Called to notify the listener that a connection failed to be established
     * @param socket
     */
    void socketFailedToEstablishConnection(BluetoothConnectionSocket socket);

    /**
     * Called to notify the listener that a socket closed its connection
     * @param socket The socket that closed the connection
     */
    void socketConnectionClosed(BluetoothConnectionSocket socket);

    /**
     * Called to notify a listener that the socket did read data from the device
     * @param socket
     * @param data An array bytes representing the data that was read
     * @param numBytesRead The exact number of bytes read.
     */
    void socketDidReadFromDevice(BluetoothConnectionSocket socket, byte[] data, int numBytesRead);

    /**
     * Called to notify a listener that the socket did write data to the device
     * @param socket
     */
    void socketDidWriteToDevice(BluetoothConnectionSocket socket);

    /**
     * Called to notify a listener that the socket failed to write data to the device
     * @param socket
     * @param data Array of bytes that were attempted to be sent
     */
    void socketFailedToWriteToDevice(BluetoothConnectionSocket socket, byte[] data);
}
