/*
 * Lists three settings rows in one column: tapping row 0 opens profile editing and tapping row 2
 * opens the settings screen.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.ChangeMsgActivity;
import cn.calsarix.mm.app.main.mine.adapter.SettingAdapter;
import cn.calsarix.mm.kit.WfcBaseActivity;

import java.util.Arrays;

/**
 * The Mine panel's settings: edit the profile, the new-message switch (row 1, kept by SettingAdapter), the settings list.
 */
public class MineSettingActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_mine_setting;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("个人设置");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // Positions follow this list's order. Row 1 has no action here because its switch is
        // handled inside the adapter. Reordering the titles means changing the position checks as
        // well.
        recyclerView.setAdapter(new SettingAdapter(this, Arrays.asList("编辑资料", "新消息提醒", "设置"), position -> {
            if (position == 0) {
                startActivity(new Intent(this, ChangeMsgActivity.class));
            } else if (position == 2) {
                startActivity(new Intent(this, MineSetActivity.class));
            }
        }));
    }
}
