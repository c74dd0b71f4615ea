/*
 * Lets the user pick a date range over the records MyApplication holds, writes the records inside
 * that range to a CSV file under external storage and offers the file through a share chooser.
 * onCreate takes the session from the first record and defaults the range to whole days, from the
 * first record's day to the last one's. export maps both dates to list indices counted from the
 * first record's time and rejects empty or out-of-range results with a toast. It then asks for the
 * storage permission, and onRequestPermissionsResult reruns it once granted.
 */
package com.fenravel.thermoplus.history;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.ExcelUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class HistoryExportActivity extends BaseActivity {
    @BindView(R.id.tvDateStart)
    TextView tvDateStart;
    @BindView(R.id.tvDateEnd)
    TextView tvDateEnd;
    @BindView(R.id.tvPresetName)
    TextView tvPresetName;

    /**
     * Start is kept at 00:00:00 and end at 23:59:59 of their days. The pickers below change only
     * the date, so these times survive a new choice.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;

    private List<History> historyList;
    private Session session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_export);
        ButterKnife.bind(this);
        // The list must hold at least one record here, because its first entry names the session.
        historyList = myApplication.getHistoryList();
        session = myApplication.getSessionBySessionID(historyList.get(0).getSessionID());
        if (session.getDeviceName().equals("")){
            tvPresetName.setVisibility(View.GONE);
        }else {
            tvPresetName.setText(session.getDeviceName());
        }

        mCalendarStart = Calendar.getInstance();
        mCalendarEnd = Calendar.getInstance();
        if (historyList.size()>0){
            mCalendarStart.setTimeInMillis(historyList.get(0).getTime());
            mCalendarEnd.setTimeInMillis(historyList.get(historyList.size()-1).getTime());
        }

        // For example, a first record at 14:30 gives a start at 00:00:00 of that day, and a last
        // record at 09:05 gives an end at 23:59:59 of its day.
        mCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
        mCalendarStart.set(Calendar.MINUTE, 0);
        mCalendarStart.set(Calendar.SECOND,0);

        mCalendarEnd.set(Calendar.HOUR_OF_DAY, 23);
        mCalendarEnd.set(Calendar.MINUTE, 59);
        mCalendarEnd.set(Calendar.SECOND,59);
        tvDateStart.setText(DateFormat.format("yyyy/MM/dd", mCalendarStart));
        tvDateEnd.setText(DateFormat.format("yyyy/MM/dd", mCalendarEnd));
    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        onBackPressed();
    }

    public void chooseStartDate(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based like Calendar's, so month passes straight through.
                mCalendarStart.set(year, month, day);
                tvDateStart.setText(DateFormat.format("yyyy/MM/dd", mCalendarStart));
            }
        }, mCalendarStart.get(Calendar.YEAR), mCalendarStart.get(Calendar.MONTH), mCalendarStart.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void chooseEndDate(View view) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                mCalendarEnd.set(year, month, day);
                tvDateEnd.setText(DateFormat.format("yyyy/MM/dd", mCalendarEnd));
            }
        }, mCalendarEnd.get(Calendar.YEAR), mCalendarEnd.get(Calendar.MONTH), mCalendarEnd.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


    public void export(View view) {
        Log.i(TAG, "export: " + (mCalendarEnd.getTimeInMillis() - mCalendarStart.getTimeInMillis()));
        //起始时间小
        if (mCalendarStart.getTimeInMillis() > mCalendarEnd.getTimeInMillis()) {
            Log.i(TAG, "export: 1");
            illegalDate();
            return;
        }
        long historyTimeStart = historyList.get(0).getTime();
        // Indices assume one record every 10 minutes (600000 ms) from the first record. A start 3
        // hours later gives 10800000 / 600000 = 18. startIndex is the first record at or after the
        // start, endIndex the first one after the end (subList's end is exclusive).
        int startIndex = (int) Math.ceil((mCalendarStart.getTimeInMillis() - historyTimeStart) / (double) Const.LOGGER_INTERVAL);
        int endIndex = (int) Math.ceil((mCalendarEnd.getTimeInMillis() - historyTimeStart) / (double) Const.LOGGER_INTERVAL);

        // Example with the 10-minute interval: a first record at 14:30 and the default range
        // covering only that day give startIndex ceil(-87) = -87, raised to 0. endIndex is
        // ceil(about 56.998) = 57, cut to 40 if the list holds 40 records.
        if (startIndex<0)
            startIndex = 0;
        // A negative end index means the end lies before the first record.
        if (endIndex<0){
            Log.i(TAG, "export: 2");
            illegalDate();
            return;
        }
        // A start after the last record leaves nothing to export. The end is clamped to the list
        // size, so the last record is still written.
        if (startIndex> historyList.size()-1){
            illegalDate();
            return;
        }
        if (endIndex> historyList.size())
            endIndex = historyList.size();
        Log.i(TAG, "export: startIndex: " + startIndex);
        Log.i(TAG, "export: endIndex: " + endIndex);


        // Equal indices leave an empty slice, which also counts as a bad range.
        if (startIndex < endIndex) {
            // The file goes to external storage: its permission first, and the export runs again
            // once it is granted.
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Const.REQUEST_CODE_STORAGE_PERMISSION)) {
                return;
            }
            // The file name holds only the start day, so two exports that start on the same day
            // use the same path.
            String path = Environment.getExternalStorageDirectory() + "/ThermoPlus/History/log" + DateFormat.format("yyyyMMdd", mCalendarStart) + ".csv";
            String[] titles;
            // Same humidity-bit test as in HistoryActivity: the humidity column is added only for
            // devices that have that bit.
            if ((session.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY)==Device.DEVICE_TYPE_HUMIDITY) {
                titles = new String[]{"time", "temperature", "humidity"};
            }else {
                titles = new String[]{"time", "temperature"};
            }
            Log.i(TAG, "export titleLength: "+titles.length);
            Log.i(TAG, "export deviceType: "+session.getDeviceType());
            // subList covers indices from startIndex up to, but not including, endIndex of the
            // held list.
            ExcelUtils.exportExcel(session.getDeviceType(),path,titles,historyList.subList(startIndex,endIndex),this);
            shareFile(Uri.fromFile(new File(path)));
        } else {
            Log.i(TAG, "export: 3");
            illegalDate();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request with its first result granted reruns export; a denial leaves
        // the screen unchanged. Passing null is fine because export never reads its View.
        if (requestCode == Const.REQUEST_CODE_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            export(null);
        }
    }

    private void illegalDate() {
        Toast.makeText(this, "wrong_date", Toast.LENGTH_SHORT).show();
    }

    private void shareFile(Uri uri) {
        // The chooser lets the user pick the app that receives the file.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/vnd.ms-excel");
        startActivity(Intent.createChooser(intent, "发送"));
    }
}
