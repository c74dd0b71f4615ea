/*
 * Shows the stored history records of one session as a day-grouped table, with the session's
 * device name as a header. onCreate takes the records from the application object, looks up the
 * session through the first record's session ID, and builds the adapter, which inserts a label row
 * before each day. The activity keeps the adapter's expanded list, because click positions index
 * that list. Tapping a day label opens a date picker that scrolls to the chosen day; tapping a
 * record opens its remark screen, and a successful return rebinds that row.
 */
package com.fenravel.thermoplus.history;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.history.remark.FormItemDecoration;
import com.fenravel.thermoplus.history.remark.HistoryRemarkActivity;
import com.fenravel.thermoplus.utils.Const;

import java.util.Calendar;
import java.util.List;

public class HistoryFormActivity extends BaseActivity {

    @BindView(R.id.tvPresetName)
    TextView tvPresetName;
    @BindView(R.id.rvHistoryForm)
    RecyclerView rvHistoryForm;

    /**
     * Date the picker opens on; each accepted pick overwrites its month and day, so the next
     * dialog opens where the last one left off.
     */
    private Calendar mCalendar;
    /**
     * Records as the application holds them, without label rows; it must not be empty, since its
     * first and last entries are read.
     */
    private List<History> historyList;
    private HistoryFormAdapter historyFormAdapter;
    /**
     * Shared with moveToPosition so that a picked day can be scrolled to the top of the list.
     */
    private LinearLayoutManager manager;
    /**
     * The adapter's own list with label rows included. A row index from a click matches this list,
     * not historyList: the first record sits at position 1, after its day label.
     */
    private List<History> adapterHistoryList;
    private Session session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_form);
        ButterKnife.bind(this);

        // The calendar must exist before initData, which sets its time.
        mCalendar = Calendar.getInstance();

        // initData must run first, because the adapter needs both the record list and the session
        // it finds.
        initData();
        initAdapter();
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvHistoryForm.setLayoutManager(manager);
        rvHistoryForm.setAdapter(historyFormAdapter);
        rvHistoryForm.addItemDecoration(new FormItemDecoration(this, DividerItemDecoration.VERTICAL));

        // An empty device name hides the header instead of showing a blank line; the name must be
        // non-null for equals to be called.
        if (session.getDeviceName().equals("")) {
            tvPresetName.setVisibility(View.GONE);
        } else {
            tvPresetName.setText(session.getDeviceName());
        }

    }

    private void initData() {
        historyList = myApplication.getHistoryList();
        Log.i(TAG, "initData: " + historyList);
        // The session is looked up from the first record only, so every record is treated as
        // belonging to that session.
        session = myApplication.getSessionBySessionID(historyList.get(0).getSessionID());
        // The date dialog opens on the last record's day, in the records' year.
        mCalendar.setTimeInMillis(historyList.get(historyList.size() - 1).getTime());
    }

    /**
     * The offset of 0 places row n at the top of the list rather than just scrolling until it is
     * visible somewhere.
     */
    public static void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        mRecyclerView.scrollToPosition(n);
        manager.scrollToPositionWithOffset(n, 0);
    }

    private void initAdapter() {
        Log.i(TAG, "initAdapter before: ");
        historyFormAdapter = new HistoryFormAdapter(historyList, session);
        adapterHistoryList = historyFormAdapter.getHistoryList();
        historyFormAdapter.setItemClickListener(new HistoryFormAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Log.i(TAG, "onItemClick: " + i);
                switch (view.getId()) {
                    case R.id.vHistoryLabel:
                        new DatePickerDialog(HistoryFormActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                // Picks in any other year are ignored, because getDatePosition
                                // matches on day of year alone and would find the same day in a
                                // different year.
                                if (year == mCalendar.get(Calendar.YEAR)) {

                                    mCalendar.set(Calendar.MONTH, month);
                                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    // For example, picking 5 March in a non-leap year gives day of
                                    // year 64, and the first row on that day is its label row,
                                    // which then scrolls to the top.
                                    int position = historyFormAdapter.getDatePosition(mCalendar.get(Calendar.DAY_OF_YEAR));

                                    moveToPosition(manager, rvHistoryForm, position);
                                }
                            }
                        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();

                        break;
                    case R.id.vHistoryItem:
                        Intent intent = new Intent(HistoryFormActivity.this, HistoryRemarkActivity.class);

                        // The position is sent along so that the result can name the row to
                        // refresh; the ID identifies the record itself.
                        intent.putExtra(Const.EXTRA_NAME_HISTORY_POSITION, i);
                        intent.putExtra(Const.EXTRA_NAME_HISTORY_ID, adapterHistoryList.get(i).getHistoryID());
                        startActivityForResult(intent, Const.REQUEST_CODE_HISTORY_REMARK);
                        break;
                    default:
                        break;
                }

            }
        });
        Log.i(TAG, "initAdapter after: ");
    }

    @OnClick({R.id.ivLeft, R.id.ivRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ivRight:
                startActivity(new Intent(this, HistoryExportActivity.class));

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Const.REQUEST_CODE_HISTORY_REMARK:
                    // With RESULT_OK the result intent is read without a null check; a missing
                    // extra falls back to row 0.
                    int position = data.getIntExtra(Const.EXTRA_NAME_HISTORY_POSITION, 0);

                    // Rebinding reads the remark text and images again from the History object
                    // held in the adapter's list.
                    historyFormAdapter.notifyItemChanged(position);
                    break;
                default:
                    break;
            }
        }
    }
}
