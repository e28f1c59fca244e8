// Stand-in for the messenger device: answers the device protocol on Robolectric's Bluetooth sockets.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * One device with its own state. Every RFCOMM socket the app opens to {@link #ADDRESS} reaches it
 * (see {@link ShadowStandInDevice}); a thread per socket reads the requests and writes the replies.
 */
public class DeviceStandIn {
    public static final String ADDRESS = "02:00:00:00:00:01";
    public static final String NAME = "Connect_StandIn";
    public static final int FIRMWARE_MAJOR = 2;
    public static final int FIRMWARE_MINOR = 7;
    private int firmwareMajor = FIRMWARE_MAJOR;
    private int firmwareMinor = FIRMWARE_MINOR;

    private static volatile DeviceStandIn current;

    private final int esn;
    private int mode;
    private int sentInMode;
    private int packetsSent;
    private long lastSendMillis = -1;
    private int index;
    private int group;
    private int social;
    private String lastText;
    /** A message waits in the buffer: 2 until a status has shown its mode, then 1 until it goes out; 0 when none waits. */
    private int pending;
    /** On the phone's clock (SystemClock, the host's looper time): when the waiting message goes out (or a cancel mode, or a combined mode after its point, ends), and the next track position. */
    private long sendMillis;
    private long nextTrackMillis;
    private boolean batteryLow;
    private boolean gpsOn;
    private int gpsLevel;
    private double latitude;
    private double longitude;
    private int reconnectBehavior;
    private int reconnectPeriod = 20;
    private int reconnectDuration = 30;
    private static final long SEND_MILLIS = 5_000;
    private static final long TRACK_MILLIS = 600_000;

    private DeviceStandIn(int esn) {
        this.esn = esn;
    }

    /** Makes a device with this ESN the one that answers at {@link #ADDRESS}. */
    public static DeviceStandIn install(int esn) {
        current = new DeviceStandIn(esn);
        return current;
    }

    /** The installed device, or null. */
    public static DeviceStandIn current() {
        return current;
    }

    /** Lists the device among the default adapter's bonded devices, named {@link #NAME}. */
    public BluetoothDevice bond() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** The firmware version the device reports; FIRMWARE_MAJOR.FIRMWARE_MINOR until set. */
    public synchronized void setFirmware(int major, int minor) { firmwareMajor = major; firmwareMinor = minor; }
    public synchronized void setMode(int mode) { enter(mode); }
    public synchronized void setBatteryLow(boolean low) { batteryLow = low; }
    public synchronized void setGpsLevel(int level) { gpsLevel = level; }
    public synchronized void setPosition(double lat, double lon) { latitude = lat; longitude = lon; }

    /** Transmits once more in the running mode now, as the device does on its own later (a further burst, a track position). */
    public synchronized void sendNow() { transmit(); }

    public synchronized int mode() { return mode; }
    public synchronized int messagesSent() { return sentInMode; }
    /** Free text of the last accepted send, or null. */
    public synchronized String lastText() { return lastText; }

    /** Called by the shadow with each new socket to this device; the socket is served once connected. */
    void serve(BluetoothSocket socket) {
        Thread thread = new Thread(() -> run(socket), "device-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        InputStream requests = shadow.getOutputStreamSink();
        OutputStream replies = shadow.getInputStreamFeeder();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        try {
            for (int wait = 0; !socket.isConnected(); wait++) {
                if (wait == 500) return;
                Thread.sleep(10);
            }
            // Each write of the app ends its own thread, so the pipe is polled rather than read
            // blocking: a blocked read would fail as soon as that writer is gone.
            // a device installed in its place switches this one off: its links end
            while (socket.isConnected() && current == this) {
                int available = requests.available();
                if (available == 0) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] chunk = new byte[available];
                pending.write(chunk, 0, requests.read(chunk));
                byte[] buffer = pending.toByteArray();
                int start = 0;
                while (start < buffer.length) {
                    if (buffer[start] != (byte) 0xAA) { start++; continue; }
                    if (start + 1 >= buffer.length) break;
                    int length = buffer[start + 1] & 0xFF;
                    if (length < 3) { start++; continue; }
                    if (start + length > buffer.length) break;
                    byte[] reply = answer(Arrays.copyOfRange(buffer, start, start + length));
                    if (reply != null) {
                        replies.write(reply);
                        replies.flush();
                    }
                    start += length;
                }
                pending.reset();
                pending.write(buffer, start, buffer.length - start);
            }
            socket.close();
        } catch (IOException | InterruptedException e) {
            // The app's end is gone; the socket is done.
        }
    }

