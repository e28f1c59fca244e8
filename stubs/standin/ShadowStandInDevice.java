// Shadow of the host's BluetoothDevice: gives it RFCOMM sockets and hands those to DeviceStandIn.ADDRESS to the stand-in device.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BluetoothDevice.class)
public class ShadowStandInDevice extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice device;

    /** The hidden channel form; the channel is not used. */
    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
        return createRfcommSocketToServiceRecord(null);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }

    /** A new socket per call to the stand-in, whose other end it serves; other devices keep the host's socket. */
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        DeviceStandIn standIn = DeviceStandIn.current();
        if (standIn == null || !DeviceStandIn.ADDRESS.equals(device.getAddress())) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, device));
        standIn.serve(socket);
        return socket;
    }
}
