/*
 * Connects an `ItemTouchHelper` to `DeviceAdapter`, allowing vertical drags only and passing each
 * helper event on to the adapter. Every move is accepted, and the adapter decides what to reorder
 * and save. Selection is forwarded before the base class runs. On clear, the base class resets the
 * view first and then the adapter restores its background.
 */
package com.fenravel.thermoplus.current;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 代理Adapter
     */
    private DeviceAdapter mAdapter;

    public ItemTouchHelperCallback(DeviceAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Item移动方向：上下拖动，不支持滑动
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // With no swipe flags set, `onSwiped` is never called by the helper.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {

        mAdapter.onItemMove(source, target);
        // Returning true tells the helper the move happened, so it keeps following the dragged row
        // across more targets.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder source, int direction) {
        mAdapter.onItemSwiped(source);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when the state returns to idle. The adapter touches it only in
        // non-idle states.
        mAdapter.onItemSelectedChanged(viewHolder, actionState);
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base reset runs first, so the adapter's background change is the last one applied to
        // the row.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onItemClear(viewHolder);
    }
}
