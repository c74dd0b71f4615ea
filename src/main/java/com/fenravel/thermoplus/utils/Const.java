/*
 * Holds the app's shared constants: the device and database names, request codes, Bluetooth UUIDs,
 * timing and preset defaults, and string keys for extras, settings and one-time flags. The int,
 * long, float and String fields are compile-time constants that javac copies into every class
 * reading them, so a changed value takes effect only in classes that are recompiled. The UUID
 * fields are built once, when the class loads.
 */
package com.fenravel.thermoplus.utils;

import java.util.UUID;

public class Const {

    public static final String DEVICE_NAME = "ThermoBeacon";
    public static final String DB_NAME = "thermo_plus.db";

    /**
     * The twelve request codes are all distinct (931-933 and 631-639), so a result handler that
     * switches on them can tell every request apart. A new code must not reuse one of these
     * values.
     */
    public static final int REQUEST_CODE_BLE_PERMISSION = 931;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 932;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 933;
    public static final int REQUEST_CODE_CAMERA = 631;
    public static final int REQUEST_CODE_GALLERY = 632;
    public static final int REQUEST_CODE_SYSTEM = 633;
    public static final int REQUEST_CODE_CROP = 634;
    public static final int REQUEST_CODE_DEVICE_SETTING = 635;
    public static final int REQUEST_CODE_SETTING = 636;
    public static final int REQUEST_CODE_HISTORY_REMARK = 637;
    public static final int REQUEST_CODE_HISTORY_REMARK_IMG = 638;
    public static final int REQUEST_CODE_LOCATION = 639;

    /**
     * Each UUID places a 16-bit short code into the Bluetooth base UUID
     * (xxxx-0000-1000-8000-00805f9b34fb). For example, CLIENT_CHARACTERISTIC_CONFIG carries the
     * code 0x2902.
     */
    public static final UUID FFF_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID FFF_3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID FFF_5 = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 每600000ms进行一次新的数据记录
    public static final long LOGGER_INTERVAL = 10 * 60 * 1000;

    public static final int UPDATE_INTERVAL = 5000;
    public static final float DEFAULT_PRESET_HIGHEST = 27f;
    public static final float DEFAULT_PRESET_LOWEST = 20f;
    public static final float DEFAULT_TEMP_TYPE = 0f;

    public static final String EXTRA_NAME_DATA_TYPE = "extra_name_data_type";
    public static final String EXTRA_NAME_SESSION_ID = "extra_name_session_id";
    public static final String EXTRA_NAME_START_TIME = "extra_name_start_time";
    public static final String EXTRA_NAME_PICTURE_ID = "extra_name_picture_id";
    public static final String EXTRA_NAME_DEVICE_MAC = "extra_name_device_mac";
    public static final String EXTRA_NAME_DEVICE_TYPE = "extra_name_device_type";
    public static final String EXTRA_NAME_REMARK_IMG_PATH = "extra_name_remark_img_path";
    public static final String EXTRA_NAME_REMARK_IMAGE_POSITION = "extra_name_remark_image_position";
    public static final String EXTRA_NAME_IS_FROM_STORY = "extra_name_is_from_story";
    public static final String EXTRA_NAME_HISTORY_ID = "extra_name_history_id";
    public static final String EXTRA_NAME_HISTORY_POSITION = "extra_name_history_position";
    /**
     * This key and the next use the prefix "extra_is_" rather than "extra_name_", so code that
     * writes or reads the literal string instead of the constant must use that prefix.
     */
    public static final String EXTRA_NAME_DEVICE_POSITION = "extra_is_device_position";
    public static final String EXTRA_NAME_IS_DEVICE_DELETED = "extra_is_device_deleted";
    public static final String EXTRA_NAME_IS_UNIT_CHANGED = "extra_name_is_unit_changed";
    public static final String EXTRA_NAME_LOCATION_ID = "extra_name_location_id";

    public static final String SETTING_NAME_ISUNITCELSIUS = "isUnitCelsius";
    public static final String SETTING_NAME_ALERTRINGTONE = "alertRingtone";
    public static final String SETTING_NAME_ALERTVIBRATION = "alertVibration";

    public static final String DEVICE_IMAGE_NAME_DEFAULT = "device_default.png";

    public static final String NEED_SHOW_LOCATION_ALERT = "need_show_location_alert";

    public static final String IS_FIRST_SHOW_HISTORY = "is_first_show_history";

}
