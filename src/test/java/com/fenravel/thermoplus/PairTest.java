/*
 * Tests the pairing screen reached from the main screen's add icon. Thermometers join by a button
 * press plus advertisement, or by a tap in the discovered list. These tests check which fragment
 * the screen's container shows and how many LE scan callbacks the adapter holds. After pairing
 * they check the stored device and session. The main screen is paused while pairing runs, and the
 * looper is advanced so the pairing screen's delayed scan and page changes take place.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.pair.PairActivity;
import com.fenravel.thermoplus.pair.PairingFragment;
import com.fenravel.thermoplus.pair.PrepareFragment;
import com.fenravel.thermoplus.pair.ScanningFragment;
import com.fenravel.thermoplus.stubs.StandInThermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairTest {

    private static Fragment shown(PairActivity pair) {
        return pair.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Counts the LE scan callbacks registered on the shadow adapter. One means a scan is running;
     * zero means none is.
     */
    private static int scanCallbacks() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size();
    }

    @Test
    public void buttonPressPairsThermometerAndMainScreenListsIt() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 3);
        // A runtime of 3600 seconds lets the start-time check tell the runtime-derived start from
        // the pairing time.
        thermometer.setRuntime(3600);

        long before = System.currentTimeMillis();
        Device device = Screens.pair(main, thermometer);

        // The stored type is the one the thermometer advertised, 3 here.
        assertEquals(3, device.getDeviceType());
        // the button restarts the thermometer's log, so the start is its new runtime ago
        assertEquals(System.currentTimeMillis() - thermometer.getRuntime() * 1000, device.getStartTime(), 1000);
        // A newly paired device carries preset limits of 27 high and 20 low.
        assertEquals(27f, device.getPresetHighest(), 0);
        assertEquals(20f, device.getPresetLowest(), 0);
        // The position is at least the clock value taken before pairing.
        assertTrue(device.getPosition() >= before);
        Session session = Screens.app().getSessionBySessionID(device.getSessionID());
        // The session created at pairing shares the device's start time and type.
        assertEquals(device.getStartTime(), session.getStartTime());
        assertEquals(3, session.getDeviceType());
        RecyclerView list = main.get().findViewById(R.id.rvDevice);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(main.get().getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void discoverListPairsTheThermometerTapped() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer first = new StandInThermometer("A4:C1:38:00:00:01", 1);
        StandInThermometer second = new StandInThermometer("A4:C1:38:00:00:02", 7);
        Screens.click(main.get(), R.id.ivRight);
        PairActivity pair = Screens.next(main.get(), PairActivity.class).get();
        main.pause();
        // Waits the same 2 seconds the shared openPairing helper waits before the thermometer
        // advertises.
        Screens.idleFor(2000);
        first.advertise();
        Screens.idle();
        // An advertisement without a button press moves the screen to the pairing page rather than
        // pairing directly.
        assertTrue(shown(pair) instanceof PairingFragment);

        Screens.click(pair, R.id.tvDiscover);
        second.advertiseOffMainThread();
        // The advertisement from another thread has not touched the list yet; only idling the main
        // looper adds it.
        assertEquals(1, pair.getFoundDeviceList().size()); // the list changes on the main thread only
        Screens.idle();
        RecyclerView found = Screens.laidOut(pair.findViewById(R.id.rvDevice));
        // After idling, the discovered list holds both thermometers.
        assertEquals(2, found.getAdapter().getItemCount());
        // Taps the second entry, so only that thermometer, with its type 7, is stored.
        Screens.click(found.findViewHolderForAdapterPosition(1).itemView);

        assertEquals(1, Screens.app().getDeviceList().size());
        assertEquals(7, Screens.app().getDeviceByMac(second.getMac()).getDeviceType());
    }

    @Test
    public void pairedThermometersAndRecordsWithoutDataAreIgnored() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        StandInThermometer paired = new StandInThermometer("A4:C1:38:00:00:01", 1);
        Screens.pair(main, paired);
        Screens.click(main.get(), R.id.ivRight);
        PairActivity pair = Screens.next(main.get(), PairActivity.class).get();
        main.pause();
        Screens.idleFor(2000);

        // A thermometer that is already paired presses its button and advertises; it must not be
        // paired again.
        paired.pressButton();
        paired.advertise();
        BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // A scan record from an unpaired address whose payload carries no readings is passed
        // straight to the scan callback.
        callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:00:02"), -50, new byte[]{2, 1, 6, 3, 3, 0x0f, 0x18});
        Screens.idle();

        // Neither event leaves the scanning page or adds a device.
        assertTrue(shown(pair) instanceof ScanningFragment);
        assertEquals(1, Screens.app().getDeviceList().size());
    }

    @Test
    public void tipsPageStartScansAgainAndClosingThePageStopsTheScan() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        Screens.click(main.get(), R.id.ivRight);
        ActivityController<PairActivity> pairing = Screens.next(main.get(), PairActivity.class);
        PairActivity pair = pairing.get();
        main.pause();
        Screens.click(pair, R.id.tvRight);
        // After the tips page opens and 3 seconds pass, the screen still shows the prepare page
        // with no scan running.
        Screens.idleFor(3000);
        assertTrue(shown(pair) instanceof PrepareFragment);
        assertEquals(0, scanCallbacks());

        Screens.click(pair, R.id.btnStart);
        assertTrue(shown(pair) instanceof ScanningFragment);
        // Start returns to scanning and registers exactly one callback.
        assertEquals(1, scanCallbacks());

        // Tearing the pairing screen down removes its scan callback.
        pairing.pause().stop().destroy();
        assertEquals(0, scanCallbacks());
    }
}
