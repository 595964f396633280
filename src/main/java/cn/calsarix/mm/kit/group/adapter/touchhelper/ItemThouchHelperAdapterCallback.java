package cn.calsarix.mm.kit.group.adapter.touchhelper;

/**
 * An adapter whose rows can be dragged: told of each step of a drag, and when the drag is dropped.
 */
public interface ItemThouchHelperAdapterCallback {

    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The dragged row was dropped at the position (after having moved).
     */
    void onItemSwiped(int position);
}
