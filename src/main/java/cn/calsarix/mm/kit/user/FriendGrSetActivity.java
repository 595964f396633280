/*
 * Loads the user's friend groups into a list for editing and saves them all in one request.
 * afterViews attaches the adapter to list, reads id and token from the "config" preferences, then
 * fetches the groups. The adapter is given the same list, and complete sends that list as "data"
 * through post2. When the server returns code 0 the screen finishes. Because finish always sets
 * RESULT_OK, the launching screen refetches on every close that goes through finish.
 */
package cn.calsarix.mm.kit.user;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Friend;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.calsarix.mm.kit.user.adapter.FriendGrSetAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendGrSetActivity extends WfcBaseActivity {
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    private List<Friend> list=new ArrayList<>();
   private FriendGrSetAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * token and id are static, so all instances share them, and each afterViews overwrites them.
     */
    private static String token;
    private static String id;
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
        adapter=new FriendGrSetAdapter(this,list);
        recyclerView.setAdapter(adapter);
        layoutManager=new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        SharedPreferences pref=getSharedPreferences("config",MODE_PRIVATE);
        id=pref.getString("id",null);
        token=pref.getString("token",null);
        // Runs last because the request needs the credentials read just above, and the callback
        // needs the adapter.
        dataGetter();

    }
    private void dataGetter(){
        Map<String, String> param=new HashMap<>();
        param.put("token",token);
        param.put("userid",id);
        OKHttpHelper.post("https://app.example:8888/uGroupque", param, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                // Code 0 replaces the list in place; otherwise the server's message is shown and
                // the list is kept.
                if(result.getCode()==0){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Friend>>(){}.getType();
                    List<Friend> friends=gson.fromJson(result.getResult(),type);
                    list.clear();
                    list.addAll(friends);
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(FriendGrSetActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(FriendGrSetActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.complete) {
            complete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void complete(){
        // The value type is Object because "data" carries the whole group list rather than a
        // string.
        Map<String, Object> param=new HashMap<>();
        param.put("token",token);
        param.put("userid",id);
        param.put("data",list);
        OKHttpHelper.post2("https://app.example:8888/updUserGroupsName", param, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if(result.getCode()==0){
                    finish();
                }else {
                    // The numeric server code is appended to the message so different failures can
                    // be told apart.
                    Toast.makeText(FriendGrSetActivity.this,"修改失败,请检查网络"+result.getCode(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(FriendGrSetActivity.this,"修改失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void finish() {
        // Every finish reports RESULT_OK with the launching intent, whether or not a save
        // happened.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
