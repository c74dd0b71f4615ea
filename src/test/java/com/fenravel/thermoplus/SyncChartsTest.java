package com.fenravel.thermoplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.current.MyViewPager;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.history.AreaChart;
import com.fenravel.thermoplus.history.BarChart;
import com.fenravel.thermoplus.history.HistoryActivity;
import com.fenravel.thermoplus.history.HistoryEmptyActivity;
import com.fenravel.thermoplus.history.HistoryFragment;
import com.fenravel.thermoplus.history.HistorySyncActivity;
import com.fenravel.thermoplus.history.LineChart;
import com.fenravel.thermoplus.history.MyProgressBar;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class SyncChartsTest {

    /**
     * Set by logging(), or directly in one test, and used by openSync to tap the first row.
     */
    private ActivityController<CurrentActivity> main;
    /**
     * The paired device whose session id the stored records are looked up by.
     */
    private Device device;

    /**
     * A thermometer logging for count x 10 minutes (temperature 20 + n / 2, humidity 40 + n),
     * paired from the list so it keeps its log, in range.
     */
    private StandInThermometer logging(int type, int count) throws Exception {
        main = Screens.launchMain();
        Screens.app().setUnitCelsius(true);
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", type);
        // Runtime is count steps of 600 plus 30 more, e.g. 12030 for 20 records, so it spans every
        // logged record.
        thermometer.setRuntime(count * 600L + 30);
        for (int n = 0; n < count; n++) {
            // n / 2f is float division: records run 20, 20.5, 21 and so on, so record 19 holds
            // 29.5, and humidity runs 40 to 40 + count - 1.
            thermometer.log(20 + n / 2f, 40 + n);
        }
        device = Screens.pairListed(main, thermometer);
        thermometer.advertise();
        Screens.idle();
        return thermometer;
    }

    /** The row's temperature, as a user taps it. */
    private HistorySyncActivity openSync() {
        Screens.click(Screens.row(main.get(), 0).findViewById(R.id.clTempInfo));
        main.pause();
        return Screens.next(main.get(), HistorySyncActivity.class).get();
    }

    private static void settle() {
        // Advances the clock one second in ten 100 ms steps, idling after each.
        for (int i = 0; i < 10; i++) {
            Screens.idleFor(100);
        }
    }

    /** The charts that the sync opens once it has the records. */
    private HistoryActivity openCharts() {
        HistorySyncActivity sync = openSync();
        settle();
        return Screens.next(sync, HistoryActivity.class).get();
    }

    private static List<HistoryFragment> pages(HistoryActivity history) {
        List<HistoryFragment> pages = new ArrayList<>();
        // The fragment list is taken in manager order; the tests treat index 0 as the temperature
        // page and index 1 as humidity.
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            pages.add((HistoryFragment) fragment);
        }
        return pages;
    }

    private static int color(TextView view) {
        return view.getCurrentTextColor();
    }

    @Test
    public void temperatureRecordsArriveInBatchesOfSevenAndOpenTheCharts() throws Exception {
        StandInThermometer thermometer = logging(1, 20);
        HistorySyncActivity sync = openSync();
        settle();

        List<byte[]> requests = thermometer.getReceived();
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0}, requests.get(0));
        // After the first request come the batch requests: offsets 0, 7 and 14 with sizes 7, 7 and
        // 6, which add up to the 20 records.
        assertArrayEquals(new byte[]{7, 0, 0, 0, 0, 7}, requests.get(1));
        assertArrayEquals(new byte[]{7, 7, 0, 0, 0, 7}, requests.get(2));
        assertArrayEquals(new byte[]{7, 14, 0, 0, 0, 6}, requests.get(3));
        assertEquals(4, requests.size());
        assertEquals(100, ((MyProgressBar) sync.findViewById(R.id.pbSync)).getProgress());
        Screens.awaitHistories(device.getSessionID(), 20);
        List<History> stored = Screens.app().getHistoryBySessionID(device.getSessionID());
        for (int n = 0; n < 20; n++) {
            // Each record time must be the session start plus n logger intervals, within one
            // second, and each temperature within 0.07.
            assertEquals(device.getStartTime() + n * Const.LOGGER_INTERVAL, stored.get(n).getTime(), 1000);
            assertEquals(20 + n / 2f, stored.get(n).getTemp(), 0.07f);
        }

        HistoryActivity history = Screens.next(sync, HistoryActivity.class).get();
        assertEquals(device.getSessionID(), history.getSession().getSessionID().longValue());
        // A type 1 thermometer gets one page, and the title is hidden.
        assertEquals(1, ((MyViewPager) history.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(View.GONE, history.findViewById(R.id.vTitle).getVisibility());
        TextView max = pages(history).get(0).getView().findViewById(R.id.tvMax);
        // The maximum is the last record, 20 + 19 / 2 = 29.5.
        assertEquals("29.50°", max.getText().toString());
    }

    @Test
    public void humidityRecordsArriveInBatchesOfThreeAndEachPageUsesItsOwnLimits() throws Exception {
        StandInThermometer thermometer = logging(3, 10);
        Session session = Screens.app().getSessionBySessionID(device.getSessionID());
        // The session's limits are set before syncing so each page can be checked against its own:
        // 27 degrees and 45 percent.
        session.setTempType(Device.HAVE_HIGHEST);
        session.setPresetHighest(27);
        session.setHumidityType(Device.HAVE_HIGHEST);
        session.setPresetHighestHumidity(45);
        Screens.app().updateSession(session);
        HistorySyncActivity sync = openSync();
        settle();

        List<byte[]> requests = thermometer.getReceived();
        // Humidity batches hold three records: offsets 0, 3 and 6, then offset 9 with size 1,
        // covering all 10.
        assertArrayEquals(new byte[]{7, 0, 0, 0, 0, 3}, requests.get(1));
        assertArrayEquals(new byte[]{7, 9, 0, 0, 0, 1}, requests.get(4));
        Screens.awaitHistories(device.getSessionID(), 10);
        assertEquals(49f, Screens.app().getHistoryBySessionID(device.getSessionID()).get(9).getHumidity(), 0.07f);

        HistoryActivity history = Screens.next(sync, HistoryActivity.class).get();
        assertEquals(2, ((MyViewPager) history.findViewById(R.id.vp)).getAdapter().getCount());
        List<HistoryFragment> pages = pages(history);
        int normal = history.getResources().getColor(R.color.tempNormal);
        int outOfRange = history.getResources().getColor(R.color.tempOutOfRange);
        View temperature = pages.get(0).getView();
        // The temperature maximum is 20 + 9 / 2 = 24.5, below 27.
        assertEquals(normal, color(temperature.findViewById(R.id.tvMax))); // 24.5 below 27
        View humidity = pages.get(1).getView();
        assertEquals("49.0%", ((TextView) humidity.findViewById(R.id.tvMax)).getText().toString());
        assertEquals(outOfRange, color(humidity.findViewById(R.id.tvMax))); // 49 above 45
        assertEquals(normal, color(humidity.findViewById(R.id.tvMin))); // 40 below 45, though above 27
    }

    @Test
    public void outOfRangeShowsTheFailureAndRetrySyncsOnceBack() throws Exception {
        StandInThermometer thermometer = logging(1, 3);
        thermometer.setInRange(false);
        HistorySyncActivity sync = openSync();
        settle();
        // Out of range, the sync shows its failure view.
        assertEquals(View.VISIBLE, sync.findViewById(R.id.vSyncFailed).getVisibility());

        thermometer.setInRange(true);
        Screens.click(sync, R.id.btnRetry);
        settle();
        Screens.awaitHistories(device.getSessionID(), 3);
        // After the retry, with the records stored, the sync starts HistoryActivity.
        assertEquals(HistoryActivity.class.getName(), Screens.started(sync).getComponent().getClassName());
    }

    @Test
    public void sessionYoungerThanTenMinutesShowsTheEmptyView() throws Exception {
        main = Screens.launchMain();
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", 1);
        // Paired with pair, not pairListed, and without logged records, so the session has just
        // begun.
        Screens.pair(main, thermometer);
        thermometer.advertise();
        Screens.idle();

        HistorySyncActivity sync = openSync();

        assertEquals(View.VISIBLE, sync.findViewById(R.id.vHistoryEmpty).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.vHistory).getVisibility());
        // The empty view replaces the history, and no request reaches the thermometer.
        assertTrue(thermometer.getReceived().isEmpty());
    }

    @Test
    public void thermometerRestartedSinceItsSessionBeganOpensTheEmptyHistory() throws Exception {
        StandInThermometer thermometer = logging(1, 3);
        thermometer.pressButton(); // its log starts again, with nothing in it
        thermometer.releaseButton();
        thermometer.advertise();
        Screens.idle();
        HistoryActivity history = openCharts();
        // The charts hand over to HistoryEmptyActivity and finish themselves.
        assertEquals(HistoryEmptyActivity.class.getName(), Screens.started(history).getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void leavingWhileTheServicesAreListedShowsNoFailureLater() throws Exception {
        StandInThermometer thermometer = logging(1, 3);
        // Listing services takes 3000 ms, and back is pressed within that time.
        thermometer.setServicesTime(3000);
        HistorySyncActivity sync = openSync(); // connected

        sync.onBackPressed();
        // Five seconds runs the clock past the service listing, so any late failure would have
        // shown.
        Screens.idleFor(5000);

        assertTrue(sync.isFinishing());
        assertEquals(View.GONE, sync.findViewById(R.id.vSyncFailed).getVisibility());
        assertTrue(thermometer.getReceived().isEmpty());
    }

    @Test
    public void guideShowsOnTheFirstVisitOnly() throws Exception {
        logging(1, 3);
        HistoryActivity first = openCharts();
        // The guide is the latest PopupWindow the application shows after the charts open.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        Screens.click(Screens.withText(guide.getContentView(), first.getString(R.string.ok)));
        assertFalse(guide.isShowing());

        Screens.click(first, R.id.ivLeft);
        Screens.click(Screens.row(main.get(), 0).findViewById(R.id.clTempInfo));
        HistorySyncActivity again = Screens.next(main.get(), HistorySyncActivity.class).get();
        settle();
        Screens.next(again, HistoryActivity.class);
        // On the second visit the latest popup is still the first one, so no new guide was shown.
        assertTrue(guide == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @SuppressWarnings("unchecked")
    private static List<History> lineData(LineChart chart) throws Exception {
        // Reads LineChart's private data field; the list is returned as stored, so tests can
        // compare record identity.
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        return (List<History>) data.get(chart);
    }

    private static void touch(View view, int action, float x) {
        // The y position is fixed at 10; only x matters for these drags.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void areaChartRangeRedrawsTheLineChartWithTheChosenRecords() throws Exception {
        logging(1, 30);
        HistoryActivity history = openCharts();
        View page = pages(history).get(0).getView();
        AreaChart area = page.findViewById(R.id.thumbnailChart);
        LineChart line = page.findViewById(R.id.lineChat);
        Canvas canvas = new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888));
        List<History> all = history.getHistories();

        area.draw(canvas);
        List<History> middle = lineData(line);
        // The first draw gives the line chart fewer records than all, starting after the first.
        assertTrue(middle.size() < all.size());
        assertNotSame(all.get(0), middle.get(0));

        // Dragging from the centre to the left edge moves the band to the start.
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f);
        touch(area, MotionEvent.ACTION_MOVE, 0);
        touch(area, MotionEvent.ACTION_UP, 0);
        area.draw(canvas);
        List<History> start = lineData(line);
        // The line now starts with the very first record object, and the band's size changes by at
        // most one.
        assertTrue(all.get(0) == start.get(0));
        assertEquals(middle.size(), start.size(), 1);

        touch(area, MotionEvent.ACTION_DOWN, 0);
        touch(area, MotionEvent.ACTION_MOVE, area.getWidth());
        touch(area, MotionEvent.ACTION_UP, area.getWidth());
        area.draw(canvas);
        area.draw(canvas); // from the centre the first draw stored
        List<History> end = lineData(line);
        // After the drag to the right edge the line ends with the very last record object.
        assertTrue(all.get(all.size() - 1) == end.get(end.size() - 1));

        List<History> again = new ArrayList<>(); // new records, the band where it was
        for (History record : all) {
            again.add(new History(record.getSessionID(), record.getTemp(), record.getTime()));
        }
        // New record objects are set; the band must stay at the end, now pointing at the new last
        // object.
        area.setData(1, again, 0, 34.5f, 0, 20);
        area.draw(canvas);
        assertTrue(again.get(again.size() - 1) == lineData(line).get(end.size() - 1));
    }

    @Test
    public void oneRecordDrawsItsAreaChart() throws Exception {
        logging(1, 1);
        HistoryActivity history = openCharts();
        AreaChart area = pages(history).get(0).getView().findViewById(R.id.thumbnailChart);
        area.draw(new Canvas(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888)));

        Field scaleX = AreaChart.class.getDeclaredField("scaleX");
        scaleX.setAccessible(true);
        // With a single record, the draw must leave scaleX finite, not infinite or NaN.
        assertTrue(Float.isFinite(scaleX.getFloat(area)));
    }

    private static int counted(BarChart bars) throws Exception {
        // Adds up countRangeArray, the record count across every band.
        Field counts = BarChart.class.getDeclaredField("countRangeArray");
        counts.setAccessible(true);
        return IntStream.of((int[]) counts.get(bars)).sum();
    }

    @Test
    public void barChartCountsEachRecordOnceFromTheLowestToTheHighest() throws Exception {
        logging(3, 11); // humidity 40 to 50
        HistoryActivity history = openCharts();
        BarChart bars = pages(history).get(1).getView().findViewById(R.id.barChart);
        assertEquals(11, counted(bars)); // 50 is the last band's upper edge

        // Setting the data again with the limits 50 and 40 still counts each of the 11 records
        // once.
        bars.setData(2, history.getHistories(), 50, 40);
        assertEquals(11, counted(bars));
        // Three records from -3.5 to 1.5, with the limits equal to the extremes, count three: both
        // ends are included once.
        bars.setData(1, Arrays.asList(new History(1L, -3.5f, 0L), new History(1L, -2f, 1L), new History(1L, 1.5f, 2L)), 1.5f, -3.5f);
        assertEquals(3, counted(bars));

        // Built with a null attribute set, laid out and drawn before setData, this chart must draw
        // without throwing.
        BarChart empty = new BarChart(history, null);
        empty.layout(0, 0, 400, 300);
        empty.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))); // before any data
    }
}
