/*
 * Builds, once per instance, a screen that lists Faver entries under a header row in a one-column
 * RecyclerView, with a back control that returns through the owning MineView. createView inflates
 * the layout on its first call and runs initView. initView finds the views, puts a
 * HeaderViewAdapter over MineFaverAdapter, then fills the items list and notifies the adapter.
 * Later createView calls return the same cached view, so nothing is rebuilt and no entries are
 * added again.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Faver;
import cn.calsarix.mm.app.view.adapter.HeaderViewAdapter;
import cn.calsarix.mm.app.view.mineview.adapter.MineFaverAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineFaverView {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Backing list passed to the adapter in initView. It is created with the object, so it is
     * never null, and it is only appended to, once, during initView.
     */
    private List<Faver> items = new ArrayList<>();
    private MineFaverAdapter viewAdapter;
    private GridLayoutManager layoutManager;
    private View contentView;
    private HeaderViewAdapter headerViewAdapter;
    private TextView back_tv;
    private MineView baseView;
    View.OnClickListener headerAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    MineFaverAdapter.MineFaverAdapterAction itemAction = pos -> {
    };
    /**
     * Sends back navigation to the owning MineView. baseView is set only in the constructor, so
     * this handler needs a non-null MineView to have been passed there.
     */
    View.OnClickListener backAciton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            baseView.backSet();
        }
    };

    public MineFaverView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
    }

    /**
     * The null check on contentView makes the build happen once: initView and its data load run
     * only on the first call, so entries are not duplicated when the view is requested again.
     */
    public View createView() {
        if (contentView == null) {
            // Inflated with a null parent, so the root's layout parameters are not resolved
            // against any container here.
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_set, null);
            initView();
        }
        return contentView;
    }

    private void initView() {
        back_tv = (TextView) contentView.findViewById(R.id.back_tv);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        viewAdapter = new MineFaverAdapter(context, items, itemAction);
        // MineFaverAdapter is wrapped rather than set directly, and the header view is added to
        // the wrapper before the wrapper is attached to the RecyclerView.
        headerViewAdapter = new HeaderViewAdapter(viewAdapter);
        headerViewAdapter.addHeaderView(getHeaderView());
        recyclerView.setAdapter(headerViewAdapter);
        // A span count of 1 makes the grid lay out one item per row, like a plain vertical list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        back_tv.setOnClickListener(backAciton);
        // Must stay after viewAdapter is assigned, because datasGetter calls notifyDataSetChanged
        // on it and would fail on a null adapter.
        datasGetter();
    }

    /**
     * Inflates a fresh header view on each call and wires its eight children, tv1 to tv8, to the
     * single shared headerAction listener. initView calls it only once, so one header is added.
     */
    private View getHeaderView() {
        View headerView;
        headerView = LayoutInflater.from(context)
                .inflate(R.layout.header_view_faver, null);
        headerView.findViewById(R.id.tv1).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv2).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv3).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv4).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv5).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv6).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv7).setOnClickListener(headerAction);
        headerView.findViewById(R.id.tv8).setOnClickListener(headerAction);
        return headerView;
    }

    /**
     * Appends eleven identical Faver records built from literals to items, then tells viewAdapter
     * the data set changed so the list redraws. Nothing clears items first, so a second call would
     * double the count to twenty-two.
     */
    private void datasGetter() {
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));
        items.add(new Faver("111","2019/02/16","https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1565254092782&di=fa758981b7642f5f0c83fb892738c922&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2Fsheji%2F20141219%2Fzhongguofengdaodeliyizhanbanzhijing_3744115.jpg","腾讯"));

        viewAdapter.notifyDataSetChanged();
    }

}
