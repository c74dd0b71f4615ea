/*
 * Checks Utils helpers under Robolectric: advertisement byte parsing, temperature and preset text,
 * reading-time labels, chart-data thinning and saving without a bitmap. The app is launched before
 * each test, and the formatting tests set the unit on Screens.app() first, since the same readings
 * print in Fahrenheit or Celsius depending on that setting.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The helpers of Utils that pairing, the live list and the charts rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void start() throws Exception {
        Screens.launch();
    }

    @Test
    public void scanRecordsAreReadFromTheirManufacturerBlock() {
        // Flags 2,1,6 come first, then a manufacturer structure from index 3; its byte 3+5 is the
        // confirm flag 0x80, and bytes 9 and 10 hold a little-endian value.
        byte[] record = {2, 1, 6, 5, (byte) 0xff, 0x11, 0, 0, (byte) 0x80, (byte) 0xd0, (byte) 0xff};
        assertEquals(3, Utils.getCustomDataStartIndex(record));
        assertTrue(Utils.isConfirmPkg(record, 3));
        // 0xd0,0xff read little-endian is 0xffd0, which is -48 signed, so -3.0 after dividing by
        // 16.
        assertEquals(-48 / 16f, Utils.littleEndianDataParseHaveSign(record, 9, 2) / 16f, 0);
        assertEquals(0xffd0, Utils.littleEndianDataParse(record, 9, 2));
        // The structure after the flags has type 3, not 0xff.
        assertEquals(-1, Utils.getCustomDataStartIndex(new byte[]{2, 1, 6, 3, 3, 0x0f, 0x18}));
        assertFalse(Utils.isConfirmPkg(new byte[]{2, 1, 6, 5, (byte) 0xff, 0x11, 0, 0, 0}, 3));
    }

    @Test
    public void temperaturesShowInTheChosenUnit() {
        Screens.app().setUnitCelsius(false);
        // 25 °C reads as 77 °F.
        assertEquals("77", Utils.getIntegerPart(25f));
        assertEquals(".00", Utils.getDecimalPart(25f));
        assertEquals("77.00°", Utils.showTempWithUnit(25f));
        assertEquals("68°", Utils.showTempIntegerStr(20f));
        Screens.app().setUnitCelsius(true);
        // -3.7 is cut toward zero, while 23.997 rounds to 24.00 and carries into the integer part.
        assertEquals("-3", Utils.getIntegerPart(-3.7f));
        assertEquals(".05", Utils.getDecimalPart(21.05f));
        assertEquals("24", Utils.getIntegerPart(23.997f));
        assertEquals(".00", Utils.getDecimalPart(23.997f));
    }

    @Test
    public void presetTextNamesTheLimitsThatAreSet() {
        Context context = RuntimeEnvironment.getApplication();
        Screens.app().setUnitCelsius(true);
        // Each flag comes before its high and low. Bit 1 shows the low limit and bit 2 the high,
        // an unset side reads ∞ or 0%/100%, and both flags at 0 give empty text.
        assertEquals("", Utils.getDevicePresetValueStr(context, 0, 27, 20, 0, 60, 30));
        assertEquals("Desired: Temp 20°~27° · Humidity 0%~60%", Utils.getDevicePresetValueStr(context, 3, 27, 20, 2, 60, 30));
        assertEquals("Desired: Temp 20°~∞", Utils.getDevicePresetValueStr(context, 1, 27, 20, 0, 60, 30));
        assertEquals("Desired: Humidity 30%~100%", Utils.getDevicePresetValueStr(context, 0, 27, 20, 1, 60, 30));
    }

    @Test
    public void readingTimesShowTheTimeTodayAndTheDateBefore() {
        long now = System.currentTimeMillis();
        long dayBefore = now - 24 * 3600 * 1000L;
        assertEquals(DateFormat.format("HH:mm", now).toString(), Utils.time2HistoryTime(now).toString());
        assertEquals(Utils.getMonth(dayBefore) + DateFormat.format(".dd", dayBefore).toString(), Utils.time2HistoryTime(dayBefore).toString());
    }

    @Test
    public void chartDataIsThinnedAndKeepsTheExtremesInTimeOrder() {
        List<History> histories = new ArrayList<>();
        for (int n = 0; n < 250; n++) {
            histories.add(new History(1, 20, n * 600_000L));
        }
        // Neither extreme is on the 10-minute grid, so each can appear only as an inserted point.
        long lowestTime = 1_000_000L;
        long highestTime = 2_000_000L;

        List<History> shown = Utils.getShowData(1, histories, lowestTime, 10f, highestTime, 30f);

        // 250 samples thin to 100, plus the two extremes in time order; with a first argument of 2
        // the result has 100.
        assertEquals(102, shown.size());
        assertEquals(lowestTime, shown.get(1).getTime());
        assertEquals(10f, shown.get(1).getTemp(), 0);
        assertEquals(highestTime, shown.get(3).getTime());
        assertEquals(100, Utils.getShowData(2, histories, lowestTime, 10f, highestTime, 30f).size());
        assertTrue(Utils.getShowData(1, new ArrayList<History>(), 0, 0, 0, 0).isEmpty());
    }

    @Test
    public void noPictureIsSavedWithoutABitmap() {
        assertNull(Utils.saveBitmap(null, Uri.parse("file:///tmp/none.jpg")));
    }
}
