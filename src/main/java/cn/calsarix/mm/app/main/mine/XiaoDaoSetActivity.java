/*
 * Shows a one-column settings list of three fixed entries. afterViews attaches a SettingAdapter
 * over items along with a one-column GridLayoutManager. datasGetter then fills items and notifies
 * the adapter. Item clicks do nothing.
 */
package cn.calsarix.mm.app.main.mine;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.mine.adapter.SettingAdapter;
import cn.calsarix.mm.kit.WfcBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class XiaoDaoSetActivity extends WfcBaseActivity {

    @Bind(R.id.daoSetRecyclerView)
    RecyclerView recyclerView;
    private SettingAdapter viewAdapter;
    private GridLayoutManager layoutManager;

    @Override
    protected int contentLayout() {
        return R.layout.activity_xiao_dao_set;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        
        setTitle("小导设置");

        // items and itemClickAction are field initializers, so they are set before afterViews runs
        // even though they are declared below it.
        viewAdapter = new SettingAdapter(this, items, itemClickAction);
        recyclerView.setAdapter(viewAdapter);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        datasGetter();
    }

    SettingAdapter.SettiungClickAciton itemClickAction = position -> {
    };

    private List<String> items = new ArrayList<>();

    /**
     * Appends rather than replaces, so the list holds exactly three entries only because this runs
     * once, from afterViews.
     */
    private void datasGetter() {
        items.add("语音播报");
        items.add("全时语音");
        items.add("语音唤醒");

        viewAdapter.notifyDataSetChanged();
    }
}
