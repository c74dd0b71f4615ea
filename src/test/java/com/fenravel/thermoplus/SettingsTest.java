package com.fenravel.thermoplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.thermometer.ThermometerSettingActivity;
import com.fenravel.thermoplus.thermometer.location.LocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Relaunched before every test; settingsScreen pauses it, so a test that opens a second
     * settings screen must resume it first.
     */
    private ActivityController<CurrentActivity> main;

    @Before
    public void start() throws Exception {
        main = Screens.launchMain();
        // Celsius is set after the launch, and the picker indices and degree labels in these tests
        // are worked out in degrees Celsius.
        Screens.app().setUnitCelsius(true);
    }

    /** Pairs a thermometer, lets it advertise, and opens its settings from its row. */
    private ActivityController<ThermometerSettingActivity> settingsScreen(StandInThermometer thermometer) throws Exception {
        Screens.pair(main, thermometer);
        thermometer.advertise();
        Screens.idle();
        // The tap goes to the first row's preset area, which is what starts the settings screen
        // for that thermometer.
        Screens.click(Screens.row(main.get(), 0).findViewById(R.id.flPresetInfo));
        // Main is paused, as it would be when covered, before Screens.next hands over the
        // controller of the activity it started.
        main.pause();
        return Screens.next(main.get(), ThermometerSettingActivity.class);
    }

    private ThermometerSettingActivity settings(StandInThermometer thermometer) throws Exception {
        // Gives only the activity, for tests that never need to pause or destroy the screen
        // themselves.
        return settingsScreen(thermometer).get();
    }

    private static void rowOf(ThermometerSettingActivity settings, int id) {
        // Taps the parent of the given view, the row holding it, not the view itself.
        Screens.click((View) settings.findViewById(id).getParent());
    }

    /** Picks a value in the popup's number picker and confirms it. */
    private static void choose(int index) throws Exception {
        View popup = Screens.popup();
        // The index is the picker's position, not the value it shows: the temperature picker
        // starts at -41, so index 71 gives 30 degrees and 59 gives 18.
        Screens.pick((NumberPicker) popup.findViewById(R.id.np), index);
        Screens.click(popup.findViewById(R.id.vOk));
    }

    private static String deviceColumn(String column, String mac) throws Exception {
        // The column name is spliced into the query and only the MAC is bound; the value comes
        // back as text, so callers compare strings such as "0" or parse floats.
        return Screens.sql("SELECT " + column + " FROM DEVICE WHERE DEVICE_MAC = ?", mac);
    }

    private static String sessionColumn(String column, long sessionID) throws Exception {
        // The session id is bound as a string, the same way as the MAC in deviceColumn.
        return Screens.sql("SELECT " + column + " FROM SESSION WHERE _id = ?", String.valueOf(sessionID));
    }

    @Test
    public void renameKeepsTheNameOnDeviceAndSession() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        ThermometerSettingActivity settings = settings(thermometer);

        // Tapping the name row opens a popup with a text field; the new name counts only after OK
        // is tapped.
        rowOf(settings, R.id.tvDeviceName);
        ((EditText) Screens.popup().findViewById(R.id.etInput)).setText("Fridge");
        Screens.click(Screens.popup().findViewById(R.id.vOk));

        // Read after the rename, only to get the session id whose DEVICE_NAME must also have
        // changed.
        Device device = Screens.app().getDeviceByMac(thermometer.getMac());
        assertEquals("Fridge", deviceColumn("NAME", thermometer.getMac()));
        assertEquals("Fridge", sessionColumn("DEVICE_NAME", device.getSessionID()));
        assertEquals("Fridge", ((TextView) settings.findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void expirySetAndCleared() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        ThermometerSettingActivity settings = settings(thermometer);

        rowOf(settings, R.id.tvExpired);
        // For expiry the picker index equals the stored day count: index 30 stores "30" and shows
        // "30 days" with the end time visible.
        choose(30);
        assertEquals("30", deviceColumn("EXPIRED_TIME", thermometer.getMac()));
        assertEquals("30 days", ((TextView) settings.findViewById(R.id.tvExpired)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvExpiredEndTime).getVisibility());

        rowOf(settings, R.id.tvExpired);
        // Index 0 stores "0" and hides the end-time line, so zero days shows no expiry date.
        choose(0);
        assertEquals("0", deviceColumn("EXPIRED_TIME", thermometer.getMac()));
        assertEquals(View.GONE, settings.findViewById(R.id.tvExpiredEndTime).getVisibility());
    }

    @Test
    public void presetOfATemperatureThermometerIsSavedAtOnce() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 3);
        ThermometerSettingActivity settings = settings(thermometer);

        Screens.click(settings.findViewById(R.id.vPresetTempHighest));
        choose(71); // -41 + 71 = 30 degrees
        Screens.click(settings.findViewById(R.id.vPresetHumidityLowest));
        // The humidity picker is read before choosing because its labels are offset from the
        // index: index 36 shows 35%.
        NumberPicker picker = Screens.popup().findViewById(R.id.np);
        assertEquals("35%", picker.getDisplayedValues()[36]);
        choose(36);

        Device device = Screens.app().getDeviceByMac(thermometer.getMac());
        assertEquals(30f, Float.parseFloat(deviceColumn("PRESET_HIGHEST", thermometer.getMac())), 0);
        // TEMP_TYPE 2 follows from setting only the highest temperature; HUMIDITY_TYPE 1 follows
        // from setting only the lowest humidity, and after both highest and lowest a later test
        // sees 3.
        assertEquals("2", deviceColumn("TEMP_TYPE", thermometer.getMac()));
        // Humidity presets land in the SESSION row, while temperature presets land in DEVICE.
        assertEquals(35f, Float.parseFloat(sessionColumn("PRESET_LOWEST_HUMIDITY", device.getSessionID())), 0);
        assertEquals("1", sessionColumn("HUMIDITY_TYPE", device.getSessionID()));
        // For this thermometer type the presets are saved locally only, and no packet reaches the
        // thermometer.
        assertTrue(thermometer.getReceived().isEmpty());
    }

    @Test
    public void displayThermometerPresetsAreSentOnLeavingAndSavedAfterTheWrite() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 7);
        ThermometerSettingActivity settings = settings(thermometer);
        Screens.click(settings.findViewById(R.id.vPresetTempHighest));
        choose(71); // 30 degrees
        Screens.click(settings.findViewById(R.id.vPresetTempLowest));
        choose(59); // -41 + 59 = 18 degrees
        // With a type 7 thermometer the chosen values stay pending, so the stored type is still 0
        // after two choices.
        assertEquals("0", deviceColumn("TEMP_TYPE", thermometer.getMac()));
        Screens.click(settings.findViewById(R.id.vPresetTempHighest));
        NumberPicker highest = Screens.popup().findViewById(R.id.np);
        assertEquals("19°", highest.getDisplayedValues()[1]); // above the pending lowest
        // Reopening the highest picker shows the pending 30°, not a stored value.
        assertEquals("30°", highest.getDisplayedValues()[highest.getValue()]);
        // Cancel closes the picker and leaves both pending values as they were.
        Screens.click(Screens.popup().findViewById(R.id.vCancel));

        settings.onBackPressed();
        // Right after back is pressed nothing is stored yet; the save waits for the write to the
        // thermometer.
        assertEquals("0", deviceColumn("TEMP_TYPE", thermometer.getMac()));
        // Idling lets the connection and the write run to completion.
        Screens.idle();

        assertArrayEquals(new byte[]{0x05, (byte) 0xe0, 0x01, 0x20, 0x01, -1, -1, -1, -1}, thermometer.getReceived().get(0));
        assertArrayEquals(new Float[]{30f, 18f, null, null}, thermometer.getPresets());
        // Only after the write succeeds does TEMP_TYPE become 3, with both temperature limits set,
        // and PRESET_LOWEST become 18.
        assertEquals("3", deviceColumn("TEMP_TYPE", thermometer.getMac()));
        assertEquals(18f, Float.parseFloat(deviceColumn("PRESET_LOWEST", thermometer.getMac())), 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sendingOutOfRangeFailsThenRetrySucceedsAndCancelDropsTheChange() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 7);
        ThermometerSettingActivity settings = settings(thermometer);
        Screens.click(settings.findViewById(R.id.vPresetTempHighest));
        choose(71);
        // Out of range before leaving, so the send on back press cannot reach the thermometer.
        thermometer.setInRange(false);

        settings.onBackPressed();
        Screens.idle();
        // A failure dialog must be showing, and the thermometer must have received nothing.
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertTrue(thermometer.getReceived().isEmpty());

        thermometer.setInRange(true);
        // The positive button retries with the thermometer back in range; success stores TEMP_TYPE
        // 2, the highest-only code, and finishes the screen.
        Screens.click(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2", deviceColumn("TEMP_TYPE", thermometer.getMac()));
        assertTrue(settings.isFinishing());

        StandInThermometer other = new StandInThermometer("A4:C1:38:00:00:02", 7);
        // Resumed because settingsScreen paused main; a different MAC gives a fresh device for the
        // cancel case.
        main.resume();
        settings = settings(other);
        Screens.click(settings.findViewById(R.id.vPresetTempHighest));
        choose(71);
        other.setInRange(false);
        settings.onBackPressed();
        Screens.idle();
        // The negative button drops the change: TEMP_TYPE stays 0, yet the screen still finishes.
        Screens.click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("0", deviceColumn("TEMP_TYPE", other.getMac()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void closingTheScreenWhileSendingLeavesNoDialogAndNoLaterFailure() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 7);
        ActivityController<ThermometerSettingActivity> screen = settingsScreen(thermometer);
        Screens.click(screen.get().findViewById(R.id.vPresetTempHighest));
        choose(71);

        screen.get().onBackPressed();
        // The screen is torn down while the send started by back press is still pending.
        screen.pause().stop().destroy();
        // Runs the clock 15 seconds past the teardown so any delayed failure would have had time
        // to show.
        Screens.idleFor(15_000);

        // No dialog may be showing afterwards, neither progress nor failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pingMakesTheThermometerFlicker() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        ThermometerSettingActivity settings = settings(thermometer);

        rowOf(settings, R.id.tvPing);

        assertEquals(1, thermometer.getPings());
        assertEquals("Ping is successful. The thermo will flicker", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvPing).getVisibility());
    }

    private static View locationRow(LocationActivity location, String name) {
        // Scans the rows in order and returns the first whose name matches, or null when none
        // does; the delete test relies on the null.
        ViewGroup rows = location.findViewById(R.id.vLocations);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tvLocationName)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void addLocation(LocationActivity location, String name) {
        // Adds through the popup's text field and OK; adding a name that already exists makes no
        // second entry, as the test below shows.
        Screens.click(location.findViewById(R.id.vAddLocation));
        ((EditText) Screens.popup().findViewById(R.id.etInput)).setText(name);
        Screens.click(Screens.popup().findViewById(R.id.vOk));
    }

    private static void rename(LocationActivity location, String from, String to) {
        // Opens the edit page from the row's edit button; back press saves the new name, and idle
        // lets that finish.
        Screens.click(locationRow(location, from).findViewById(R.id.vEdit));
        ((EditText) location.findViewById(R.id.etLocationName)).setText(to);
        location.onBackPressed();
        Screens.idle();
    }

    @Test
    public void aTapOnTheEditPagesBlankAreaKeepsTheLocation() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        ThermometerSettingActivity settings = settings(thermometer);
        rowOf(settings, R.id.tvDeviceLocation);
        LocationActivity location = Screens.next(settings, LocationActivity.class).get();
        // Five locations make the list long enough that the Barn row lies below the edit page's
        // delete button.
        for (String name : new String[]{"Kitchen", "Cellar", "Attic", "Loft", "Barn"}) {
            addLocation(location, name);
        }
        // Choosing Kitchen stores its id on the device, kept for the final comparison.
        Screens.click(locationRow(location, "Kitchen"));
        String kitchen = deviceColumn("LOCATION_ID", thermometer.getMac());
        Screens.click(locationRow(location, "Kitchen").findViewById(R.id.vEdit));

        View barn = locationRow(location, "Barn");
        int[] row = new int[2];
        barn.getLocationInWindow(row);
        int[] delete = new int[2];
        location.findViewById(R.id.vDelete).getLocationInWindow(delete);
        assertTrue(row[1] > delete[1] + location.findViewById(R.id.vDelete).getHeight()); // under the blank area
        // A down then an up at the centre of the Barn row, in window coordinates, are sent to the
        // activity as one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent tap = MotionEvent.obtain(0, 0, action, row[0] + barn.getWidth() / 2f, row[1] + barn.getHeight() / 2f, 0);
            location.dispatchTouchEvent(tap);
            tap.recycle();
        }
        Screens.idle();

        // The device must still be in Kitchen, so the tap on the edit page's blank area did not
        // reach the Barn row beneath.
        assertEquals(kitchen, deviceColumn("LOCATION_ID", thermometer.getMac()));
    }

    @Test
    public void locationsAddedChosenRenamedAndDeleted() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        ThermometerSettingActivity settings = settings(thermometer);
        // A second device, used to check that renaming and deleting a location leave other devices
        // alone.
        Device other = Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:02", 1));
        Device device = Screens.app().getDeviceByMac(thermometer.getMac());
        rowOf(settings, R.id.tvDeviceLocation);
        LocationActivity location = Screens.next(settings, LocationActivity.class).get();

        addLocation(location, "Kitchen");
        addLocation(location, "Cellar");
        addLocation(location, "Kitchen");
        // The second "Kitchen" was not added, leaving two locations.
        assertEquals(2, Screens.app().getLocationList().size());

        Screens.click(locationRow(location, "Kitchen"));
        long kitchen = device.getLocationID();
        // Choosing a row stores the location id on the device and the location name on its
        // session.
        assertEquals(String.valueOf(kitchen), deviceColumn("LOCATION_ID", thermometer.getMac()));
        assertEquals("Kitchen", sessionColumn("DEVICE_LOCATION", device.getSessionID()));
        // The second device is set straight through updateDevice to the list's second location,
        // not picked on the screen.
        other.setLocationID(Screens.app().getLocationList().get(1).getLocationID());
        Screens.app().updateDevice(other);

        // An empty name is ignored and Kitchen keeps its name.
        rename(location, "Kitchen", "");
        assertEquals("Kitchen", Screens.app().getLocationNameByID(kitchen));
        rename(location, "Kitchen", "Pantry");
        assertEquals("Pantry", Screens.app().getLocationNameByID(kitchen));
        assertEquals("Pantry", sessionColumn("DEVICE_LOCATION", device.getSessionID()));
        // The second device's session location stays empty after the rename.
        assertEquals("", sessionColumn("DEVICE_LOCATION", other.getSessionID()));

        // The filter points at the location about to be deleted, to check that deleting resets it.
        Screens.app().setFilterLocationID(kitchen);
        Screens.click(locationRow(location, "Pantry").findViewById(R.id.vEdit));
        Screens.click(location.findViewById(R.id.vDelete));
        // Deleting clears the device's location to 0 and its session name to empty, leaves the
        // other device's location, resets the filter to 0, and removes the row.
        assertEquals("0", deviceColumn("LOCATION_ID", thermometer.getMac()));
        assertEquals("", sessionColumn("DEVICE_LOCATION", device.getSessionID()));
        assertEquals(String.valueOf(other.getLocationID()), deviceColumn("LOCATION_ID", other.getDeviceMac()));
        assertEquals(0, Screens.app().getFilterLocationID());
        assertNull(locationRow(location, "Pantry"));

        Screens.returnResult(settings, location);
        // Once the location screen's result reaches the settings screen, the location label is
        // empty.
        assertEquals("", ((TextView) settings.findViewById(R.id.tvDeviceLocation)).getText().toString());
    }
}
