/*
 * Loads the user's group-chat categories from the backend into a list that the adapter shares, and
 * shows them. 完成 posts that same list, including any changes made through the adapter, as JSON.
 * The screen closes only when the backend answers code 0. Every close goes through finish, which
 * reports RESULT_OK with the starting intent.
 */
package cn.calsarix.mm.kit.group;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Group;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.group.adapter.GroupSetAdapter;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.StatusResult;

/**
 * 分组设置 of the group-chat categories: rename them in place (完成 saves the names), delete them (the first, the
 * default one, stays). The caller reloads its categories whenever this closes.
 */
public class GroupSetActivity extends WfcBaseActivity {
    private final List<Group> list = new ArrayList<>();
    private GroupSetAdapter adapter;
    private String id;
    private String token;

    @Override
    protected int contentLayout() {
        return R.layout.activity_group_set;
    }

    @Override
    protected int menu() {
        return R.menu.menu_group_set;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("分组设置");
        // The user id and token come from the "config" preferences and may be null. A null value
        // is left out of the form that post sends.
        SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
        id = pref.getString("id", null);
        token = pref.getString("token", null);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The adapter is given this same list object, so filling it in place and notifying is
        // enough to redraw.
        adapter = new GroupSetAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        OKHttpHelper.post("https://api.example:8888/groupque", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                if (result.getCode() == 0) {
                    list.clear();
                    // The JSON array in the answer is read into Group objects with Gson. The list
                    // is cleared first, so a reload does not duplicate rows.
                    list.addAll(new Gson().<List<Group>>fromJson(result.getResult(), new TypeToken<List<Group>>() {
                    }.getType()));
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(GroupSetActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(GroupSetActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the 完成 item saves. Other items, such as home, go to the base class.
        if (item.getItemId() != R.id.complete) {
            return super.onOptionsItemSelected(item);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        // Gson writes the shared list as a JSON array of Group objects.
        params.put("data", list);
        OKHttpHelper.post2("https://app.example:8888/updGroupsName", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if (result.getCode() == 0) {
                    // The screen closes only on code 0. On any other code, or on failure, it stays
                    // open with a toast.
                    finish();
                } else {
                    Toast.makeText(GroupSetActivity.this, "修改失败,请检查网络" + result.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(GroupSetActivity.this, "修改失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    @Override
    public void finish() {
        // The result is RESULT_OK whether or not anything was saved.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
