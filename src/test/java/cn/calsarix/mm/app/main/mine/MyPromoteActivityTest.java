package cn.calsarix.mm.app.main.mine;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.calsarix.mm.R;

import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPromoteActivityTest {

    /** Scrolls the list to its last row, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCountsAndPagesThroughThePromotedUsers() throws Exception {
        SignIn.as("13900000001");
        MyPromoteActivity activity = Robolectric.buildActivity(MyPromoteActivity.class).setup().get();
        RecyclerView list = activity.recyclerView.getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        waitFor(() -> activity.promoteTv3.getText().length() > 0);
        assertEquals("28", activity.promoteTv1.getText().toString());
        assertEquals("35", activity.promoteTv2.getText().toString());
        assertEquals("280", activity.promoteTv3.getText().toString());
        list.measure(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.phoneTv);
        assertEquals("[有效] 13700000001", first.getText().toString());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 35);

        scrollToEnd(list);
        waitFor(() -> "没有更多数据啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, list.getAdapter().getItemCount());
    }
}
