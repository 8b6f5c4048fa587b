/*
 * Stand-in for a device: the 816A Bluetooth LE anemometer, on Robolectric's Bluetooth shadows.
 * An LE scan finds it (NAME, ADDRESS) while it is in range; connectGatt to it connects; it offers
 * four services in a fixed order, the fourth holding the command characteristic (ff01) first and
 * the data characteristic (ff02, with its 0x2902 descriptor) second; and it answers the app's
 * commands (the table in ../shared/PROJECT.md) on ff02, once notifications are on, after the
 * write has returned. Its readings are the temperature (℃) and wind speed (m/s) its caller sets;
 * while recording it keeps one record of them every interval, as the clock of the main looper runs.
 * Both shadows are registered for every run in src/test/resources/robolectric.properties.
 */
package meter816a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Meter816A {
    public static final String NAME = "816A";
    public static final String ADDRESS = "20:17:08:16:0A:01";
    static final UUID COMMAND = uuid("ff01"), DATA = uuid("ff02"), CCCD = uuid("2902");

    public static boolean inRange;
    public static double temperature, windSpeed;
    /** what the meter has been set to */
    public static int interval, windUnit, temUnit;
    public static double highAlarm, lowAlarm;
    public static boolean recording;
    /** its memory: {temperature, wind speed} */
    public static final List<double[]> records = new ArrayList<>();

    static {
        reset();
    }

    static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    private static final Runnable SAMPLE = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                records.add(new double[]{temperature, windSpeed});
                post(this, interval * 1000L);
            }
        }
    };

    static byte[] reading(double tem, double wind) {
        short t = (short) Math.round(tem * 10), w = (short) Math.round(wind * 10);
        return new byte[]{(byte) (t >> 8), (byte) t, (byte) (w >> 8), (byte) w};
    }

    /** the packets the meter sends back for one command */
    static List<byte[]> answer(byte[] c) {
        List<byte[]> out = new ArrayList<>();
        if (c.length < 3 || c[0] != 0x57 || c[1] != 0x48) {
            return out;
        }
        byte[] ack = {(byte) 0xFF, 0x57, 0x4C, c[2]};
        switch (c[2] & 0xFF) {
            case 0x01:
                out.add(reading(temperature, windSpeed));
                break;
            case 0x81:
                interval = c[4] & 0xFF;
                out.add(ack);
                break;
            case 0x82:
                windUnit = c[4];
                temUnit = c[5];
                out.add(new byte[]{(byte) 0xFF, 0x57, 0x4C, (byte) 0x82, 0x02, c[4], c[5]});
                break;
            case 0x83:
            case 0x84:
                double alarm = (short) (((c[4] & 0xFF) << 8) | (c[5] & 0xFF)) / 10.0;
                if (c[2] == (byte) 0x83) {
                    highAlarm = alarm;
                } else {
                    lowAlarm = alarm;
                }
                out.add(ack);
                break;
            case 0x04:
                if (!recording) {
                    recording = true;
                    post(SAMPLE, interval * 1000L);
                }
                break;
            case 0x05:
                recording = false;
                break;
            case 0x07:
                out.add(new byte[]{(byte) 0xFF, 0x57, 0x4C, 0x07, 0x02, (byte) (records.size() >> 8), (byte) records.size()});
                break;
            case 0x03:
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (double[] r : records) {
                    all.write(reading(r[0], r[1]), 0, 4);
                }
                byte[] bytes = all.toByteArray();
                for (int i = 0; i < bytes.length; i += 20) {
                    out.add(Arrays.copyOfRange(bytes, i, Math.min(i + 20, bytes.length)));
                }
                out.add(ack);
                break;
            case 0x06:
                records.clear();
                out.add(ack);
                break;
            default:
                break;
        }
        return out;
    }

    /** back to a meter as it comes: in range, still, settings at their defaults, memory empty */
    public static void reset() {
        inRange = true;
        temperature = 0;
        windSpeed = 0;
        interval = 10;
        windUnit = 0;
        temUnit = 0;
        highAlarm = 30;
        lowAlarm = 0;
        recording = false;
        records.clear();
    }

    /** The phone's adapter: a scan finds the meter, and its device connects to it. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {

        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(serviceUuids, callback);
            post(() -> {
                if (inRange && getLeScanCallbacks().contains(callback)) {
                    callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), -60, new byte[0]);
                }
            }, 0);
            return started;
        }

        @Implementation
        protected synchronized BluetoothDevice getRemoteDevice(String address) {
            BluetoothDevice device = super.getRemoteDevice(address);
            if (ADDRESS.equals(address)) {
                ShadowBluetoothDevice shadow = Shadow.extract(device);
                shadow.setName(NAME);
                shadow.setGattConnectionInterceptor(gatt -> post(() -> {
                    if (inRange) {
                        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyConnection(ADDRESS);
                    }
                }, 0));
            }
            return device;
        }
    }

    /** The connection to the meter: its services, and its answers to what the app writes. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt gatt;
        private final List<BluetoothGattService> services = new ArrayList<>();
        private BluetoothGattCharacteristic data;

        @Implementation
        protected boolean discoverServices() {
            if (services.isEmpty()) {
                for (String id : new String[]{"1800", "1801", "180a"}) {
                    services.add(new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                }
                BluetoothGattService meter = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                meter.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
                data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                meter.addCharacteristic(data);
                services.add(meter);
            }
            getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            return true;
        }

        @Implementation
        protected List<BluetoothGattService> getServices() {
            return new ArrayList<>(services);
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeCharacteristic(characteristic);
            if (written && COMMAND.equals(characteristic.getUuid())) {
                final byte[] command = characteristic.getValue().clone();
                post(() -> {
                    for (byte[] packet : answer(command)) {
                        if (isConnected() && Arrays.equals(data.getDescriptor(CCCD).getValue(),
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            data.setValue(packet);
                            getGattCallback().onCharacteristicChanged(gatt, data);
                        }
                    }
                }, 0);
            }
            return written;
        }
    }
}
