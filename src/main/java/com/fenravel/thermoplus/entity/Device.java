/*
 * Holds one sensor device's identity, placement and readings as a mutable bean: its MAC, position
 * and session ids, the recorded highest and lowest temperatures with their times, the latest
 * temperature and humidity, battery, signal, type codes and preset temperature and humidity
 * bounds. Several constructors fill larger and larger subsets of these fields. A field a
 * constructor does not set keeps its Java default of 0 or null, except deviceType, which starts at
 * DEVICE_TYPE_TEMPERATURE. Apart from getLocation, which resolves the location name through the
 * application singleton on every call, the class is only getters and setters.
 */
package com.fenravel.thermoplus.entity;

import com.fenravel.thermoplus.MyApplication;

public class Device {
    /**
     * Boxed Long, so constructors that take no id leave it null, while the primitive ids below
     * default to 0.
     */
    private Long id;
    private String deviceMac;
    private long position;
    private long sessionID;
    private String imgName;
    private long startTime;
    private float highestTemp;
    private long highestTempTime;
    private float lowestTemp;
    private long lowestTempTime;
    /**
     * recentTemp and recentHumidity share the single recentTempTime timestamp; there is no
     * separate time field for the humidity reading.
     */
    private float recentTemp;
    private float recentHumidity;
    private long recentTempTime;
    private int battery;
    private int signal;
    private String name;
    private long locationID;
    /**
     * Type codes are stored as given; nothing in this class checks their range.
     */
    private int tempType, humidityType;
    /**
     * Two of these fields are spelled with a capital P, which the setters for them rely on.
     */
    private float presetHighest, PresetLowest, presetHighestHumidity,PresetLowestHumidity;
    /**
     * The initializer can name a constant declared below because static final compile-time
     * constants are inlined. Every constructor except the full one leaves this at 1.
     */
    private int deviceType = DEVICE_TYPE_TEMPERATURE; // 1:Temperature, 2:Humidity, 3:Both, default is temperature only
    public static final int DEVICE_TYPE_TEMPERATURE = 1;
    public static final int DEVICE_TYPE_HUMIDITY = 2;
    public static final int DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY = 3;
    /**
     * A fourth type code, beyond the three values listed in the comment on deviceType.
     */
    public static final int DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD = 7;
    public static final int HAVE_LOWEST = 1;
    public static final int HAVE_HIGHEST = 2;

    /**
     * An int, unlike the long time fields, and set only by the full constructor or setExpiredTime.
     */
    private int expiredTime;

    /**
     * Leaves every field at its Java default except deviceType, which the field initializer sets
     * to 1.
     */
    public Device(){
    }

    /**
     * Seeds highestTemp at -1000 and lowestTemp at 1000, so any reading above -1000 is greater
     * than the stored highest and any reading below 1000 is smaller than the stored lowest. For
     * example, a first reading of 22.5 beats both.
     */
    public Device(String deviceMac) {
        this.deviceMac = deviceMac;
        highestTemp = -1000;
        lowestTemp = 1000;
    }



    /**
     * Leaves highestTemp and lowestTemp at 0.0f, not at the -1000/1000 seeds of the MAC-only
     * constructor.
     */
    public Device(String deviceMac, long position, long sessionID) {
        this.deviceMac = deviceMac;
        this.position = position;
        this.sessionID = sessionID;
    }

    /**
     * Sets the core reading fields with an explicit id. Name, location, humidity, type codes other
     * than the default deviceType, presets, imgName and expiredTime keep their defaults.
     */
    public Device(Long id, String deviceMac, long position, long sessionID, long startTime, float highestTemp,
                  long highestTempTime, float lowestTemp, long lowestTempTime, float recentTemp, long recentTempTime, int battery, int signal) {
        this.id = id;
        this.deviceMac = deviceMac;
        this.position = position;
        this.sessionID = sessionID;
        this.startTime = startTime;
        this.highestTemp = highestTemp;
        this.highestTempTime = highestTempTime;
        this.lowestTemp = lowestTemp;
        this.lowestTempTime = lowestTempTime;
        this.recentTemp = recentTemp;
        this.recentTempTime = recentTempTime;
        this.battery = battery;
        this.signal = signal;
    }

    /**
     * Same as the constructor above but without an id, which therefore stays null.
     */
    public Device(String deviceMac, long position, long sessionID, long startTime, float highestTemp,
                  long highestTempTime, float lowestTemp, long lowestTempTime, float recentTemp, long recentTempTime, int battery, int signal) {
        this.deviceMac = deviceMac;
        this.position = position;
        this.sessionID = sessionID;
        this.startTime = startTime;
        this.highestTemp = highestTemp;
        this.highestTempTime = highestTempTime;
        this.lowestTemp = lowestTemp;
        this.lowestTempTime = lowestTempTime;
        this.recentTemp = recentTemp;
        this.recentTempTime = recentTempTime;
        this.battery = battery;
        this.signal = signal;
    }

