/*
 * Shows the user's chat-group categories as a single-column, drag-reorderable list that can be
 * expanded. afterViews reads the saved id and token, wires GroupAdapter and an ItemTouchHelper to
 * the RecyclerView, and calls groupDataGetter. groupDataGetter posts those credentials to the
 * server, parses the returned groups and flattens them through getShowList into the shared groups
 * list. The two menu actions open screens for a result, and any RESULT_OK reply triggers the same
 * reload.
 */
package cn.calsarix.mm.kit.group;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Group;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversation.NewGroupActivity;
import cn.calsarix.mm.kit.group.adapter.GroupAdapter;
import cn.calsarix.mm.kit.group.adapter.touchhelper.OnDragStartListener;
import cn.calsarix.mm.kit.group.adapter.touchhelper.WhItemTouchCallback;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDevideActivity extends WfcBaseActivity implements OnDragStartListener {
    /**
     * Mixed display rows: Group objects followed by the detail entries of expanded groups. It is
     * cleared and refilled in place, so it stays the same list object that was passed to
     * GroupAdapter.
     */
    private List<Object> groups=new ArrayList();
    private GroupAdapter groupAdapter;
    private GridLayoutManager layoutManager;
    private ItemTouchHelper itemtouchhelper;
    /**
     * Read from the "config" preferences in afterViews; both are null if the keys were never
     * saved, and are then sent as null parameters.
     */
    private String id;
    private String token;
    private RecyclerView recyclerView;

    @Override
    protected int contentLayout() {
        return R.layout.activity_group_devide;
    }

    @Override
    protected int menu() {
        return R.menu.group_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.addGroup) {
            Intent intent = new Intent(this, NewGroupActivity.class);
            intent.putExtra("needRefresh", true);
            // Both menu actions share request code 1000, and onActivityResult does not check it.
            this.startActivityForResult(intent,1000);
            return true;
        } else if ( item.getItemId() == R.id.groupSet ) {
            Intent intent = new Intent(this, GroupSetActivity.class);
            intent.putExtra("needRefresh", true);
            this.startActivityForResult(intent,1000);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any screen that returns RESULT_OK causes a full reload from the server; cancelled
        // results leave the list unchanged.
        if ( resultCode == RESULT_OK )
            groupDataGetter();
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("群聊分组");
        SharedPreferences sharedPreferences=getSharedPreferences("config",MODE_PRIVATE);
        id=sharedPreferences.getString("id",null);
        token=sharedPreferences.getString("token",null);
        recyclerView=findViewById(R.id.recycler_view);
        groupAdapter=new GroupAdapter(this,groups);
        recyclerView.setAdapter(groupAdapter);
        // A span count of 1 makes the grid behave as a plain vertical list.
        layoutManager=new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);

        groupDataGetter();

        // The callback is built around the adapter so that drag gestures act on the adapter's
        // rows; it must be attached after the adapter is set.
        WhItemTouchCallback callback=new WhItemTouchCallback(groupAdapter);
        itemtouchhelper=new ItemTouchHelper(callback);
        itemtouchhelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the groups asynchronously; the list only changes when the callback runs, so rows
     * shown before then are left as they were.
     */
    public void groupDataGetter() {
        Map<String,String> params=new HashMap<>();
        params.put("token",token);
        params.put("userid",id);

        OKHttpHelper.post("https://app.chat-service.example:8888/groupClassifyque", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                // Code 0 means success; any other code only shows the server's message and keeps
                // the current rows.
                if (result.getCode()==0){
                    Gson gson=new Gson();
                    // A TypeToken is needed because the generic List<Group> element type would
                    // otherwise be erased.
                    List<Group> groupList=gson.fromJson(result.getResult(),new TypeToken<List<Group>>(){}.getType());
                    groups.clear();
                    groups.addAll(getShowList(groupList));
                    groupAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(GroupDevideActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(GroupDevideActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Flattens the groups into display rows: each group followed by its details when it is expanded.
     */
    public List<Object> getShowList(List<Group> groupList){
        // Example: group A is open with list2 [x, y], and group B is closed with list2 [z]; the
        // result is [A, x, y, B]. A group whose list2 is null adds only itself.
        List<Object> list=new ArrayList<>();
        for(Group group:groupList){
            list.add(group);
            if(group.list2!=null && group.isOpen){
                list.addAll(group.list2);
            }
        }
        return list;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

        // Starts a manual drag on the given row; it relies on itemtouchhelper, which afterViews
        // creates.
        itemtouchhelper.startDrag(viewHolder);

    }
}
