/*
 * Turns a time-ordered list of History records into RecyclerView rows, with a date label row
 * before each day's first record. The constructor copies the list and inserts labels marked by
 * session ID -1. getItemViewType reads that marker, and onCreateViewHolder picks a record layout
 * with or without humidity from the session's device-type bits. Labels show the date and that
 * day's temperature range; records show time, temperature colored by the session's limits, a trend
 * arrow, the remark, and humidity when present. getDatePosition finds a day's first row, and
 * clicks report the adapter position through OnItemClickListener.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryFormAdapter extends RecyclerView.Adapter {
    private static final String TAG = "HistoryFormAdapter";
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_FORM = 2;

    private List<History> historyList;
    private OnItemClickListener itemClickListener;
    private Session session;

    public HistoryFormAdapter(List<History> historyList, Session session) {
        this.session = session;
        // The list is copied, so inserting labels leaves the caller's list untouched.
        this.historyList = new ArrayList<>(historyList);
        Calendar mCalendar = Calendar.getInstance();
        int day = -1;
        // Insert a date label (session ID -1) before the first record of each day
        for (int i = 0; i < this.historyList.size(); i++) {
            // Days are compared by day of year only; the year plays no part.
            mCalendar.setTimeInMillis(this.historyList.get(i).getTime());
            if (day != mCalendar.get(Calendar.DAY_OF_YEAR)) {
                day = mCalendar.get(Calendar.DAY_OF_YEAR);
                // A label takes the time of its day's first record, so both its date text and
                // getDatePosition match that day.
                this.historyList.add(i, new History(-1L, 0.0F, this.historyList.get(i).getTime()));
                // This skips the record just pushed to i + 1, so the loop resumes at the next
                // record. For example, Mon 9:00, Mon 10:00, Tue 8:00 becomes [Mon label, 9:00,
                // 10:00, Tue label, 8:00].
                i++;
            }
        }
    }

    public List<History> getHistoryList() {
        return historyList;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        switch (i) {
            case TYPE_LABEL:
                holder = new LabelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_form_label, viewGroup, false));
                break;
            case TYPE_FORM:

                // Any device type with the humidity bit set gets the layout that has a humidity
                // column.
                if ((session.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
                    holder = new FormViewHolderWithHumidity(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_form_item_with_humidity, viewGroup, false));
                } else {
                    holder = new FormViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_form_item, viewGroup, false));
                }
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Log.i(TAG, "onBindViewHolder i: " + i);
        if (viewHolder instanceof LabelViewHolder) {
            LabelViewHolder labelViewHolder = (LabelViewHolder) viewHolder;
            labelViewHolder.tvDate.setText(DateFormat.format("yyyy-MM-dd", historyList.get(i).getTime()));
            // Reading i + 1 relies on the constructor placing a label only directly before a
            // record.
            float max = historyList.get(i + 1).getTemp();
            float min = historyList.get(i + 1).getTemp();
            // The scan stops at the next label, so the range covers one day. For example, 20.5,
            // 22.0 and 19.8 show as max 22.0 first, then min 19.8.
            for (int k = i + 2; k < historyList.size(); k++) {
                if (historyList.get(k).getSessionID() == -1) {
                    break;
                }
                if (historyList.get(k).getTemp() > max) {
                    max = historyList.get(k).getTemp();
                }
                if (historyList.get(k).getTemp() < min) {
                    min = historyList.get(k).getTemp();
                }
            }
            labelViewHolder.tvTempRange.setText(Utils.showTempWithUnit(max) + "/" + Utils.showTempWithUnit(min));
        } else if (viewHolder instanceof FormViewHolder) {
            FormViewHolder formViewHolder = (FormViewHolder) viewHolder;
            History history = historyList.get(i);
            // The remark is shown when there is non-empty text or at least one image; images add a
            // "[Picture]" prefix before the text.
            if ((history.getRemark() != null && !history.getRemark().equals("")) || history.getRemarkImgs().size() != 0) {
                formViewHolder.tvRemark.setVisibility(View.VISIBLE);
                formViewHolder.tvRemark.setText((history.getRemarkImgs().size() == 0 ? "" : "[Picture]")
                        + (history.getRemark() == null ? "" : history.getRemark()));
            } else {
                formViewHolder.tvRemark.setVisibility(View.GONE);
            }

            float temp = history.getTemp();
            // The trend compares with the previous record, passing over a day's label.
            int previous = historyList.get(i - 1).getSessionID() == -1 ? i - 2 : i - 1;
            formViewHolder.tvTime.setText(DateFormat.format("HH:mm", history.getTime()));
            formViewHolder.tvTemp.setText(Utils.showTempWithUnit(temp));
            // A value counts as out of range only when a limit's flag is set and the value is past
            // that limit; with no flags set, every value shows in the normal color.
            if (((session.getTempType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) && temp < session.getPresetLowest() ||
                    (((session.getTempType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) && temp > session.getPresetHighest())) {
                formViewHolder.tvTemp.setTextColor(formViewHolder.tvTemp.getContext().getResources().getColor(R.color.tempOutOfRange));
                // Row 0 is always a label, so row 1 holds the very first record and has nothing to
                // compare with.
                if (i == 1) {
                    formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_no_change);
                } else {
                    if (temp < historyList.get(previous).getTemp()) {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_down);
                    } else if (temp == historyList.get(previous).getTemp()) {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_no_change);
                    } else {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_up);
                    }
                }
            } else {
                formViewHolder.tvTemp.setTextColor(formViewHolder.tvTemp.getContext().getResources().getColor(R.color.tempNormal));
                if (i == 1) {
                    formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_no_change);
                } else {
                    if (temp < historyList.get(previous).getTemp()) {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_down);
                    } else if (temp == historyList.get(previous).getTemp()) {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_no_change);
                    } else {
                        formViewHolder.vTrend.setImageResource(R.drawable.ic_trend_up);
                    }
                }
            }
            // The humidity holder extends FormViewHolder, so it has already taken the temperature
            // branch above; here it only adds the humidity value and its color.
            if (viewHolder instanceof FormViewHolderWithHumidity) {
                FormViewHolderWithHumidity formWithHumidityViewHolder = (FormViewHolderWithHumidity) viewHolder;

                float humidity = history.getHumidity();
                formWithHumidityViewHolder.tvHumidity.setText(Utils.showHumidityWithUnit(humidity));

                if (((session.getHumidityType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) && humidity < session.getPresetLowestHumidity() ||
                        (((session.getHumidityType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) && humidity > session.getPresetHighestHumidity())) {
                    formWithHumidityViewHolder.tvHumidity.setTextColor(formWithHumidityViewHolder.tvHumidity.getContext().getResources().getColor(R.color.tempOutOfRange));
                } else {
                    formWithHumidityViewHolder.tvHumidity.setTextColor(formWithHumidityViewHolder.tvHumidity.getContext().getResources().getColor(R.color.tempNormal));
                }
            }
        }


    }

    /**
     * Returns the first row whose time falls on the given day of year, which is that day's label
     * row, or -1 when no record matches.
     */
    public int getDatePosition(int day) {
        Calendar mCalendar = Calendar.getInstance();
        for (int i = 0; i < historyList.size(); i++) {
            mCalendar.setTimeInMillis(historyList.get(i).getTime());
            if (day == mCalendar.get(Calendar.DAY_OF_YEAR))
                return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The -1 session ID set by the constructor is the only thing that marks a label row.
        if (historyList.get(position).getSessionID() == -1)
            return TYPE_LABEL;
        else
            return TYPE_FORM;
    }


    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDate;
        TextView tvTempRange;
        TextView tvRemark;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTempRange = itemView.findViewById(R.id.tvTempRange);
            tvRemark = itemView.findViewById(R.id.tvRemark);
            // The listener sits on the inner label view, whose ID the activity's click handler
            // checks; setItemClickListener must be called before any row is clicked.
            itemView.findViewById(R.id.vHistoryLabel).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    class FormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView vTrend;
        TextView tvTemp;
        TextView tvTime;
        TextView tvRemark;


        public FormViewHolder(@NonNull View itemView) {
            super(itemView);
            vTrend = itemView.findViewById(R.id.vTrend);
            tvTemp = itemView.findViewById(R.id.tvTemp);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvRemark = itemView.findViewById(R.id.tvRemark);
            // This is the record's counterpart to the label's listener: the activity tells the two
            // apart by this view's ID and uses the position to reach the record.
            itemView.findViewById(R.id.vHistoryItem).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Used only when the session's device type has the humidity bit set.
     */
    class FormViewHolderWithHumidity extends FormViewHolder {
        TextView tvHumidity;

        public FormViewHolderWithHumidity(@NonNull View itemView) {
            super(itemView);
            tvHumidity = itemView.findViewById(R.id.tvHumidity);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }
}
