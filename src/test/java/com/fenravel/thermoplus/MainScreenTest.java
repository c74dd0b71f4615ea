/*
 * Drives the main screen end to end through the Screens helpers: each test launches the app, pairs
 * one or more StandInThermometer objects through the real pairing flow, then acts on the list
 * rows, dialogs or menu icons. The tests check the rendered views, the started intents, and the
 * stored device rows read back with raw SQL. Time-based behaviour is driven by advancing the main
 * looper's clock. Dialog choices are made through ShadowAlertDialog, whose latest dialog must be
 * the one just opened. Results from other screens are fed back with receiveResult.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.current.LocationDeviceEmptyFragment;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.history.HistoryActivity;
import com.fenravel.thermoplus.history.HistoryEmptyActivity;
import com.fenravel.thermoplus.pair.PairActivity;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.thermometer.ThermometerSettingActivity;
import com.fenravel.thermoplus.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Lays the list out before returning it; without a measure and layout pass the RecyclerView
     * has no view holders to look up.
     */
    private static RecyclerView list(CurrentActivity main) {
        return Screens.laidOut(main.findViewById(R.id.rvDevice));
    }

    private static View row(CurrentActivity main, int position) {
        return Screens.row(main, position);
    }

    /**
     * Reads a row's text view as a String so the split integer and decimal parts can be compared
     * directly.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void advertisedReadingShowsInItsRowAndGreysWhenStale() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 3);
        Device device = Screens.pair(main, thermometer);
        // Celsius is set before the advertisement, so the displayed digits match the temperature
        // given in degrees Celsius.
        Screens.app().setUnitCelsius(true);
        thermometer.setTemperature(23.5f);
        thermometer.setHumidity(41.25f);
        thermometer.setBattery(2400);
        thermometer.setRssi(-72);

        // The reading only reaches the screen once the main looper runs the work the advertisement
        // queued.
        thermometer.advertise();
        Screens.idle();

        View row = row(main.get(), 0);
        // The temperature is shown in two views: 23.5 splits into the integer part "23" and a
        // two-digit fraction ".50". Humidity 41.25 shows only its integer part, "41".
        assertEquals("23", text(row, R.id.tvLastTempInterger));
        assertEquals(".50", text(row, R.id.tvLastTempDecimal));
        assertEquals("41", text(row, R.id.tvLastHumidityInterger));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivBattery).getVisibility());
        String mac = thermometer.getMac();
        // Reads the stored row rather than the Device object, so this proves the advertisement was
        // written to the DEVICE table.
        assertEquals("23.5", Screens.sql("SELECT RECENT_TEMP FROM DEVICE WHERE DEVICE_MAC = ?", mac));
        assertEquals("41.25", Screens.sql("SELECT RECENT_HUMIDITY FROM DEVICE WHERE DEVICE_MAC = ?", mac));
        assertEquals("-72", Screens.sql("SELECT SIGNAL FROM DEVICE WHERE DEVICE_MAC = ?", mac));
        assertEquals("25", Screens.sql("SELECT HIGHEST_TEMP FROM DEVICE WHERE DEVICE_MAC = ?", mac));
        assertEquals("23.5", Screens.sql("SELECT LOWEST_TEMP FROM DEVICE WHERE DEVICE_MAC = ?", mac));
        // A fresh reading uses the tempNormal colour; this is the baseline that the stale check
        // later compares against.
        int normal = main.get().getResources().getColor(R.color.tempNormal);
        assertEquals(normal, ((TextView) row.findViewById(R.id.tvLastTempInterger)).getCurrentTextColor());

        // just below zero the integer part keeps the minus sign
        thermometer.setTemperature(-0.5f);
        thermometer.advertise();
        Screens.idle();
        // The row is looked up again after each redraw instead of reusing the earlier view
        // reference.
        assertEquals("-0", text(row(main.get(), 0), R.id.tvLastTempInterger));
        assertEquals(".50", text(row(main.get(), 0), R.id.tvLastTempDecimal));

        // no advertisement for over a minute: the next periodic redraw greys the reading
        device.setRecentTempTime(System.currentTimeMillis() - 61_000);
        Screens.idleFor(Const.UPDATE_INTERVAL);
        int offline = main.get().getResources().getColor(R.color.tempOffline);
        assertEquals(offline, ((TextView) row(main.get(), 0).findViewById(R.id.tvLastTempInterger)).getCurrentTextColor());
    }

    @Test
    public void draggingARowSavesTheNewOrder() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer first = new StandInThermometer("A4:C1:38:00:00:01", 1);
        StandInThermometer second = new StandInThermometer("A4:C1:38:00:00:02", 1);
        Screens.pair(main, first);
        Screens.pair(main, second);
        RecyclerView list = list(main.get());
        // The drag helper is attached as the list's first item decoration. Its callback sits in
        // the private mCallback field, so reflection is needed to call onMove without touch
        // events.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(helper);

        // Moves the row at position 0 onto position 1, which is what a drag of the first row below
        // the second reports.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // The order is checked only after a pause and resume, so it must persist beyond the
        // adapter's in-memory move.
        main.pause();
        main.resume();
        Screens.idle();

        // A smaller position means earlier in the list, so the second thermometer must now come
        // before the first.
        assertTrue(Screens.app().getDeviceByMac(second.getMac()).getPosition() < Screens.app().getDeviceByMac(first.getMac()).getPosition());
        assertEquals(second.getMac(), ((com.fenravel.thermoplus.current.DeviceAdapter) list(main.get()).getAdapter()).getData().get(0).getDeviceMac());
    }

    @Test
    public void locationFilterShowsThatLocationsDevicesOrTheEmptyPage() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        Device kitchenDevice = Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:01", 1));
        Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:02", 1));
        Location kitchen = new Location("Kitchen");
        Location cellar = new Location("Cellar");
        Screens.app().addLocation(kitchen);
        Screens.app().addLocation(cellar);
        // Only the first device is given the kitchen location; the second has none and must not
        // appear under either filter.
        kitchenDevice.setLocationID(kitchen.getLocationID());
        Screens.app().updateDevice(kitchenDevice);

        Screens.click(main.get(), R.id.tvTitle);
        // The chooser's items follow the order the locations were added: item 1 is Kitchen here
        // and item 2 is Cellar below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.idle();
        assertEquals("Kitchen", ((TextView) main.get().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1, list(main.get()).getAdapter().getItemCount());
        // With a matching device, the container holds no fragment, so the list shows rather than
        // the empty page.
        assertNull(main.get().getSupportFragmentManager().findFragmentById(R.id.container));

        // The arrow opens the same location chooser as the title.
        Screens.click(main.get(), R.id.vArrow);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.idle();
        assertEquals(0, list(main.get()).getAdapter().getItemCount());
        // Cellar has no devices, so the list is empty and the container holds the empty-location
        // page.
        LocationDeviceEmptyFragment empty = (LocationDeviceEmptyFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        Screens.click(empty.getView().findViewById(R.id.vAddDevice));
        assertEquals(PairActivity.class.getName(), Screens.started(main.get()).getComponent().getClassName());
        // The filter still points at the cellar after leaving for pairing, so the new device's
        // screen keeps that location.
        assertEquals(cellar.getLocationID().longValue(), Screens.app().getFilterLocationID());
    }

    @Test
    public void cameraPhotoIsStoredAsTheDevicesPicture() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        Screens.pair(main, thermometer);

        Screens.click(row(main.get(), 0).findViewById(R.id.vCamera));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the camera first asks for the camera permission; allow grants it and returns
        // the request code it answered.
        assertEquals(Const.REQUEST_CODE_CAMERA_PERMISSION, Screens.allow(main.get()));
        Intent camera = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera's answer is an 8 x 8 bitmap passed in the "data" extra.
        shadowOf(main.get()).receiveResult(camera, CurrentActivity.RESULT_OK, new Intent().putExtra("data", photo));
        Screens.idle();

        String imgName = Screens.app().getDeviceByMac(thermometer.getMac()).getImgName();
        // The file name is built from the MAC with its colons removed, between "device_" and
        // ".jpg".
        assertEquals("device_A4C138000001.jpg", imgName);
        File picture = new File(main.get().getFilesDir(), imgName);
        assertTrue(picture.length() > 0);

        // each bind closes the picture it read; a device without one shows the placeholder
        boolean[] closed = {false};
        // Registers a stream for the picture's file URI whose close() records the call. This lets
        // the test see whether binding closes what it opened.
        shadowOf(main.get().getContentResolver()).registerInputStream(Uri.parse("file://" + picture.getPath()), new FileInputStream(picture) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        });
        RecyclerView.ViewHolder holder = list(main.get()).findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = list(main.get()).getAdapter();
        // Binds directly on the existing holder, so the picture is read from the registered stream
        // during this call.
        adapter.onBindViewHolder(holder, 0);
        ImageView photoView = holder.itemView.findViewById(R.id.ivDevice);
        assertTrue(closed[0]);
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
        Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:02", 1));
        // Rebinding the same holder to a device without a picture must replace the earlier bitmap,
        // not keep it.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(photoView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void deletingInSettingsRemovesTheRow() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:01", 1));
        Screens.pair(main, new StandInThermometer("A4:C1:38:00:00:02", 1));

        // The preset area of the second row opens that device's settings screen.
        Screens.click(row(main.get(), 1).findViewById(R.id.flPresetInfo));
        ThermometerSettingActivity settings = Screens.next(main.get(), ThermometerSettingActivity.class).get();
        // The delete handler is called directly with a null view, then confirmed through the
        // dialog's positive button.
        settings.deleteDevice(null);
        Screens.click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent started = new Intent(main.get(), ThermometerSettingActivity.class);
        // Feeds the settings screen's result code and intent back to the main screen as if that
        // screen had returned.
        shadowOf(main.get()).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Screens.idle();

        assertEquals(1, list(main.get()).getAdapter().getItemCount());
        assertEquals("A4:C1:38:00:00:01", Screens.app().getDeviceList().get(0).getDeviceMac());
    }

    @Test
    public void pastSessionsOpenTheEmptyPageOrThePickedSession() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        // Before any session exists, the history icon opens the empty-history screen.
        Screens.click(main.get(), R.id.ivLeft);
        assertEquals(HistoryEmptyActivity.class.getName(), Screens.started(main.get()).getComponent().getClassName());

        Session session = new Session(1000L, 0, 0, 0, 0, 0, "Fridge", "", 27, 20, "", 1);
        long sessionID = Screens.app().addSession(session);
        // Adds two records for the session, one logger interval apart, and waits for their
        // background inserts.
        Screens.addHistories(sessionID, 2, 1000L);
        Screens.click(main.get(), R.id.ivLeft);
        // Once a session has records, the same icon shows a chooser, and item 0 is the only
        // session.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = Screens.started(main.get());
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sessionID, intent.getLongExtra(Const.EXTRA_NAME_SESSION_ID, 0));
        // The history screen is told the session came from this list through the story flag.
        assertTrue(intent.getBooleanExtra(Const.EXTRA_NAME_IS_FROM_STORY, false));
    }

    @Test
    public void bluetoothBarShowsWhileOffAndAsksToSwitchItOn() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        // Bluetooth is switched off after launch. The bar is only checked after a full update
        // interval, the periodic refresh that reads the adapter state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Screens.idleFor(Const.UPDATE_INTERVAL);
        View bar = main.get().findViewById(R.id.vOpenBluetooth);
        assertEquals(View.VISIBLE, bar.getVisibility());

        Screens.click(bar);
        // Tapping the bar asks the system to enable Bluetooth instead of opening an app screen.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main.get()).getNextStartedActivity().getAction());
    }
}
