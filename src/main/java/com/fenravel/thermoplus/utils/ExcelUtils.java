package com.fenravel.thermoplus.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes history records as a CSV file that spreadsheet programs open.
 */
public class ExcelUtils {

    private static final String TAG = "ExcelUtils";

    /**
     * A line of titles, then one line a record: its time, its temperature in the chosen unit and,
     * when deviceType has bit 0x02, its humidity.
     */
    public static void exportExcel(int deviceType, String path, String[] titles, List<History> list, Context context) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(String.join(",", titles) + "\n");
            for (History history : list) {
                writer.write(DateFormat.format("yyyy-MM-dd HH:mm", history.getTime()) + "," + Utils.showTemp(history.getTemp()));
                if ((deviceType & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
                    writer.write("," + Utils.showHumidity(history.getHumidity()));
                }
                writer.write("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "exportExcel: " + path, e);
        }
    }
}
