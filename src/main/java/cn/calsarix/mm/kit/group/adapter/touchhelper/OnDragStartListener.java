package cn.calsarix.mm.kit.group.adapter.touchhelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a row (the screens start it on a long press).
 */
public interface OnDragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
