/*
 * A class with a private list of devices and a constructor that does nothing.
 */
package com.fenravel.thermoplus;

import com.fenravel.thermoplus.entity.Device;

import java.util.List;

public class DeviceManager {
    private List<Device> listDevice;

    public DeviceManager() {

    }
}
