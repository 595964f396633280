/*
 * Wraps another RecyclerView adapter with fixed header views before its items and footer views
 * after them, all in one position space. Headers and footers take view types from their own
 * ranges. That lets onCreateViewHolder tell them from the inner adapter's types and wrap the
 * stored view in a bare holder. Every other type and every inner position goes to the inner
 * adapter.
 */
package cn.calsarix.mm.app.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views above the items of another adapter. The inner adapter sees its own positions, and its
 * notify calls reach the RecyclerView shifted by the headers.
 */
public class HeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from here up to MIN_VALUE + number of headers are the headers'.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    /**
     * View types from here up to FOOTER_TYPE + number of footers are the footers'.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;
    private final RecyclerView.Adapter adapter;
    /**
     * A header's index in this list is both its row position and the offset of its view type from
     * HEADER_TYPE.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderViewAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner positions are shifted past the headers: with 2 headers, an inner change at
                // 0 is reported at 2.
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Each moved item is reported as its own single move, with both ends shifted by
                // the header count.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
                }
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // The new header is the last header, so its row sits at headers.size() - 1, ahead of every
        // inner item.
        notifyItemInserted(headers.size() - 1);
    }

    /**
     * Shows the view below the items.
     */
    public void addFooterView(View view) {
        footers.add(view);
        // The count is taken after adding, so the new footer is the last row.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int item = position - headers.size();
        // With 2 headers, 3 inner items and 1 footer: position 1 gives HEADER_TYPE + 1, position 3
        // asks the inner adapter for item 1, and position 5 is item 3, giving FOOTER_TYPE + 0.
        return item < adapter.getItemCount() ? adapter.getItemViewType(item) : FOOTER_TYPE + item - adapter.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inner adapter's view types must stay outside both ranges, or its rows would be built
        // from a header or footer view.
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) {
            };
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only inner rows are bound, at their inner position; header and footer rows keep their
        // views as given.
        if (position >= headers.size() && position < headers.size() + adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position - headers.size());
        }
    }
}
