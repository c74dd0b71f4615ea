/*
 * Callback contract through which `ItemTouchHelperCallback` passes drag, swipe, select and clear
 * events to `DeviceAdapter`.
 */
package com.fenravel.thermoplus.current;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    /**
     * 当Item移动时
     */
    void onItemMove(RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder);

    void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
