/*
 * Drives the history table screen end to end under Robolectric. A thermometer with COUNT logged
 * records is paired, synced into the app, and HistoryFormActivity is opened from the charts. Tests
 * check day labels with their ranges, text colour against a highest limit of 27, trend icons
 * including across midnight, and scrolling to a date chosen from a label. They also check remarks
 * with pictures and CSV export of a chosen range with its share intent. positions maps each record
 * to its adapter position by adding one label before each day's first record.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.history.HistoryActivity;
import com.fenravel.thermoplus.history.HistoryExportActivity;
import com.fenravel.thermoplus.history.HistoryFormActivity;
import com.fenravel.thermoplus.history.HistorySyncActivity;
import com.fenravel.thermoplus.history.remark.HistoryRemarkActivity;
import com.fenravel.thermoplus.stubs.StandInThermometer;
import com.fenravel.thermoplus.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTableTest {

    private static final int COUNT = 200; // over 33 hours: at least two days

    private Device device;
    private List<History> records;

    /**
     * A thermometer logging COUNT records (temperature 20 + n / 16), paired from the list, synced,
     * its charts shown; returns the table opened from the charts.
     */
    private HistoryFormActivity table(int type) throws Exception {
        ActivityController<CurrentActivity> main = Screens.launchMain();
        Screens.app().setUnitCelsius(true);
        // type is passed through unchanged; the tests use 1 and 3, and only the type-3 export
        // expects a humidity column.
        StandInThermometer thermometer = new StandInThermometer("A4:C1:38:00:00:01", type);
        // COUNT intervals of 600 s plus 30, matching the COUNT records logged below ten minutes
        // apart.
        thermometer.setRuntime(COUNT * 600L + 30);
        for (int n = 0; n < COUNT; n++) {
            // Record n reads 20 + n/16: n = 112 gives exactly 27.0, n = 113 gives 27.0625 and the
            // last, n = 199, gives 32.4375; humidity is 20 higher.
            thermometer.log(20 + n / 16f, 40 + n / 16f);
        }
        device = Screens.pairListed(main, thermometer);
        Session session = Screens.app().getSessionBySessionID(device.getSessionID());
        // A highest limit of 27 on the session is what the colour checks below compare against.
        session.setTempType(Device.HAVE_HIGHEST);
        session.setPresetHighest(27);
        Screens.app().updateSession(session);
        thermometer.advertise();
        Screens.idle();
        // The row's temperature area opens history sync; main is paused because the next activity
        // takes over.
        Screens.click(Screens.row(main.get(), 0).findViewById(R.id.clTempInfo));
        main.pause();
        HistorySyncActivity sync = Screens.next(main.get(), HistorySyncActivity.class).get();
        // Ten idle steps of 100 ms let the sync run before waiting for all COUNT records to be
        // stored.
        for (int i = 0; i < 10; i++) {
            Screens.idleFor(100);
        }
        Screens.awaitHistories(device.getSessionID(), COUNT);
        // Expected values are computed from these stored records, so tests use stored times rather
        // than the times logged.
        records = Screens.app().getHistoryList();
        HistoryActivity charts = Screens.next(sync, HistoryActivity.class).get();
        Screens.click(charts, R.id.ivRight);
        return Screens.next(charts, HistoryFormActivity.class).get();
    }

    private static RecyclerView laidOut(HistoryFormActivity table) {
        return Screens.laidOut(table.findViewById(R.id.rvHistoryForm));
    }

    /**
     * Scrolls, then lays out again so a holder exists; findViewHolderForAdapterPosition gives null
     * for a position not laid out.
     */
    private static View item(HistoryFormActivity table, int position) {
        RecyclerView list = laidOut(table);
        list.scrollToPosition(position);
        laidOut(table);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Two times fall on the same day here when their day-of-year numbers match.
     */
    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** Adapter position of each record: one label before each day's first record. */
    private List<Integer> positions() {
        List<Integer> positions = new ArrayList<>();
        int labels = 0;
        for (int n = 0; n < records.size(); n++) {
            // Example: with records 0 to 5 on day one and 6 on day two, record 0 gets position 1,
            // record 5 position 6, the second label 7 and record 6 position 8.
            if (n == 0 || dayOf(records.get(n).getTime()) != dayOf(records.get(n - 1).getTime())) {
                labels++;
            }
            positions.add(n + labels);
        }
        return positions;
    }

    private static int trend(View row) {
        // Identifies the icon by the drawable resource it was created from, read through
        // Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.vTrend)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tableShowsDayLabelsWithTheirExtremesColoursAndTrends() throws Exception {
        HistoryFormActivity table = table(1);
        List<Integer> positions = positions();
        // The last record's position minus its index is the label count, e.g. 2 when the records
        // span two days.
        int labels = positions.get(COUNT - 1) - (COUNT - 1);
        // One adapter item per record plus one per day label.
        assertEquals(COUNT + labels, laidOut(table).getAdapter().getItemCount());

        View label = item(table, 0);
        assertEquals(DateFormat.format("yyyy-MM-dd", records.get(0).getTime()).toString(), text(label, R.id.tvDate));
        // This starts at record 0; the loop walks while positions stay consecutive and stops at
        // the last record before the next label.
        int lastOfDay = positions.indexOf(positions.get(0)) ;
        while (lastOfDay + 1 < COUNT && positions.get(lastOfDay + 1) == positions.get(lastOfDay) + 1) {
            lastOfDay++;
        }
        // Values only rise, so the first label shows the day's last record as highest and record
        // 0's 20.00 as lowest.
        assertEquals(String.format("%.2f°/20.00°", 20 + lastOfDay / 16f), text(label, R.id.tvTempRange));

        int normal = table.getResources().getColor(R.color.tempNormal);
        int outOfRange = table.getResources().getColor(R.color.tempOutOfRange);
        View at27 = item(table, positions.get(112)); // 27.0, the limit itself
        View above = item(table, positions.get(113)); // 27.0625
        // At exactly 27, the limit itself, the colour stays normal; only above it does it change.
        assertEquals(normal, ((TextView) at27.findViewById(R.id.tvTemp)).getCurrentTextColor());
        assertEquals(outOfRange, ((TextView) above.findViewById(R.id.tvTemp)).getCurrentTextColor());
        assertEquals("27.06°", text(above, R.id.tvTemp));
        // Chooses a record whose row directly follows the previous record with no label between,
        // since a day's first record compares with the day before.
        int rising = positions.get(113) - 1 == positions.get(112) ? 113 : 114;
        assertEquals(R.drawable.ic_trend_up, trend(item(table, positions.get(rising))));
        // Position 1 is record 0, which has no earlier record, and shows no change.
        assertEquals(R.drawable.ic_trend_no_change, trend(item(table, 1)));
    }

    @Test
    public void aDaysFirstRecordTrendsFromThePreviousDaysLastRecord() throws Exception {
        HistoryFormActivity table = table(1);
        List<Integer> positions = positions();
        // Ends at the second day's first record, the first index whose position jumps by two
        // because of a label.
        int first = 1;
        while (positions.get(first) == positions.get(first - 1) + 1) {
            first++;
        }
        RecyclerView list = laidOut(table);

        records.get(first - 1).setTemp(22.5f); // 23:59, then 00:09 below it, both in range
        records.get(first).setTemp(21f);
        list.getAdapter().notifyDataSetChanged();
        // 22.5 before midnight and 21 after it must give a down arrow on the new day's first row.
        assertEquals(R.drawable.ic_trend_down, trend(item(table, positions.get(first))));

        records.get(first - 1).setTemp(28f); // both above the limit, unchanged
        records.get(first).setTemp(28f);
        list.getAdapter().notifyDataSetChanged();
        // Equal values over 27 give no change even across the label.
        assertEquals(R.drawable.ic_trend_no_change, trend(item(table, positions.get(first))));
    }

    @Test
    public void dateChosenInTheLabelDialogScrollsToThatDay() throws Exception {
        HistoryFormActivity table = table(1);
        History last = records.get(COUNT - 1);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(last.getTime());

        // The first day's label opens a date picker; choosing the last record's day and confirming
        // scrolls the table.
        Screens.click(item(table, 0).findViewById(R.id.vHistoryLabel));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        List<Integer> positions = positions();
        // Walks back from the last record to the first record of the same day.
        int firstOfLastDay = COUNT - 1;
        while (dayOf(records.get(firstOfLastDay - 1).getTime()) == day.get(Calendar.DAY_OF_YEAR)) {
            firstOfLastDay--;
        }
        RecyclerView list = laidOut(table);
        // That day's label sits one position before its first record and must be the first visible
        // item.
        assertEquals(positions.get(firstOfLastDay) - 1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    private static Intent picture(File dir) throws Exception {
        // Writes a 4x4 PNG into dir and returns an intent pointing at it, as a picker result
        // would.
        File file = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    private static HistoryRemarkActivity openRemark(HistoryFormActivity table, int position) {
        Screens.click(item(table, position).findViewById(R.id.vHistoryItem));
        return Screens.next(table, HistoryRemarkActivity.class).get();
    }

    @Test
    public void remarkWithTextAndPictureShowsInTheRowAndThePictureCanGo() throws Exception {
        HistoryFormActivity table = table(1);
        // Record 5's adapter position, one past its index because of the first label.
        int position = positions().get(5);

        HistoryRemarkActivity remark = openRemark(table, position);
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm", records.get(5).getTime()).toString(), text(remark.getWindow().getDecorView(), R.id.tvTime));
        ((EditText) remark.findViewById(R.id.etRemark)).setText("door open");
        Screens.click(Screens.withText(remark, R.string.history_remark_add_picture));
        // Takes the intent the remark screen started for a picture and answers it with the PNG.
        Intent pick = shadowOf(remark).getNextStartedActivityForResult().intent;
        shadowOf(remark).receiveResult(pick, HistoryRemarkActivity.RESULT_OK, picture(remark.getCacheDir()));
        Screens.idle();
        assertEquals(1, ((android.view.ViewGroup) remark.findViewById(R.id.vImages)).getChildCount());
        Screens.click(Screens.withText(remark, R.string.save));
        Screens.returnResult(table, remark);

        // The row prefixes [Picture] while the remark has one; the database column holds only the
        // text.
        assertEquals("[Picture]door open", text(item(table, position), R.id.tvRemark));
        assertEquals("door open", Screens.sql("SELECT REMARK FROM HISTORY WHERE _id = ?", String.valueOf(records.get(5).getHistoryID())));

        remark = openRemark(table, position);
        // Deleting the one picture leaves no image views; after saving, the row shows the plain
        // remark.
        Screens.click(remark.findViewById(R.id.vDelete));
        assertEquals(0, ((android.view.ViewGroup) remark.findViewById(R.id.vImages)).getChildCount());
        Screens.click(Screens.withText(remark, R.string.save));
        Screens.returnResult(table, remark);
        assertEquals("door open", text(item(table, position), R.id.tvRemark));
    }

    private static void chooseDate(HistoryExportActivity export, int row, Calendar date) {
        // The date text's parent row is what takes the click; the picker that opens is then
        // confirmed with the given date.
        Screens.click((View) export.findViewById(row).getParent());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static Calendar dayOfRecord(History record, int plusDays) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(record.getTime());
        // Adding to DAY_OF_MONTH rolls over month and year ends.
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    @Test
    public void exportWritesExactlyTheChosenDaysRecordsAndSharesThem() throws Exception {
        // Type 3 gives the humidity column checked below.
        HistoryFormActivity table = table(3);
        Screens.click(table, R.id.ivRight);
        HistoryExportActivity export = Screens.next(table, HistoryExportActivity.class).get();
        Calendar second = dayOfRecord(records.get(0), 1);
        // Only the start is set, to the day after the first record's day.
        chooseDate(export, R.id.tvDateStart, second);

        Screens.click(Screens.withText(export, R.string.history_export));
        // Export first asks for storage permission, with REQUEST_CODE_STORAGE_PERMISSION as its
        // request code.
        assertEquals(Const.REQUEST_CODE_STORAGE_PERMISSION, Screens.allow(export));

        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File csv = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file name carries the start date as yyyyMMdd under ThermoPlus/History in external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ThermoPlus/History/log" + DateFormat.format("yyyyMMdd", second) + ".csv"), csv);
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("time,temperature,humidity", lines.get(0));
        int first = 0;
        while (dayOf(records.get(first).getTime()) != second.get(Calendar.DAY_OF_YEAR)) {
            first++;
        }
        // Every record from the second day's first one onward is exported: COUNT minus first lines
        // after the title line.
        assertEquals(COUNT - first, lines.size() - 1);
        History firstExported = records.get(first);
        // Each line is the time to the minute, the temperature with two decimals and the humidity
        // with one.
        assertEquals(DateFormat.format("yyyy-MM-dd HH:mm", firstExported.getTime()) + ","
                + String.format("%.2f", firstExported.getTemp()) + "," + String.format("%.1f", firstExported.getHumidity()), lines.get(1));
        // Record 199: 32.4375 shows as 32.44 and 52.4375 as 52.4; substring 17 skips the
        // 16-character time and its comma.
        assertEquals("32.44,52.4", lines.get(lines.size() - 1).substring(17));
    }

    @Test
    public void startAfterTheEndOrAfterTheLastRecordIsRefused() throws Exception {
        HistoryFormActivity table = table(1);
        Screens.click(table, R.id.ivRight);
        HistoryExportActivity export = Screens.next(table, HistoryExportActivity.class).get();
        History last = records.get(COUNT - 1);

        // A start the day after the last record is refused with the wrong_date toast.
        chooseDate(export, R.id.tvDateStart, dayOfRecord(last, 1));
        Screens.click(Screens.withText(export, R.string.history_export));
        assertEquals("wrong_date", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An end two days after it keeps start before end, but start is still past the last
        // record, so it is refused again.
        chooseDate(export, R.id.tvDateEnd, dayOfRecord(last, 2));
        Screens.click(Screens.withText(export, R.string.history_export));
        assertEquals("wrong_date", ShadowToast.getTextOfLatestToast());
        // Neither attempt may have started a share chooser.
        for (Intent started = shadowOf(export).getNextStartedActivity(); started != null; started = shadowOf(export).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }
}
