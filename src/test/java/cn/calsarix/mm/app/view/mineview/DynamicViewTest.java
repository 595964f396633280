package cn.calsarix.mm.app.view.mineview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.dynamic.DynamicPlayActivity;
import cn.calsarix.mm.app.main.dynamic.DynamicTestSupport;
import cn.calsarix.mm.app.main.mine.SignIn;
import cn.calsarix.mm.app.model.Dynamic;

import static cn.calsarix.mm.TestSupport.click;
import static cn.calsarix.mm.TestSupport.waitFor;
import static cn.calsarix.mm.app.main.dynamic.DynamicTestSupport.row;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.openPanel;
import static cn.calsarix.mm.app.view.mineview.MineViewTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicViewTest {

    @After
    public void closeScreens() {
        ChatTestSupport.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theVideosPageListsMyVideosTakesBackThePlayersListAndDeletes() throws Exception {
        SignIn.as("13811110020");
        DynamicTestSupport.publish("第一条");
        DynamicTestSupport.publish("第二条");
        MainActivity main = ChatTestSupport.start(MainActivity.class, null);
        View panel = openPanel(main);
        click(panel.findViewById(R.id.linear4));
        settle(panel);
        RecyclerView videos = ((PullLoadMoreRecyclerView) panel.findViewById(R.id.mine_recycler_view)).getRecyclerView();
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

        TextView issued = panel.findViewById(R.id.issue_tv), followed = panel.findViewById(R.id.focus_tv);
        ViewPager tabs = ((View) issued.getParent().getParent()).findViewById(R.id.view_pager);
        assertTrue(issued.isSelected());
        click(followed);
        assertTrue(followed.isSelected());
        assertEquals(1, tabs.getCurrentItem());
        click(issued);
        assertEquals(0, tabs.getCurrentItem());
        settle(panel);

        click(row(videos, 0));
        ShadowActivity.IntentForResult play = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DynamicPlayActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(102, play.requestCode);
        List<Dynamic> shown = (List<Dynamic>) play.intent.getSerializableExtra("dynamics");
        assertEquals(2, shown.size());
        shadowOf(main).receiveResult(play.intent, Activity.RESULT_OK,
                new Intent().putExtra("dynamics", new ArrayList<>(shown.subList(0, 1))).putExtra("page", 1));
        assertEquals(1, videos.getAdapter().getItemCount());

        settle(panel);
        click(row(videos, 0).findViewById(R.id.deleteIv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除?", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> videos.getAdapter().getItemCount() == 0);
        assertEquals(1, DynamicTestSupport.post("https://app.example:8888/dynamics/mydynamicsque", "page", "1").getAsJsonArray().size());
    }
}
