/*
 * Lazily builds a four-column grid of seven fixed cloud file categories for the mine screen, and
 * reacts to taps on it. createView inflates the layout on its first call and runs initView, which
 * attaches the adapter to the shared items list before datasGetter fills it; the adapter then
 * shows the entries after notifyDataSetChanged. Tapping a cell opens CloudFileActivity with that
 * entry's name as its title extra, and the back text hands control to the owning MineView through
 * backSet.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.cloud.CloudFileActivity;
import cn.calsarix.mm.app.model.BaseUiModel;
import cn.calsarix.mm.app.view.mineview.adapter.CloudAdapter;

import java.util.ArrayList;
import java.util.List;

public class CloudView {
    private Context context;
    private View contentView;
    private TextView back_tv;
    private MineView baseView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CloudAdapter viewAdapter;


    View.OnClickListener headerAction = view -> {
        switch (view.getId()) {
        }
    };

    View.OnClickListener backAciton = view -> {
        baseView.backSet();
    };

    /**
     * The adapter created in initView is given this same list, so adding to it and notifying is
     * how the cells appear; positions passed to itemAction index into it.
     */
    private List<BaseUiModel> items = new ArrayList<>();


    /**
     * Reads the name at the given position in items, so the position must be within the list's
     * current size.
     */
    CloudAdapter.MineSetAdapterAction itemAction = position -> {
        Intent intent = new Intent(context, CloudFileActivity.class);
        intent.putExtra("title", items.get(position).getName());
        context.startActivity(intent);
    };


    public CloudView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    public View createView() {
        // Caching contentView means repeat calls return the same view and never add the seven
        // entries a second time.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_set, null);
            initView();
        }
        return contentView;
    }


    private void initView() {
        back_tv = (TextView) contentView.findViewById(R.id.back_tv);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        viewAdapter = new CloudAdapter(context, items, itemAction);
        recyclerView.setAdapter(viewAdapter);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        back_tv.setOnClickListener(backAciton);
        datasGetter();
    }

    private void datasGetter() {
        items.add(new BaseUiModel(R.mipmap.wps, "文本"));
        items.add(new BaseUiModel(R.mipmap.wps1, "表格"));
        items.add(new BaseUiModel(R.mipmap.wps2, "演示"));
        items.add(new BaseUiModel(R.mipmap.pdf, "PDF"));
        items.add(new BaseUiModel(R.mipmap.xiangce, "相册"));
        items.add(new BaseUiModel(R.mipmap.yinyue, "音乐"));
        items.add(new BaseUiModel(R.mipmap.qita, "其他"));
        viewAdapter.notifyDataSetChanged();
    }
}
