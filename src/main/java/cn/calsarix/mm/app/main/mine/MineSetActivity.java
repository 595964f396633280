/*
 * Settings menu that lists four fixed rows in a one-column grid. The click handler maps each row
 * position to a screen: 0 privacy, 1 general, 2 about, 3 complaints and reports.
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

public class MineSetActivity extends WfcBaseActivity {

    private SettingAdapter viewAdapter;
    private GridLayoutManager layoutManager;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int contentLayout() {
        return R.layout.activity_setting_mine;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("设置");
        // The field is reassigned to the view with id mine_set_recycler_view, replacing the one
        // the binder stored. The adapter and layout manager below go on this view.
        recyclerView = (RecyclerView) findViewById(R.id.mine_set_recycler_view);
        // The same items list is shared with the adapter, so the later additions in datasGetter
        // appear after one notifyDataSetChanged call.
        viewAdapter = new SettingAdapter(this, items, itemClickAction);
        recyclerView.setAdapter(viewAdapter);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        datasGetter();
    }

    //获取数据方法
    private List<String> items = new ArrayList<>();

    /**
     * Row order here must match the switch cases in itemClickAction, because a click is resolved
     * only by its position.
     */
    private void datasGetter() {
        items.add("隐私");
        items.add("通用");
        items.add("关于");
        items.add("投诉举报");
        viewAdapter.notifyDataSetChanged();
    }

    SettingAdapter.SettiungClickAciton itemClickAction = position -> {
        switch (position) {
            case 0://隐私
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case 1://通用
                startActivity(new Intent(this, GeneralActivity.class));
                break;
            case 2://关于
                startActivity(new Intent(this, AboutActivity.class));
                break;
            // Fourth row, the complaints and reports entry.
            case 3:
                startActivity(new Intent(this, CompReportActivity.class));
                break;
            // Positions above 3 do nothing.
            default:
                break;
        }
    };

}
