/*
 * Lazily builds a four-column grid of three fixed settings entries for the mine screen, with a
 * back control that returns to the owning MineView through backSet. createView inflates the layout
 * once and calls initView, which attaches the adapter to the items list before datasGetter adds
 * the entries and notifies it.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.BaseUiModel;
import cn.calsarix.mm.app.view.mineview.adapter.DaoSetAdapter;

import java.util.ArrayList;
import java.util.List;

public class DaoSetView {
    private Context context;
    private View contentView;

    private GridLayoutManager layoutManager;
    /**
     * Taps on grid cells are handed to this listener, which takes no action.
     */
    DaoSetAdapter.MineSetAdapterAction itemAction = position -> {
    };
    private DaoSetAdapter viewAdapter;
    private RecyclerView recyclerView;
    View.OnClickListener backAciton = view -> {
        this.baseView.backSet();
    };
    private TextView back_tv;
    private MineView baseView;
    private List<BaseUiModel> items = new ArrayList<>();

    public DaoSetView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    public View createView() {
        // This guard means the entries are added only on the first call; later calls return the
        // same view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_set, null);
            initView();
        }
        return contentView;
    }


    private void initView() {
        back_tv = (TextView) contentView.findViewById(R.id.back_tv);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        viewAdapter = new DaoSetAdapter(context, items, itemAction);
        recyclerView.setAdapter(viewAdapter);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        back_tv.setOnClickListener(backAciton);
        datasGetter();
    }

    /**
     * Adds to the list the adapter already holds, so notifyDataSetChanged is what makes the three
     * cells show.
     */
    private void datasGetter() {
        items.add(new BaseUiModel(R.mipmap.xiaodaoshezhi, "语音播报"));
        items.add(new BaseUiModel(R.mipmap.shoucang, "全时语音"));
        items.add(new BaseUiModel(R.mipmap.shoucang, "打开小导"));
        viewAdapter.notifyDataSetChanged();
    }
}
