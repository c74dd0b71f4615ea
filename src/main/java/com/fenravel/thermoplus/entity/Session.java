/*
 * Describes one recorded session of a device: its start and end times, the highest and lowest
 * readings with their times, the temperature and humidity type codes and preset bounds, and the
 * device's name, location and image name. The device details are held as plain strings and
 * numbers, not as a reference to a Device, so a session keeps the values it was given even if the
 * device changes later. Two constructors fill different subsets of the fields, and every field
 * also has a getter and a setter.
 */
package com.fenravel.thermoplus.entity;

public class Session {
    private Long sessionID;
    private long startTime;
    private float highest;
    private long highestTime;
    private float lowest;
    private long lowestTime;
    private int tempType,humidityType;
    private String deviceName;
    private String deviceLocation;
    private float presetHighest;
    private float presetLowest;
    private float presetHighestHumidity;
    /**
     * Capital P, as in Device. setPresetLowestHumidity relies on the case difference from its
     * parameter.
     */
    private float PresetLowestHumidity;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Declared after its accessors, which Java allows. Neither constructor sets it, so it stays 0
     * until setEndTime is called.
     */
    private long endTime;
    private String imgName;
    private int deviceType;

    /**
     * Leaves sessionID null and leaves humidityType, the two humidity presets and endTime at 0.
     * Here imgName comes before deviceType, the reverse of the other constructor.
     */
    public Session(long startTime, float highest, long highestTime, float lowest, long lowestTime,
                   int tempType, String deviceName, String deviceLocation, float presetHighest, float presetLowest,
                   String imgName, int deviceType) {
        this.startTime = startTime;
        this.highest = highest;
        this.highestTime = highestTime;
        this.lowest = lowest;
        this.lowestTime = lowestTime;
        this.tempType = tempType;
        this.deviceName = deviceName;
        this.deviceLocation = deviceLocation;
        this.presetHighest = presetHighest;
        this.presetLowest = presetLowest;
        this.imgName = imgName;
        this.deviceType = deviceType;
    }

    public Session() {
    }

    /**
     * Sets every field except endTime. The parameter order differs from the constructor above:
     * deviceType follows presetLowest, the humidity fields come next, and imgName comes last.
     * Arguments must be reordered when switching between the two constructors.
     */
    public Session(Long sessionID, long startTime, float highest, long highestTime, float lowest, long lowestTime,
                   int tempType, String deviceName, String deviceLocation, float presetHighest, float presetLowest,
                   int deviceType,int humidityType, float presetHighestHumidity,float presetLowestHumidity,String imgName) {
        this.sessionID = sessionID;
        this.startTime = startTime;
        this.highest = highest;
        this.highestTime = highestTime;
        this.lowest = lowest;
        this.lowestTime = lowestTime;
        this.tempType = tempType;
        this.deviceName = deviceName;
        this.deviceLocation = deviceLocation;
        this.presetHighest = presetHighest;
        this.presetLowest = presetLowest;
        this.deviceType = deviceType;
        this.humidityType = humidityType;
        this.presetHighestHumidity = presetHighestHumidity;
        this.PresetLowestHumidity = presetLowestHumidity;
        this.imgName = imgName;
    }


    /**
     * Boxed Long, so it is null for sessions built with the no-arg constructor or the constructor
     * without an id.
     */
    public Long getSessionID() {
        return sessionID;
    }

    public void setSessionID(Long sessionID) {
        this.sessionID = sessionID;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float getHighest() {
        return highest;
    }

    public void setHighest(float highest) {
        this.highest = highest;
    }

    public float getLowest() {
        return lowest;
    }

    public void setLowest(float lowest) {
        this.lowest = lowest;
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
        return presetLowest;
    }

    public void setPresetLowest(float presetLowest) {
        this.presetLowest = presetLowest;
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
        // The field is PresetLowestHumidity, so this parameter does not shadow it and the
        // assignment needs no this.
        PresetLowestHumidity = presetLowestHumidity;
    }


    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public long getHighestTime() {
        return highestTime;
    }

    public void setHighestTime(long highestTime) {
        this.highestTime = highestTime;
    }

    public long getLowestTime() {
        return lowestTime;
    }

    public void setLowestTime(long lowestTime) {
        this.lowestTime = lowestTime;
    }

    public String getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(String deviceLocation) {
        this.deviceLocation = deviceLocation;
    }
}