    /** The reply to one request frame, or null for a command the device does not know. */
    synchronized byte[] answer(byte[] f) {
        int command = f[2] & 0xFF;
        switch (command) {
            case 0x01:
                return frame(command, esn >>> 24, esn >>> 16, esn >>> 8, esn);
            case 0x05:
                return frame(command, firmwareMajor, firmwareMinor);
            case 0x10:
                if (f.length < 6) return frame(command, 17);
                reconnectBehavior = f[3] & 0xFF;
                reconnectPeriod = f[4] & 0xFF;
                reconnectDuration = f[5] & 0xFF;
                return frame(command, 0);
            case 0x11:
                return frame(command, reconnectBehavior, reconnectPeriod, reconnectDuration);
            case 0x25: {
                int lat = to24Bits(latitude, 180);
                int lon = to24Bits(longitude, 360);
                return frame(command, lat >> 16, lat >> 8, lat, lon >> 16, lon >> 8, lon, mode);
            }
            case 0x26:
            case 0x27: {
                int fixed = command == 0x26 ? 7 : 15;
                int textLength = f.length - fixed - 1;
                if (f.length < fixed || (textLength >= 0 && (f[fixed] != 0 || textLength > 45))) {
                    return frame(command, 88);
                }
                int type = f[3] & 0xFF;
                // a check-in or a reference point while tracking: the combined mode, tracking goes on
                enter(isTrack(mode) && (type == 1 || type == 11) ? (type == 1 ? 29 : 27) : type);
                index = f[4] & 0xFF;
                group = f[5] & 0xFF;
                social = f[6] & 0xFF;
                lastText = textLength > 0 ? new String(f, fixed + 1, textLength, StandardCharsets.ISO_8859_1) : null;
                hold();
                return frame(command, 0);
            }
            case 0x51:
                if (f.length < 4) return frame(command, 137);
                enter(f[3] & 0xFF);
                index = group = social = 0;
                // cancelling SOS or help sends its cancel message at once; ending a check-in, reference or track sends none
                if (mode == 5 || mode == 6) transmit();
                return frame(command, 0);
            case 0x52:
                return status();
            case 0x53:
                int wasOn = gpsOn ? 1 : 0;
                gpsOn = true;
                return frame(command, wasOn);
            case 0x54:
                return frame(command, 0, gpsLevel);
            case 0x55:
                int wasOff = gpsOn ? 0 : 1;
                gpsOn = false;
                return frame(command, wasOff);
            case 0x56:
                pending = 0;
                return frame(command, 0);
            default:
                return null;
        }
    }

    /**
     * The 41-byte status, in standby between sends while a mode runs. A send, and entering SOS or tracking, shows
     * first as the new mode with nothing more sent; its message goes out 5 s later on the phone's clock and is
     * counted by the next status after that (never by the status that first shows the mode). A cancel
     * mode shows while its cancel goes out, until 5 s have passed on the phone's clock (cancelling SOS or help with
     * its cancel message counted at once), then the device is back in mode 0.
     * A combined mode (27, 29) shows for 5 s more once its check-in or reference point has gone out, then
     * tracking goes on in mode 13. While tracking (13, 27, 29) a position is sent, and counted, once per track
     * interval (600 s).
     */
    private byte[] status() {
        long now = SystemClock.uptimeMillis();
        if (pending == 1 && now >= sendMillis) {
            pending = 0;
            transmit();
            sendMillis = now + SEND_MILLIS;
        } else if (pending == 0 && isTrack(mode) && now >= nextTrackMillis) {
            transmit();
        }
        int flags = (gpsOn ? 0x01 : 0) | (mode != 0 ? 0x02 : 0) | (gpsLevel > 0 ? 0x08 : 0) | 0x10 | 0x20 | (batteryLow ? 0x40 : 0);
        int sinceSend = lastSendMillis < 0 ? 0xFFFF
                : (int) Math.min(0xFFFE, (System.currentTimeMillis() - lastSendMillis) / 1000);
        int priority = mode == 3 || mode == 5 ? 2 : mode == 4 || mode == 6 ? 1 : 0;
        int sent = sentInMode > 0 ? 1 : 0;
        byte[] status = frame(0x52, 0, 0, firmwareMajor, firmwareMinor, flags, pending > 0 ? 1 : 0,
                sinceSend >> 8, sinceSend, 0, 0xFF, mode, priority, index, group, social,
                sent, 1, 1, 0, 0, 0, 0, sentInMode >> 8, sentInMode,
                gpsLevel, 0, 0, gpsLevel > 0 ? sent : 0, 0, 0, 0, 0, 0, 0,
                packetsSent >> 8, packetsSent, 0, 0);
        if (pending == 2) pending = 1;
        if (isCancel(mode) && now >= sendMillis) enter(0);
        else if ((mode == 27 || mode == 29) && pending == 0 && now >= sendMillis) {
            // a track position has no message, group or social setting of its own
            enter(13);
            index = group = social = 0;
        }
        return status;
    }

    private void enter(int newMode) {
        if (newMode != mode) {
            // entering SOS or tracking transmits as a send does; any other change drops what waits
            pending = 0;
            if (newMode == 3 || (isTrack(newMode) && !isTrack(mode))) hold();
            if (isCancel(newMode)) sendMillis = SystemClock.uptimeMillis() + SEND_MILLIS;
            mode = newMode;
            sentInMode = 0;
        }
    }

    private void transmit() {
        sentInMode++;
        packetsSent++;
        lastSendMillis = System.currentTimeMillis();
        nextTrackMillis = SystemClock.uptimeMillis() + TRACK_MILLIS;
    }

    /** Buffers a message: the next status shows its mode with nothing more sent, it goes out a few seconds later. */
    private void hold() {
        pending = 2;
        sendMillis = SystemClock.uptimeMillis() + SEND_MILLIS;
    }

    private static boolean isTrack(int mode) {
        return mode == 13 || mode == 27 || mode == 29;
    }

    private static boolean isCancel(int mode) {
        return mode == 5 || mode == 6 || mode == 16 || mode == 176 || mode == 208;
    }

    /** Degrees as the device's 24-bit count over a range of 180 (latitude) or 360 (longitude) degrees. */
    private static int to24Bits(double degrees, int range) {
        int count = (int) ((long) (float) (degrees * (1 << 24) / range) & 0xFFFFFF);
        return count == 0x800000 && degrees > 0 ? 0x7FFFFF : count;
    }

    private static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) command;
        for (int i = 0; i < payload.length; i++) frame[3 + i] = (byte) payload[i];
        return frame;
    }
}
