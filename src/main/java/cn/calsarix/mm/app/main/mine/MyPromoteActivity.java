/*
 * Shows the current user's promotion counts and a paged list of promoted users. afterViews reads
 * the user id, token and phone from the "config" preferences and sets up the list. It then fires
 * two independent POSTs: one fills the three header counts, and the other fetches page `page` of
 * `limit` rows. Pull-to-refresh resets page to 1 and load-more increments it, and both re-run
 * dataGetter. Its callback clears the shared datas list only for page 1 before appending the new
 * rows.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.mine.adapter.MyPromoteAdapter;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.DataResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPromoteActivity extends WfcBaseActivity {

    @Bind(R.id.recyclerView)
    PullLoadMoreRecyclerView recyclerView;
    @Bind(R.id.promoteTv1)
    TextView promoteTv1;
    @Bind(R.id.promoteTv2)
    TextView promoteTv2;
    @Bind(R.id.promoteTv3)
    TextView promoteTv3;

    /**
     * Read once in initView, with empty strings as defaults, so requests still go out with empty
     * values when nothing is stored.
     */
    private String id, token, phone;
    /**
     * Page number sent with each list request, starting at 1; refresh resets it and load-more
     * increments it.
     */
    private int page = 1;
    private int limit = 30;

    private MyPromoteAdapter adapter;
    /**
     * Holds every row loaded so far; a page-1 response replaces the contents and later pages
     * append to them.
     */
    private List<MyPromoteAdapter.Promote> datas = new ArrayList<>();

    @Override
    protected int contentLayout() {
        return R.layout.activity_my_promote;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("我的推广");

        // initView must run before the requests, because it loads the credentials they send and
        // creates the adapter that the list callback notifies.
        initView();
        dataGetter();
        headDataGetter();
    }

    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        token = sharedPreferences.getString("token", "");
        phone = sharedPreferences.getString("phone", "");

        adapter = new MyPromoteAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setIsLoadMore(true);
        recyclerView.setHasMore(true);
        // A one-column grid, which lays out as a plain vertical list.
        recyclerView.setGridLayout(1);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                dataGetter();
            }

            @Override
            public void onLoadMore() {
                // Advances before fetching, so the request asks for the next page.
                page++;
                dataGetter();
            }
        });
    }

    private void headDataGetter() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("phone", phone);

        // Fills the three header TextViews from the registerCount, all and score fields of the
        // result object, in that order.
        OKHttpHelper.post("https://api.example:8888/tuiguang/tuiguangCount", params, new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult result) {
                // A code of 0 is treated as success; any other code leaves the header text
                // unchanged.
                if (result.getCode() == 0) {
                    // A missing key throws here and is swallowed. For example, if "all" is absent,
                    // promoteTv1 is already set, while promoteTv2 and promoteTv3 keep their layout
                    // text.
                    try {
                        JsonObject data = result.getResult();
                        promoteTv1.setText(data.get("registerCount").getAsString());
                        promoteTv2.setText(data.get("all").getAsString());
                        promoteTv3.setText(data.get("score").getAsString());
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {

            }
        });
    }

    private void dataGetter() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        params.put("phone", phone);

        OKHttpHelper.post("https://api.example:8888/tuiguang/tuiguanguserqueAllPage", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                // Ends the refresh or load-more indicator before any branch, so it stops whatever
                // the response contains.
                recyclerView.setPullLoadMoreCompleted();

                if (result.getCode() == 0) {
                    JsonArray dataArr = result.getData();

                    if (dataArr != null && dataArr.size() > 0) {
                        // Gson maps each array element to a Promote, using a TypeToken to carry
                        // the generic list type.
                        List<MyPromoteAdapter.Promote> promoteList = new Gson().fromJson(dataArr, new TypeToken<List<MyPromoteAdapter.Promote>>() {
                        }.getType());

                        // Page 1 (the initial load or a pull-to-refresh) replaces the old rows.
                        // For example, after pages 1 to 3 at 30 each, a refresh turns those 90
                        // rows into the new page's rows.
                        if (page == 1) {
                            datas.clear();
                        }

                        datas.addAll(promoteList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows nothing; an empty later page shows the
                        // no-more-data toast.
                        if (page != 1)
                            Toast.makeText(MyPromoteActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-zero code shows the same toast whatever the page.
                    Toast.makeText(MyPromoteActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                // Failure only stops the indicator, and the rows already loaded stay in the list.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }


}
