/*
 * Stand-in plumbing: a Robolectric shadow of BluetoothGatt that carries the app's GATT calls to the
 * StandInThermometer of the device's MAC and delivers the thermometer's answers on the main looper,
 * as the Bluetooth stack would, never inside the app's own call. Registered in
 * robolectric.properties; it is not part of the app.
 */
package com.fenravel.thermoplus.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fenravel.thermoplus.utils.Const;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Tracks one connection. connectionChanged sets the connected flag and leaves the thermometer's
 * list on any other state, and discovery stores the service only when its delayed callback runs. A
 * write's callback is posted before any FFF3 notification it causes.
 */
@Implements(BluetoothGatt.class)
public class ThermometerGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGattService service;
    private boolean connected;
    private boolean closed;

    private StandInThermometer thermometer() {
        return StandInThermometer.at(gatt.getDevice().getAddress());
    }

    /** Runs a callback later on the main looper, unless the app has closed this gatt by then. */
    private void post(final Runnable callback) {
        post(callback, 0);
    }

    private void post(final Runnable callback, long delay) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    callback.run();
                }
            }
        }, delay);
    }

    private BluetoothGattCallback callback() {
        return getGattCallback();
    }

    void connectionChanged(final int status, final int state) {
        connected = state == BluetoothGatt.STATE_CONNECTED;
        if (!connected) {
            thermometer().connections.remove(this);
        }
        post(() -> callback().onConnectionStateChange(gatt, status, state));
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!connected) {
            return false;
        }
        final BluetoothGattService found = thermometer().newService();
        post(() -> {
            service = found;
            callback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        }, thermometer().servicesTime);
        return true;
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        return service != null && service.getUuid().equals(uuid) ? service : null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return connected && service != null;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(final BluetoothGattDescriptor descriptor) {
        if (!connected) {
            return false;
        }
        post(() -> callback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Unlike the real BluetoothGatt, this checks neither for a pending request nor for the
        // write property, so overlapping writes are all accepted.
        if (!connected || characteristic.getValue() == null) {
            return false;
        }
        final byte[] value = characteristic.getValue().clone();
        post(() -> {
            characteristic.setValue(value);
            callback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        });
        final byte[] answer = thermometer().receive(value);
        if (answer != null) {
            final BluetoothGattCharacteristic fff3 = service.getCharacteristic(Const.FFF_3);
            post(() -> {
                fff3.setValue(answer);
                callback().onCharacteristicChanged(gatt, fff3);
            });
        }
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (connected) {
            connectionChanged(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        }
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        connected = false;
        StandInThermometer thermometer = thermometer();
        if (thermometer != null) {
            thermometer.connections.remove(this);
        }
    }
}
