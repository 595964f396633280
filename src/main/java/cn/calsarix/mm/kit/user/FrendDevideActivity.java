/*
 * Shows the user's friend groups as a one-column list fetched from the server, and lets rows be
 * dragged. afterViews reads id and token from the "config" preferences and wires the adapter to
 * userList. It then starts the first fetch and attaches an ItemTouchHelper built on
 * WhItemTouchCallback; onStartDrag passes drag requests to that helper. Both menu items open a
 * screen for a result, and any RESULT_OK return triggers a new fetch. Each fetch replaces userList
 * with a flat list in which each expanded group is followed by its members.
 */
package cn.calsarix.mm.kit.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Friend;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.group.adapter.touchhelper.OnDragStartListener;
import cn.calsarix.mm.kit.group.adapter.touchhelper.WhItemTouchCallback;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.user.adapter.FriendAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrendDevideActivity extends WfcBaseActivity implements OnDragStartListener {

    private RecyclerView recyclerView;
    /**
     * Holds group headers (Friend) and their member entries together as Object. The adapter is
     * given this same instance, so it is always changed in place and never reassigned.
     */
    private List<Object> userList=new ArrayList<>();
    private FriendAdapter friendAdapter;
    private String id;
    private String token;
    private GridLayoutManager layoutManager;
  private   ItemTouchHelper itemtouchhelper;
    @Override
    protected int menu() {
        return R.menu.group_menu;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both screens use request code 1000; onActivityResult does not check the code.
        if(item.getItemId()==R.id.addGroup){
            Intent intent = new Intent(this, NewFrGroupActivity.class);
            intent.putExtra("needRefresh", true);
            startActivityForResult(intent, 1000);
            return true;
        }else if(item.getItemId()==R.id.groupSet){//好友分组设置
            Intent intent = new Intent(this, FriendGrSetActivity.class);
            intent.putExtra("needRefresh", true);
            startActivityForResult(intent, 1000);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Refetches whenever a launched screen returns RESULT_OK, whichever screen it was; any
        // other result code leaves the list as it is.
        if(resultCode== RESULT_OK){
            groupDataGetter();
        }
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("好友分组");
        SharedPreferences pref=getSharedPreferences("config",MODE_PRIVATE);
        // id and token are null when the preferences lack them, and they are sent unchanged in
        // every request.
        id=pref.getString("id",null);
        token=pref.getString("token",null);
        recyclerView=findViewById(R.id.recycler_view);

        friendAdapter =new FriendAdapter(this,userList);;

        recyclerView.setAdapter(friendAdapter);
        // A span count of 1 gives a single column.
        layoutManager=new GridLayoutManager(this,1);

        recyclerView.setLayoutManager(layoutManager);
        // The response arrives later in onUiSuccess, so the adapter must already be attached; here
        // the fetch starts before the touch helper is set up.
        groupDataGetter();
       WhItemTouchCallback callback=new WhItemTouchCallback(friendAdapter);
       // itemtouchhelper must be set before any onStartDrag call, which uses this field.
       itemtouchhelper=new ItemTouchHelper(callback);
       itemtouchhelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_frend_devide;
    }



    @Override
    protected void onResume() {
        super.onResume();

    }
    public void groupDataGetter(){
        Map<String, String> param=new HashMap<>();
        param.put("token",token);
        param.put("userid",id);
        OKHttpHelper.post("https://app.example:8888/userGroupQue", param, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                // Code 0 replaces the list; any other code shows the server's message and keeps
                // the current rows.
                if(result.getCode()==0){
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic List<Friend> type, which erasure would
                    // otherwise lose, so Gson builds Friend objects.
                    Type type = new TypeToken<List<Friend>>(){}.getType();
                    List<Friend> friends=gson.fromJson(result.getResult(),type);
                    // Clearing and refilling keeps the instance the adapter holds, and
                    // notifyDataSetChanged redraws it.
                    userList.clear();
                    userList.addAll(getShowList(friends));
                    friendAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(FrendDevideActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(FrendDevideActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Flattens groups for display, keeping their order. For example, A (open, members a1 and a2)
     * and B (closed, member b1) give [A, a1, a2, B]. A group with a null list2 adds only its
     * header, and an empty input gives an empty list.
     */
    public List<Object> getShowList(List<Friend> friends) {
        List<Object> list = new ArrayList<>();
        for (Friend groupingItem : friends) {
            list.add(groupingItem);
            if (groupingItem.list2 != null && groupingItem.isOpen) {
                list.addAll( groupingItem.list2);
            }
        }
        return list;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemtouchhelper.startDrag(viewHolder);
    }
}
