/*
 * Tests HeaderViewAdapter, which places header views before the rows of a wrapped adapter. The
 * counts and view types it reports must account for the headers, and the item positions must be
 * shifted by the header count before they reach the wrapped adapter. Change notices from the
 * wrapped adapter must reach the outer observers, with their positions shifted the same way.
 */
package cn.calsarix.mm.app.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HeaderViewAdapterTest {

    /** Items of view type 7, each a TextView showing its position. */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return 7;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void headersComeFirstAndItemsKeepTheirOwnPositions() {
        Items items = new Items();
        HeaderViewAdapter adapter = new HeaderViewAdapter(items);
        View header = new View(RuntimeEnvironment.getApplication());
        adapter.addHeaderView(header);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // One header plus three items makes four rows.
        assertEquals(4, adapter.getItemCount());
        // The header's view type creates a holder that wraps the very header view that was added.
        assertSame(header, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView);
        assertEquals(7, adapter.getItemViewType(1));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 7);
        // Outer position 3 minus one header is inner position 2, which binds "c".
        adapter.onBindViewHolder(holder, 3);
        assertEquals("c", ((TextView) holder.itemView).getText().toString());
    }

    @Test
    public void innerChangesReachTheListShiftedByTheHeaders() {
        Items items = new Items();
        HeaderViewAdapter adapter = new HeaderViewAdapter(items);
        // Two headers shift every inner position up by two.
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        List<String> seen = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen.add("changed");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seen.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                seen.add("removed " + positionStart + "+" + itemCount);
            }
        });
        items.items.add(0, "z");
        // An insert at inner 0 reaches the observer as 2+1; the list is then z, a, b, c.
        items.notifyItemInserted(0);
        items.items.remove(3);
        // Removing inner 3 ("c") reaches the observer as 5+1, and the list becomes z, a, b.
        items.notifyItemRemoved(3);
        // A full data change is passed on unchanged, as a single onChanged call.
        items.notifyDataSetChanged();
        assertEquals(Arrays.asList("inserted 2+1", "removed 5+1", "changed"), seen);
        // Three items plus two headers gives 5.
        assertEquals(5, adapter.getItemCount());
    }
}
