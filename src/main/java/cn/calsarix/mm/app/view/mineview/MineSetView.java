/*
 * Builds the settings page that MineView shows inside its pager. The page is a four-column grid of
 * six cells whose taps open settings screens or log out. createView inflates it once, hands the
 * shared items list to the adapter and fills that list. itemAction maps each tapped position to
 * the entry at the same index in datasGetter, so the two must keep the same order. The back label
 * hands control to MineView.backSet, which scrolls the pager to its main page.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.main.SplashActivity;
import cn.calsarix.mm.app.main.mine.AboutActivity;
import cn.calsarix.mm.app.main.mine.CallActivity;
import cn.calsarix.mm.app.main.mine.GeneralActivity;
import cn.calsarix.mm.app.main.mine.PrivacyActivity;
import cn.calsarix.mm.app.model.BaseUiModel;
import cn.calsarix.mm.app.view.mineview.adapter.MineSetAdapter;
import cn.calsarix.mm.kit.ChatManagerHolder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class MineSetView {

    private TextView back_tv;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private Context context;
    private View contentView;
    private MineView baseView;
    /**
     * Given to the adapter before datasGetter fills it; the notifyDataSetChanged call at the end
     * of datasGetter asks the adapter to redraw with the six entries.
     */
    private List<BaseUiModel> items = new ArrayList<>();
    private MineSetAdapter viewAdapter;

    public MineSetView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    public View createView() {
        // Inflates only on the first call, so repeated calls return the same view and datasGetter
        // never appends the six cells twice.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_set, null);
            initView();
        }
        return contentView;
    }

    /**
     * Positions follow the order of datasGetter: 1 privacy, 2 general, 3 about, 4 call screen, 5
     * logout; position 0 starts nothing.
     */
    MineSetAdapter.MineSetAdapterAction itemAction = (pos) -> {
        switch (pos) {
            case 0:
                break;
            case 1:
                context.startActivity(new Intent(context, PrivacyActivity.class));
                break;
            case 2:
                context.startActivity(new Intent(context, GeneralActivity.class));
                break;
            case 3:
                context.startActivity(new Intent(context, AboutActivity.class));
                break;
            case 4:
                context.startActivity(new Intent(context, CallActivity.class));
                break;
            case 5:
                // Logout asks for confirmation first; only the positive button runs the teardown
                // below.
                new MaterialDialog.Builder(context)
                        .content("是否退出")
                        .negativeText("取消")
                        .positiveText("确定")
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            // Disconnects from chat before the saved config is wiped and the app
                            // restarts at the splash screen.
                            ChatManagerHolder.gChatManager.disconnect(true);
                            SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                            config.edit().clear().apply();
                            Intent intent = new Intent(context, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK drops every existing activity of the task,
                            // so back cannot return to the logged-in screens; NEW_TASK also lets a
                            // non-activity context start it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            DaoAudioController.getInstance().stopXiaoDao(null);

                        }).build().show();
                break;
        }
    };

    View.OnClickListener backAciton = v -> {
        baseView.backSet();
    };

    private void initView() {
        back_tv = contentView.findViewById(R.id.back_tv);
        recyclerView = contentView.findViewById(R.id.recycle_view);
        viewAdapter = new MineSetAdapter(context, items, itemAction);
        recyclerView.setAdapter(viewAdapter);

        // With four columns, the six cells lay out as a row of four followed by a row of two.
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);

        // Back does not dismiss anything here; MineView.backSet scrolls to page 0, and MineView's
        // page listener then removes this page.
        back_tv.setOnClickListener(backAciton);

        datasGetter();
    }

    private void datasGetter() {
        //设置数据
        items.add(new BaseUiModel(R.mipmap.shoucang, "消息提醒"));
        items.add(new BaseUiModel(R.mipmap.yinsi, "隐私"));
        items.add(new BaseUiModel(R.mipmap.tongyong, "通用"));
        items.add(new BaseUiModel(R.mipmap.guanyu, "关于"));
        items.add(new BaseUiModel(R.mipmap.fankui, "反馈"));
        items.add(new BaseUiModel(R.mipmap.tuichu, "退出"));
        viewAdapter.notifyDataSetChanged();
    }

}
