/*
 * Shows the empty state of the history screen, titled with the history string, and goes back when
 * the back icon is tapped.
 */
package com.fenravel.thermoplus.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;

public class HistoryEmptyActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_empty);
        // Binding follows setContentView so that tvTitle exists before its text is set.
        ButterKnife.bind(this);
        tvTitle.setText(R.string.history);
    }


    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        onBackPressed();
    }
}
