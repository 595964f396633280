/*
 * Complaint screen that lists six fixed report reasons in a one-column grid. Tapping any row opens
 * ReportSomebodyActivity.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.mine.adapter.SettingAdapter;
import cn.calsarix.mm.kit.WfcBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CompReportActivity extends WfcBaseActivity {

    private SettingAdapter viewAdapter;
    private GridLayoutManager layoutManager;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int contentLayout() {
        return R.layout.activity_comp_report;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("投诉举报");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter gets the same list object that datasGetter fills afterwards, so adding rows
        // and calling notifyDataSetChanged is enough to show them.
        viewAdapter = new SettingAdapter(this, items, itemClickAction);
        recyclerView.setAdapter(viewAdapter);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        datasGetter();
    }

    /**
     * The position is ignored: every reason leads to the same screen, and nothing records which
     * one was chosen.
     */
    SettingAdapter.SettiungClickAciton itemClickAction = position -> {
        startActivity(new Intent(this, ReportSomebodyActivity.class));
    };

    //获取数据方法
    private List<String> items = new ArrayList<>();

    private void datasGetter() {
        items.add("对方发布色情/违法等不良信息");
        items.add("对方存在欺诈骗钱行为");
        items.add("对方对我进行骚扰");
        items.add("侵犯未成年人权益");
        items.add("对方存在其他违规行为");
        items.add("提供考试舞弊行为");
        viewAdapter.notifyDataSetChanged();
    }

}
