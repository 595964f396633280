/*
 * Lists one user's videos in a two-column grid, paged from the server. Without startType 2 it
 * shows the user's own videos; with it, it shows those of the user given by userId, through a
 * second endpoint. Loaded videos accumulate in dynamics, and showList rebuilds the displayed list
 * from them with day headers and blank fillers. Pull to refresh restarts at page 1 and load more
 * asks for the next page. On finish, the videos and the page go back to the caller; while the
 * screen is open, the instance is published in the static field.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.dynamic.DynamicFragment;
import cn.calsarix.mm.app.main.dynamic.controller.DynamicFragController;
import cn.calsarix.mm.app.main.mine.adapter.MyDynamicAdapter;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The videos of one user in two columns, grouped by day: the own ones (type 1, with review state and delete) or,
 * with extras startType 2 and userId, another user's (type 2). Returns "dynamics" and "page" when it closes.
 */
public class MyDynamicActivity extends WfcBaseActivity {
    /** The open screen, refreshed after a publish. */
    public static MyDynamicActivity activity;
    public int type;
    public UserInfo userInfo;
    /**
     * The last page requested; it is lowered again when a later page comes back empty, so the next
     * load more asks for that page again.
     */
    public int page = 1;
    /**
     * Every video loaded so far, in server order; list is derived from it and also holds filler
     * items.
     */
    private final List<Dynamic> dynamics = new ArrayList<>();
    private final List<Dynamic> list = new ArrayList<>();
    private MyDynamicAdapter adapter;
    private PullLoadMoreRecyclerView recyclerView;
    private String id, token;

    @Override
    protected int contentLayout() {
        return R.layout.activity_my_dynamic;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        activity = this;
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);
        // Any startType other than 2 is treated as the own list.
        type = getIntent().getIntExtra("startType", 1) == 2 ? 2 : 1;
        // The own list looks up the stored id, while another user's list looks up the id passed
        // in.
        userInfo = ChatManager.Instance().getUserInfo(type == 1 ? id : getIntent().getStringExtra("userId"), false);
        setTitle(type == 1 ? "我的视频" : userInfo.displayName + "的视频");
        recyclerView = findViewById(R.id.my_recycler_view);
        adapter = new MyDynamicAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setGridLayout(2);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, because load reads page when it builds the
                // parameters.
                page++;
                load();
            }
        });
        load();
    }

    public void refresh() {
        page = 1;
        load();
    }

    /** A video of the list was deleted on the server: it leaves this list and the feed. */
    public void delete(Dynamic model) {
        // Removes only the first video with the same id, then rebuilds the grid and tells the
        // feed, if it exists, to drop the video too.
        for (int i = 0; i < dynamics.size(); i++) {
            if (dynamics.get(i).getId().equals(model.getId())) {
                dynamics.remove(i);
                break;
            }
        }
        showList();
        DynamicFragment feed = DynamicFragController.getInstance().getDynamicFragment();
        if (feed != null) {
            feed.deleteSelf(model);
        }
    }

    private void load() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("page", page + "");
        String url = "https://api.example:8888/dynamics/mydynamicsque";
        // Another user's list adds that user's uid and uses a separate endpoint; the caller's
        // token, id and page are still sent.
        if (type == 2) {
            params.put("id", userInfo.uid);
            url = "https://api.example:8888/dynamics/dynamicsqueOne";
        }
        OKHttpHelper.post(url, params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                // Ends the refresh or load-more spinner on every reply, whether or not it
                // succeeded.
                recyclerView.setPullLoadMoreCompleted();
                if (result.getCode() != 0 || result.getResult() == null) {
                    Toast.makeText(MyDynamicActivity.this, result.getMessage() + "", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Dynamic> data = new Gson().fromJson(result.getResult(), new TypeToken<List<Dynamic>>() {
                }.getType());
                // Page 1 replaces all loaded videos. A later page that comes back empty steps page
                // back and leaves the list unchanged; for example, an empty page 3 returns page to
                // 2.
                if (page == 1) {
                    dynamics.clear();
                } else if (data.isEmpty()) {
                    page--;
                    Toast.makeText(MyDynamicActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
                dynamics.addAll(data);
                showList();
            }

            @Override
            public void onUiFailure(int code, String msg) {
                recyclerView.setPullLoadMoreCompleted();
                Toast.makeText(MyDynamicActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Each day starts a row with its date on its first video; a blank item fills a day's last row. */
    private void showList() {
        // Days are compared as yyyyMMdd strings in the device's time zone. The timestamp is in
        // seconds, hence the multiplication by 1000.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        list.clear();
        String day = null;
        int inDay = 0;
        for (Dynamic dynamic : dynamics) {
            String itsDay = dayFormat.format(new Date(dynamic.getTimestamp() * 1000L));
            if (!itsDay.equals(day)) {
                // An odd count before a new day means that day's last row has one video, so an
                // empty Dynamic fills it. For example, three videos on one day give rows of 2 and
                // of 1 plus a blank, and the next day starts in the left column.
                if (inDay % 2 == 1) {
                    list.add(new Dynamic());
                }
                day = itsDay;
                inDay = 0;
            }
            // Only a day's first video shows the date. The first two videos of a day, which form
            // its first row, get setInvisiOrGone(true) and the rest get false.
            dynamic.setShowTime(inDay == 0);
            dynamic.setInvisiOrGone(inDay < 2);
            inDay++;
            list.add(dynamic);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A player that returns OK replaces the loaded videos and the page with the ones it hands
        // back.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            dynamics.clear();
            dynamics.addAll((List<Dynamic>) data.getSerializableExtra("dynamics"));
            page = data.getIntExtra("page", page);
            showList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Puts the list and the page on this screen's own intent and returns that intent as the
        // result, so the caller reads them as dynamics and page.
        getIntent().putExtra("dynamics", (Serializable) dynamics);
        getIntent().putExtra("page", page);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this screen.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
