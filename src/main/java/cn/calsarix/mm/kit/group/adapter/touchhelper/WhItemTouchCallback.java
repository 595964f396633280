package cn.calsarix.mm.kit.group.adapter.touchhelper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags rows up and down, started by the screen rather than by a long press; no swiping. Each step goes to the
 * adapter's onItemMove; a drop after a move goes to its onItemSwiped, where the adapter saves the change.
 */
public class WhItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemThouchHelperAdapterCallback callback;
    private boolean moved;

    public WhItemTouchCallback(ItemThouchHelperAdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        moved = true;
        return callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.clearAnimation();
        if (moved) {
            moved = false;
            callback.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }
}
