/*
 * Tests the database layer through MyApplication's methods under Robolectric. It covers device
 * lists by location in position order and device deletion, history order and the newest record,
 * and which sessions the session list keeps. It also checks that deleting a session removes its
 * history, and covers remarks and pictures on a record and the rules on location names. Each test
 * first launches through Screens and takes the application from it. Helpers build a device with a
 * MAC, position and location, and store a session that differs only by name.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.RemarkImg;
import com.fenravel.thermoplus.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The database layer through MyApplication's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private MyApplication app;

    @Before
    public void start() throws Exception {
        Screens.launch();
        app = Screens.app();
    }

    private static Device device(String mac, long position, long locationID) {
        Device device = new Device(mac, position, 0);
        device.setLocationID(locationID);
        device.setName("");
        return device;
    }

    /**
     * Returns the ID addSession gives; every call passes the same values except the name, which
     * tests use to tell sessions apart.
     */
    private long session(String name) {
        return app.addSession(new Session(1000L, 0, 0, 0, 0, 0, name, "", 27, 20, "", 1));
    }

    @Test
    public void devicesOfALocationInPositionOrderAddedAndDeleted() {
        // Added out of position order (30 before 10), so the order of the result comes from the
        // query and not from insertion.
        Device third = device("00:00:00:00:00:03", 30, 5);
        Device first = device("00:00:00:00:00:01", 10, 5);
        // The location-0 device must stay out of location 5's list yet count in the whole list: 2
        // against 3.
        Device elsewhere = device("00:00:00:00:00:02", 20, 0);
        app.addDevice(third);
        app.addDevice(first);
        app.addDevice(elsewhere);

        List<Device> inLocation = app.getDeviceListByLocationID(5);
        assertEquals(2, inLocation.size());
        assertEquals(first.getDeviceMac(), inLocation.get(0).getDeviceMac());
        assertEquals(third.getDeviceMac(), inLocation.get(1).getDeviceMac());
        assertEquals(3, app.getDeviceList().size());

        // After deletion location 5 keeps only third, and looking up the deleted MAC must throw.
        app.deleteDevice(first);
        assertEquals(2, app.getDeviceList().size());
        assertEquals(1, app.getDeviceListByLocationID(5).size());
        try {
            app.getDeviceByMac(first.getDeviceMac());
            fail();
        } catch (Exception expected) {
            // no such device any more
        }
    }

    @Test
    public void historyInTimeOrderAndTheNewestRecord() throws Exception {
        long sessionID = session("");
        app.getHistoryBySessionID(sessionID);
        // Times go in as 3000, 1000, 2000, so sorted output proves ordering by time; the newest is
        // the 3000 ms record at 22, not the one added last at 23.
        app.addHistory(new History(sessionID, 22f, 3000L));
        app.addHistory(new History(sessionID, 21f, 1000L));
        app.addHistory(new History(sessionID, 23f, 2000L));
        // Waits until the session holds all three records before reading them back.
        Screens.awaitHistories(sessionID, 3);

        List<History> histories = app.getHistoryBySessionID(sessionID);
        assertEquals(1000L, histories.get(0).getTime());
        assertEquals(3000L, histories.get(2).getTime());
        assertEquals(22f, app.getLastHistoryBySessionID(sessionID).getTemp(), 0);
        // A new session with no records gives null rather than throwing.
        assertNull(app.getLastHistoryBySessionID(session("")));
    }

    @Test
    public void sessionListLeavesOutHeldAndShortSessionsAndDeletesWithHistory() throws Exception {
        // Three sessions: held is used by devices, listed gets two records, short gets one; only
        // listed must appear in the list.
        long held = session("held");
        long listed = session("listed");
        long shortOne = session("short");
        // The end-time check below then expects listed to end at 601000 ms.
        Screens.addHistories(listed, 2, 1000L);
        Screens.addHistories(held, 2, 1000L);
        Screens.addHistories(shortOne, 1, 1000L);
        app.addDevice(device("00:00:00:00:00:01", 1, 0));
        app.addDevice(device("00:00:00:00:00:02", 2, 0));
        // Two devices point at the same session; it must be left out entirely, not once per
        // device.
        app.getDeviceList().get(0).setSessionID(held);
        app.getDeviceList().get(1).setSessionID(held); // held by two, listed first

        List<Session> sessions = app.getSessionList();
        assertEquals(1, sessions.size());
        assertEquals("listed", sessions.get(0).getDeviceName());
        assertEquals(1000L + 600_000L, sessions.get(0).getEndTime());

        // Deleting the session removes its history too, and the list is then empty because held
        // and short stay excluded.
        app.deleteSession(sessions.get(0));
        assertTrue(app.getHistoryBySessionID(listed).isEmpty());
        assertTrue(app.getSessionList().isEmpty());
    }

    @Test
    public void recordRemarkAndPictures() throws Exception {
        long sessionID = session("");
        Screens.addHistories(sessionID, 1, 1000L);
        History history = app.getHistoryBySessionID(sessionID).get(0);

        // The remark is saved through updateHistory and the picture through addRemarkImg on the
        // record's ID; both are read back through a fresh getHistoryByID.
        history.setRemark("door open");
        app.updateHistory(history);
        RemarkImg picture = new RemarkImg(history.getHistoryID(), "a.jpg");
        app.addRemarkImg(picture);
        history.resetRemarkImgs();
        assertEquals("door open", app.getHistoryByID(history.getHistoryID()).getRemark());
        assertEquals("a.jpg", app.getHistoryByID(history.getHistoryID()).getRemarkImgs().get(0).getImgName());

        // Each picture change is followed by resetRemarkImgs before the record's picture list is
        // checked.
        app.deleteRemarkImg(picture);
        history.resetRemarkImgs();
        assertTrue(history.getRemarkImgs().isEmpty());
    }

    @Test
    public void locationNamesAreUniqueAndNotEmpty() throws Exception {
        Location kitchen = new Location("Kitchen");
        // kitchen's ID is read from the same object after this call, so the test relies on
        // addLocation setting it.
        app.addLocation(kitchen);
        app.addLocation(new Location("Cellar"));
        // A duplicate name on add, an empty name on update and a name held by another location on
        // update must each throw.
        try {
            app.addLocation(new Location("Kitchen"));
            fail("duplicate name stored");
        } catch (Exception expected) {
            // LOCATION_NAME is unique
        }
        try {
            app.updateLocation(new Location(kitchen.getLocationID(), ""));
            fail("empty name stored");
        } catch (Exception expected) {
            // refused before the write
        }
        try {
            app.updateLocation(new Location(kitchen.getLocationID(), "Cellar"));
            fail("duplicate name stored");
        } catch (Exception expected) {
            // LOCATION_NAME is unique
        }
        // This is the one update that must succeed: the name becomes Pantry and the count stays 2,
        // so none of the refused calls stored anything.
        app.updateLocation(new Location(kitchen.getLocationID(), "Pantry"));
        assertEquals("Pantry", app.getLocationNameByID(kitchen.getLocationID()));
        assertEquals(2, app.getLocationList().size());
    }
}