    /**
     * Like the id-bearing reading constructor, with imgName added.
     */
    public Device(Long id, String deviceMac, long position, long sessionID, String imgName, long startTime, float highestTemp,
                  long highestTempTime, float lowestTemp, long lowestTempTime, float recentTemp, long recentTempTime, int battery, int signal) {
        this.id = id;
        this.deviceMac = deviceMac;
        this.position = position;
        this.sessionID = sessionID;
        this.imgName = imgName;
        this.startTime = startTime;
        this.highestTemp = highestTemp;
        this.highestTempTime = highestTempTime;
        this.lowestTemp = lowestTemp;
        this.lowestTempTime = lowestTempTime;
        this.recentTemp = recentTemp;
        this.recentTempTime = recentTempTime;
        this.battery = battery;
        this.signal = signal;
    }

    /**
     * Sets every field. The parameters are positional and many share a type: expiredTime sits
     * between startTime and highestTemp, recentHumidity between recentTemp and recentTempTime, and
     * humidityType between the two temperature presets and the two humidity presets. A swapped
     * float or int argument still compiles.
     */
    public Device(Long id, String deviceMac, String name, long locationID, int deviceType, long position, long sessionID, String imgName, long startTime, int expiredTime,
                  float highestTemp, long highestTempTime, float lowestTemp, long lowestTempTime, float recentTemp, float recentHumidity,long recentTempTime,
                  int battery, int signal, int tempType, float presetHighest, float presetLowest, int humidityType, float presetHighestHumidity,float presetLowestHumidity) {
        this.id = id;
        this.deviceMac = deviceMac;
        this.name = name;
        this.locationID = locationID;
        this.deviceType = deviceType;
        this.position = position;
        this.sessionID = sessionID;
        this.imgName = imgName;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
        this.highestTemp = highestTemp;
        this.highestTempTime = highestTempTime;
        this.lowestTemp = lowestTemp;
        this.lowestTempTime = lowestTempTime;
        this.recentTemp = recentTemp;
        this.recentHumidity = recentHumidity;
        this.recentTempTime = recentTempTime;
        this.battery = battery;
        this.signal = signal;
        this.tempType = tempType;
        this.presetHighest = presetHighest;
        this.PresetLowest = presetLowest;
        this.humidityType = humidityType;
        this.presetHighestHumidity = presetHighestHumidity;
        this.PresetLowestHumidity = presetLowestHumidity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getSessionID() {
        return sessionID;
    }

    public void setSessionID(long sessionID) {
        this.sessionID = sessionID;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float getHighestTemp() {
        return highestTemp;
    }

    public void setHighestTemp(float highestTemp) {
        this.highestTemp = highestTemp;
    }

    public long getHighestTempTime() {
        return highestTempTime;
    }

    public void setHighestTempTime(long highestTempTime) {
        this.highestTempTime = highestTempTime;
    }

    public float getLowestTemp() {
        return lowestTemp;
    }

    public void setLowestTemp(float lowestTemp) {
        this.lowestTemp = lowestTemp;
    }

    public long getLowestTempTime() {
        return lowestTempTime;
    }

    public void setLowestTempTime(long lowestTempTime) {
        this.lowestTempTime = lowestTempTime;
    }

    public float getRecentTemp() {
        return recentTemp;
    }

    public void setRecentTemp(float recentTemp) {
        this.recentTemp = recentTemp;
    }

    public float getRecentHumidity() {
        return recentHumidity;
    }

    public void setRecentHumidity(float recentHumidity) {
        this.recentHumidity = recentHumidity;
    }

    public long getRecentTempTime() {
        return recentTempTime;
    }

    public void setRecentTempTime(long recentTempTime) {
        this.recentTempTime = recentTempTime;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public float getPresetHighest() {
        return presetHighest;
    }

    public void setPresetHighest(float presetHighest) {
        this.presetHighest = presetHighest;
    }

    public float getPresetLowest() {
        return PresetLowest;
    }

    public void setPresetLowest(float presetLowest) {
        // No this is needed here: the field PresetLowest and the parameter presetLowest differ in
        // case, so the parameter does not shadow the field.
        PresetLowest = presetLowest;
    }

    public long getLocationID() {
        return locationID;
    }

    public String getLocation() {
        // Nothing is cached, so the result is whatever getLocationNameByID returns for the current
        // locationID at the time of the call. It needs MyApplication.getInstance() to be usable
        // wherever this is called.
        return MyApplication.getInstance().getLocationNameByID(locationID);
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getHumidityType() {
        return humidityType;
    }

    public void setHumidityType(int humidityType) {
        this.humidityType = humidityType;
    }

    public float getPresetHighestHumidity() {
        return presetHighestHumidity;
    }

    public void setPresetHighestHumidity(float presetHighestHumidity) {
        this.presetHighestHumidity = presetHighestHumidity;
    }

    public float getPresetLowestHumidity() {
        return PresetLowestHumidity;
    }

    public void setPresetLowestHumidity(float presetLowestHumidity) {
        // Same case difference as setPresetLowest: the field is PresetLowestHumidity, so the plain
        // assignment reaches it.
        PresetLowestHumidity = presetLowestHumidity;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }
}
