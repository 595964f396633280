/*
 * Shows a three-column pull-to-refresh grid of posts. For type 1 the posts are loaded page by page
 * from the server; for any other type the grid shows whatever updateSingle supplies. initView
 * reads the stored user id and token, sets up the list and loads page 1. Refresh resets page to 1
 * and load-more increments it, and both then call datasGetter. Results replace the list on page 1
 * and are appended on later pages, and every outcome closes the pull or load indicator through
 * setPullLoadMoreCompleted.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.view.mineview.adapter.DynamicItemAdapter;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicItemView {
    private Context context;
    private View contentView;
    private PullLoadMoreRecyclerView recyclerView;
    private DynamicItemAdapter adapter;
    private List<Dynamic> dynamics = new ArrayList<>();
    private int type;// 1:自己发布的，2：关注的
    private String url = "https://app.example:8888/dynamics/mydynamicsque";
    /**
     * These are static, so all instances share them and each initView overwrites them with the
     * values then in the config preferences; they are null when nothing is stored.
     */
    private static String id;
    private static String token;

    public DynamicItemView(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public View createView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_dynamic_item, null);
            initView();
        }
        return contentView;
    }

    private void initView() {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);

        recyclerView = (PullLoadMoreRecyclerView) contentView.findViewById(R.id.mine_recycler_view);
        adapter = new DynamicItemAdapter(context, dynamics);
        recyclerView.setAdapter(adapter);
        recyclerView.setGridLayout(3);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                datasGetter();
            }

            @Override
            public void onLoadMore() {
                page++;
                datasGetter();
            }
        });
        datasGetter();
    }

    /**
     * The 1-based page to request; updateSingle can also set it directly.
     */
    private int page = 1;

    /**
     * Only type 1 sends a request, posting token, userid and page as a string map. Other types
     * just redraw the current list and close the indicator.
     */
    private void datasGetter() {
        if (type == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("userid", id);
            map.put("page", page + "");
            OKHttpHelper.post(url, map, new SimpleCallback<ArrayResult>() {
                @Override
                public void onUiSuccess(ArrayResult result) {
                    if (result.getCode() == 0) {
                        List<Dynamic> list = getDynamicsData(result.getResult());
                        // A null list covers both a missing array and an empty one. On page 1 it
                        // empties the grid; on later pages it only reports that there is no more
                        // data, and page stays advanced.
                        if (list == null) {
                            if (page == 1) {
                                dynamics.clear();
                                adapter.notifyDataSetChanged();
                                recyclerView.setPullLoadMoreCompleted();
                            } else {
                                recyclerView.setPullLoadMoreCompleted();
                                Toast.makeText(context, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // For example, page 2 with 12 items appends them after the page 1
                            // items, while a refresh back to page 1 clears the list first.
                            if (page == 1) {
                                dynamics.clear();
                            }
                            dynamics.addAll(list);
                            adapter.notifyDataSetChanged();
                            recyclerView.setPullLoadMoreCompleted();
                        }
                    } else {
                        // A non-zero code leaves the list and page unchanged and shows the
                        // server's message.
                        recyclerView.setPullLoadMoreCompleted();
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onUiFailure(int code, String msg) {
                    // The page that failed is asked for again by the next load.
                    if (page > 1) {
                        page--;
                    }
                    recyclerView.setPullLoadMoreCompleted();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
            recyclerView.setPullLoadMoreCompleted();
        }
    }

    public void reload() {
        page = 1;
        datasGetter();
    }

    /**
     * Replaces the whole list with the given items and sets the page without sending a request, so
     * a later load-more asks for the page after it.
     */
    public void updateSingle(List<Dynamic> items, int page) {
        this.page = page;
        dynamics.clear();
        dynamics.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a missing or empty array so callers need only one check; otherwise Gson
     * maps each element to a Dynamic.
     */
    private List<Dynamic> getDynamicsData(JsonArray array) {
        if (array == null) {
            return null;
        }
        Gson gson = new Gson();
        List<Dynamic> items = gson.fromJson(array, new TypeToken<List<Dynamic>>() {
        }.getType());
        if (items == null || items.size() == 0) {
            return null;
        }
        return items;
    }
}
