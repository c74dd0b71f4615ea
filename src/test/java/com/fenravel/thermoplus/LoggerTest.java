/*
 * Tests the logger screen reached from a paired thermometer's settings. Pressing start and then
 * the device button restarts logging in a new session; leaving before the button keeps the old
 * one. The helper pairs a type-3 thermometer, gives it 26 hours of runtime, stores 39 records in
 * the app and opens LoggingActivity from the settings row. Tests then check storage time, sync
 * progress, the device's session in memory and in the DEVICE table, and the session list.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.logger.LoggingActivity;
import com.fenravel.thermoplus.logger.LoggingProgressView;
import com.fenravel.thermoplus.logger.LoggingSuccessFragment;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.thermometer.ThermometerSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Set by logger() so tests can press the button and send adverts afterwards.
     */
    private StandInThermometer thermometer;
    private Device device;

    /** A thermometer paired and logging for 26 hours, its logger opened from its settings. */
    private ActivityController<LoggingActivity> logger() throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        thermometer = new StandInThermometer("A4:C1:38:00:00:01", 3);
        device = Screens.pair(main, thermometer);
        // 26 * 3600 s of runtime at one record per 600 s is 156 records.
        thermometer.setRuntime(26 * 3600);
        thermometer.advertise();
        Screens.idle();
        // Records start at the device's start time, so they count as already synced in the
        // progress view.
        Screens.addHistories(device.getSessionID(), 39, device.getStartTime());
        Screens.click(Screens.row(main.get(), 0).findViewById(R.id.flPresetInfo));
        main.pause();
        ThermometerSettingActivity settings = Screens.next(main.get(), ThermometerSettingActivity.class).get();
        Screens.click((View) Screens.withText(settings, R.string.thermo_logger).getParent());
        return Screens.next(settings, LoggingActivity.class);
    }

    /**
     * The fragment in the container, used to see which logger step is on screen.
     */
    private static Fragment shown(LoggingActivity logging) {
        return logging.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void buttonPressStartsANewSessionAndTheOldOneBecomesHistory() throws Exception {
        LoggingActivity logging = logger().get();
        long oldSession = device.getSessionID();
        // Humidity settings changed before the restart; the new session must carry HAVE_LOWEST and
        // 35.
        device.setHumidityType(Device.HAVE_LOWEST);
        device.setPresetLowestHumidity(35);
        Screens.app().updateDevice(device);
        // 26 hours are shown as one day and two hours.
        assertEquals("1D2H", ((TextView) logging.findViewById(R.id.tvStorageTime)).getText().toString());
        LoggingProgressView progress = logging.findViewById(R.id.vLoggingProgress);
        assertEquals(25f, progress.getSync(), 0.1f); // 39 of 156 records already in the app
        assertEquals(75f, progress.getUnsync(), 0.1f);

        Screens.click(logging, R.id.btnStart);
        thermometer.advertise();
        Screens.idle();
        // After start but before the button the session is unchanged; only the button press
        // restarts.
        assertEquals(oldSession, device.getSessionID());
        thermometer.pressButton();
        thermometer.advertise();
        Screens.idle();

        assertTrue(shown(logging) instanceof LoggingSuccessFragment);
        assertNotEquals(oldSession, device.getSessionID());
        // The new session ID must also be stored in the DEVICE table, not only on the object in
        // memory.
        assertEquals(String.valueOf(device.getSessionID()), Screens.sql("SELECT SESSION_ID FROM DEVICE WHERE DEVICE_MAC = ?", thermometer.getMac()));
        // The new start time must be within 2 s of now, and the new session must have the same
        // start time.
        assertEquals(System.currentTimeMillis(), device.getStartTime(), 2000);
        assertEquals(device.getStartTime(), Screens.app().getSessionBySessionID(device.getSessionID()).getStartTime());
        // The highest temperature must be back at -1000 after the restart.
        assertEquals(-1000f, device.getHighestTemp(), 0);
        Session restarted = Screens.app().getSessionBySessionID(device.getSessionID());
        assertEquals(Device.HAVE_LOWEST, restarted.getHumidityType());
        assertEquals(35f, restarted.getPresetLowestHumidity(), 0);
        // Exactly one past session is listed, and it is the old one.
        List<Session> past = Screens.app().getSessionList();
        assertEquals(1, past.size());
        assertEquals(oldSession, past.get(0).getSessionID().longValue());

        Screens.click(logging, R.id.btnDone);
        // Done starts CurrentActivity and finishes the logger.
        assertEquals(CurrentActivity.class.getName(), Screens.started(logging).getComponent().getClassName());
        assertTrue(logging.isFinishing());
    }

    @Test
    public void leavingBeforeTheButtonChangesNothing() throws Exception {
        ActivityController<LoggingActivity> logging = logger();
        long session = device.getSessionID();
        long start = device.getStartTime();
        Screens.click(logging.get(), R.id.btnStart);

        // Back and a full teardown come before the button; the later press and advert must not
        // restart logging.
        logging.get().onBackPressed();
        logging.pause().stop().destroy();
        thermometer.pressButton();
        thermometer.advertise();
        Screens.idle();

        // The DEVICE table keeps the old session ID, the start time is unchanged and no past
        // session is listed.
        assertEquals(String.valueOf(session), Screens.sql("SELECT SESSION_ID FROM DEVICE WHERE DEVICE_MAC = ?", thermometer.getMac()));
        assertEquals(start, device.getStartTime(), 0);
        assertTrue(Screens.app().getSessionList().isEmpty());
    }
}
