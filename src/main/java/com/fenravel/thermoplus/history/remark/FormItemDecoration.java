package com.fenravel.thermoplus.history.remark;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The thin divider between the rows of the history table (orientation 1 = vertical).
 */
public class FormItemDecoration extends DividerItemDecoration {

    public FormItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
