/*
 * Stand-in for a ThermoBeacon Bluetooth LE thermometer, a device these machines lack. It advertises
 * its readings to the app's scan callbacks and answers the app's GATT requests (through
 * ThermometerGattShadow), computing every answer from its own state and from the bytes written.
 * Used by the tests and by the start example (StartApp); it is not part of the app.
 */
package com.fenravel.thermoplus.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fenravel.thermoplus.utils.Const;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInThermometer implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private static final Map<String, StandInThermometer> BY_MAC = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final int type;
    private float temperature = 25f;
    private float humidity = 50f;
    private int battery = 3000;
    private int rssi = -60;
    private long startedAt;
    private boolean inRange = true;
    private boolean buttonHeld;
    long servicesTime;
    private float highest;
    private float lowest;
    private long highestRuntime;
    private long lowestRuntime;
    /** One {temperature, humidity} a 10 minutes since the start. */
    private final List<float[]> records = new ArrayList<>();
    private final Float[] presets = new Float[4];
    private int pings;
    private final List<byte[]> received = new ArrayList<>();
    final List<ThermometerGattShadow> connections = new ArrayList<>();

    /**
     * @param type 1 temperature, 3 temperature and humidity, 7 the same with a display
     */
    public StandInThermometer(String mac, int type) {
        this.type = type;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(Const.DEVICE_NAME);
        shadowDevice.setGattConnectionInterceptor(this);
        BY_MAC.put(mac.toUpperCase(), this);
        restart();
    }

    static StandInThermometer at(String mac) {
        return BY_MAC.get(mac.toUpperCase());
    }

    public String getMac() {
        return device.getAddress();
    }

    /** Seconds since the thermometer started logging. */
    public long getRuntime() {
        return (System.currentTimeMillis() - startedAt) / 1000;
    }

    public void setRuntime(long seconds) {
        startedAt = System.currentTimeMillis() - seconds * 1000;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        if (temperature > highest) {
            highest = temperature;
            highestRuntime = getRuntime();
        }
        if (temperature < lowest) {
            lowest = temperature;
            lowestRuntime = getRuntime();
        }
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setBattery(int millivolts) {
        battery = millivolts;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** How long it takes to list its services when a connection asks (no time by default). */
    public void setServicesTime(long millis) {
        servicesTime = millis;
    }

    /** Appends one logged record, the next 10-minute step of the log. */
    public void log(float temperature, float humidity) {
        records.add(new float[]{temperature, humidity});
    }

    public int getLoggedCount() {
        return records.size();
    }

    /** Out of range it neither advertises nor connects, and drops the connections it has. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            for (ThermometerGattShadow connection : new ArrayList<>(connections)) {
                connection.connectionChanged(8, BluetoothGatt.STATE_DISCONNECTED);
            }
        }
    }

    /** Pressing the button restarts the log; while it is held the packets carry the confirm flag. */
    public void pressButton() {
        buttonHeld = true;
        restart();
    }

    public void releaseButton() {
        buttonHeld = false;
    }

    private void restart() {
        setRuntime(0);
        records.clear();
        highest = lowest = temperature;
        highestRuntime = lowestRuntime = 0;
    }

    public Float[] getPresets() {
        return presets.clone();
    }

    public int getPings() {
        return pings;
    }

    /** Every value written to FFF5, oldest first. */
    public List<byte[]> getReceived() {
        return received;
    }

    /**
     * Sends its two advertisements (readings, then highest and lowest) to every scan callback
     * registered on the default adapter.
     */
    public void advertise() {
        main.post(delivery());
    }

    /**
     * The same, delivered on a thread of their own, as Android 4.3 to 4.4W (the app's minimum SDK
     * is 18) delivers scan results, rather than on the main looper; returns once they are.
     */
    public void advertiseOffMainThread() throws InterruptedException {
        Thread binder = new Thread(delivery());
        binder.start();
        binder.join();
    }

    private Runnable delivery() {
        if (!inRange) {
            return () -> { };
        }
        final byte[] readings = advertisement(readings());
        final byte[] extremes = advertisement(extremes());
        final int rssi = this.rssi;
        return () -> {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, readings);
                callback.onLeScan(device, rssi, extremes);
            }
        };
    }

    private boolean hasHumidity() {
        return (type & 2) == 2;
    }

    /** The manufacturer structure: length, 0xff, type, two zero bytes, flag, MAC, then data. */
    private byte[] header(int length) {
        byte[] data = new byte[length + 1];
        data[0] = (byte) length;
        data[1] = (byte) 0xff;
        data[2] = (byte) (type == 1 ? 0x01 : type == 3 ? 0x10 : 0x11);
        data[5] = (byte) (buttonHeld ? 0x80 : 0x00);
        String[] octets = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) {
            data[6 + i] = (byte) Integer.parseInt(octets[i], 16);
        }
        return data;
    }

    private byte[] readings() {
        byte[] data = header(hasHumidity() ? 0x15 : 0x13);
        put(data, 12, battery, 2);
        put(data, 14, Math.round(temperature * 16), 2);
        if (hasHumidity()) {
            put(data, 16, Math.round(humidity * 16), 2);
        }
        put(data, hasHumidity() ? 18 : 16, getRuntime(), 4);
        return data;
    }

    private byte[] extremes() {
        byte[] data = header(0x17);
        put(data, 12, Math.round(highest * 16), 2);
        put(data, 14, highestRuntime, 4);
        put(data, 18, Math.round(lowest * 16), 2);
        put(data, 20, lowestRuntime, 4);
        return data;
    }

    /** The flags structure, then the manufacturer structure. */
    private static byte[] advertisement(byte[] manufacturer) {
        byte[] record = new byte[3 + manufacturer.length];
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        System.arraycopy(manufacturer, 0, record, 3, manufacturer.length);
        return record;
    }

    private static void put(byte[] data, int start, long value, int length) {
        for (int i = 0; i < length; i++) {
            data[start + i] = (byte) (value >> (8 * i));
        }
    }

    private static int littleEndian(byte[] data, int start, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | data[start + i] & 0xff;
        }
        return value;
    }

    // GATT

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ThermometerGattShadow connection = Shadow.extract(gatt);
        if (inRange) {
            connections.add(connection);
            connection.connectionChanged(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        } else {
            connection.connectionChanged(133, BluetoothGatt.STATE_DISCONNECTED);
        }
    }

    /** The FFF service: FFF3 notifies (with its configuration descriptor), FFF5 takes writes. */
    BluetoothGattService newService() {
        BluetoothGattService service = new BluetoothGattService(Const.FFF_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic fff3 = new BluetoothGattCharacteristic(Const.FFF_3,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fff3.addDescriptor(new BluetoothGattDescriptor(Const.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(fff3);
        service.addCharacteristic(new BluetoothGattCharacteristic(Const.FFF_5,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /**
     * Acts on a value written to FFF5, by its first byte; returns the notification it sends on FFF3,
     * or null.
     */
    byte[] receive(byte[] value) {
        received.add(value.clone());
        if (value.length == 0) {
            return null;
        }
        switch (value[0]) {
            case 0x01:
                byte[] total = new byte[5];
                total[0] = 0x01;
                put(total, 1, records.size(), 4);
                return total;
            case 0x07:
                int start = littleEndian(value, 1, 4);
                int count = Math.max(0, Math.min(value[5] & 0xff, records.size() - start));
                int perRecord = hasHumidity() ? 2 : 1;
                byte[] batch = new byte[6 + count * 2 * perRecord];
                batch[0] = 0x07;
                put(batch, 1, start, 4);
                batch[5] = (byte) count;
                for (int i = 0; i < count; i++) {
                    float[] record = records.get(start + i);
                    put(batch, 6 + i * 2, Math.round(record[0] * 16), 2);
                    if (hasHumidity()) {
                        put(batch, 6 + count * 2 + i * 2, Math.round(record[1] * 16), 2);
                    }
                }
                return batch;
            case 0x04:
                pings++;
                return null;
            case 0x05:
                for (int i = 0; i < 4; i++) {
                    int raw = littleEndian(value, 1 + i * 2, 2);
                    presets[i] = raw == 0xffff ? null : (short) raw / 16f;
                }
                return null;
            default:
                return null;
        }
    }
}
