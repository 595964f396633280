/*
 * Shows nearby users. It checks the fine location permission, obtains a location, then posts the
 * coordinates with a list of uids to the server and lists the people it returns. Three panels
 * (permission error, location error and the list) are switched by showPermmitionOpen, showLocOpen
 * and showData. The panel buttons lead to the permission request or the location settings screen,
 * and their results return through onRequestPermissionsResult and onActivityResult, which retry
 * the same path. The exit menu item asks the server to remove the stored location and closes the
 * screen only when that succeeds.
 */
package cn.calsarix.mm.app.mchat;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.mchat.adapter.NearbyFriendAdapter;
import cn.calsarix.mm.app.mchat.model.NearbyFriend;
import cn.calsarix.mm.app.utils.LocationUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.wildfirechat.model.Conversation;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近好友
 */

public class NearFriendActivity extends WfcBaseActivity {

    @Bind(R.id.locErrorLinear)
    LinearLayout locErrorLinear;
    @Bind(R.id.openLocTv)
    TextView openLocTv;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.permitionErrorLinear)
    LinearLayout permitionErrorLinear;
    @Bind(R.id.openPermmisionTv)
    TextView openPermmisionTv;

    /**
     * The adapter holds this same list; it is cleared and refilled in place, never reassigned.
     */
    private List<NearbyFriend> datas = new ArrayList<>();
    private NearbyFriendAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Own user id and token, loaded from the "config" preferences in initView; both are null
     * before that, or when nothing was stored.
     */
    private String id;
    private String token;

    @Override
    protected void afterViews() {
        super.afterViews();
        initView();
        // initView must run first because onLocUpdate reads id, token and the adapter that it sets
        // up.
        onGetteLocaiton();
    }

    @Override
    protected int menu() {
        return R.menu.exit_nearby;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the exit item is handled here; any other item falls through to the base handling.
        if(item.getItemId()==R.id.exit){
            onExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onExit(){
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .content("是否清除位置信息，并退出？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    postExit();
                })
                .build();
        // The background is set before show so the dialog appears on white.
        materialDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        materialDialog.show();
    }

    private void postExit(){
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        map.put("userid",id);
        OKHttpHelper.post("https://app.example:8888/near/removeMyLocation", map, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                Log.d("","");
                // finish is reached only on code 0. A non-zero code or a failed request keeps the
                // screen open with a toast, so the user can retry.
                if (result.getCode() == 0) {
                    finish();
                } else {
                    Toast.makeText(NearFriendActivity.this,"清除位置消息失败,请重试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int i, String s) {
                Toast.makeText(NearFriendActivity.this,"清除位置消息失败,请检查网络",Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void initView() {
        setTitle("附近好友");
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        id = preferences.getString("id", null);
        token = preferences.getString("token", null);
        adapter = new NearbyFriendAdapter(this,datas,onItemChatListener);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The only permission that is checked and requested; checkPermission requires every entry to
     * be granted.
     */
    private static String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void onGetteLocaiton(){
        // Permission comes first because onLocUpdate reads the location directly.
        if(checkPermission()){
            onLocUpdate();
        }else{
            //权限失败提醒
            showPermmitionOpen();
        }
    }

    private void onLocUpdate(){
        //权限通过，检查GPS
        Location location = LocationUtil.getInstance().getLocations(this);
        // A null location sends the user to the location panel instead of the list.
        if(location==null){
            //提醒打开GPS
            showLocOpen();
        } else{
            // The list becomes visible before the request returns, so it shows the previous rows,
            // or none, until the reply arrives.
            showData();
            double latitude = location.getLatitude();//纬度
            double longitude = location.getLongitude();//经度
            Map<String,String> map=new HashMap<>();
            map.put("token",token);
            map.put("userid",id);
            // Longitude comes first: latitude 31.2 and longitude 121.5 give "121.5,31.2".
            map.put("location",longitude+","+latitude);
            StringBuffer stringBuffer = new StringBuffer();
            // Joins the uids from UserListAdapter's static users list with commas and no trailing
            // comma, so uids a, b, c give "a,b,c". A null or empty list sends an empty string.
            if(UserListAdapter.users != null){
                for (int i = 0; i < UserListAdapter.users.size(); i++) {
                    stringBuffer.append(""+UserListAdapter.users.get(i).getUserInfo().uid);
                    if (i < UserListAdapter.users.size()-1) {
                        stringBuffer.append(",");
                    }
                }
            }
            map.put("data", stringBuffer.toString());
            OKHttpHelper.post("https://app.example:8888/near/sendLocation", map, new SimpleCallback<ArrayResult>() {
                @Override
                public void onUiSuccess(ArrayResult result) {
                    Log.d("","");
                    if (result.getCode() == 0) {
                        JsonArray jsonArray = result.getResult();
                        Gson gson = new Gson();
                        // Gson maps each element onto a NearbyFriend by field name, and the rows
                        // replace the old ones in the adapter's list.
                        List<NearbyFriend> dataList = gson.fromJson(jsonArray, new TypeToken<List<NearbyFriend>>() {}.getType());
                        datas.clear();
                        datas.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onUiFailure(int i, String s) {

                }
            });
        }
    }

    private boolean checkPermission() {
        //兼容6.0权限判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the settings screen from openLocAction. Only when that returns with
        // the location still null is the location panel shown; every other case calls onLocUpdate,
        // which itself falls back to the location panel on null.
        Location location = LocationUtil.getInstance().getLocations(this);
        if(requestCode==0 && location==null){
            showLocOpen();
        }else{
            onLocUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission is re-checked directly instead of reading grantResults, so the outcome
        // follows what is granted now, whatever the request code.
        if(checkPermission()){
            onLocUpdate();
        } else{
            showPermmitionOpen();
        }
    }

    //显示定位开关页面
    private void showLocOpen(){
        // Each show method sets all three views, so exactly one of them is visible at a time.
        locErrorLinear.setVisibility(View.VISIBLE);
        permitionErrorLinear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    //显示权限页面
    private void showPermmitionOpen(){
        locErrorLinear.setVisibility(View.GONE);
        permitionErrorLinear.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
    //显示数据页面
    private void showData(){
        locErrorLinear.setVisibility(View.GONE);
        permitionErrorLinear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.openLocTv)
    void openLocAction(){
        // Request code 0 ties the return from settings to the check in onActivityResult.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }
    @OnClick(R.id.openPermmisionTv)
    void openPermmisionTv(){
        // Request code 1; the result handler ignores the code and re-checks the permission
        // instead.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }


    @Override
    protected int contentLayout() {
        return R.layout.activity_near_friend;
    }

    /**
     * Tapping a nearby user opens a single chat with their uid; unlike the shared-friends screen,
     * no greeting message is sent.
     */
    NearbyFriendAdapter.OnItemChatListener onItemChatListener=new NearbyFriendAdapter.OnItemChatListener() {
        @Override
        public void onCheck(NearbyFriend friend) {
            Intent intent = new Intent(NearFriendActivity.this, ConversationActivity.class);
            Conversation conversation = new Conversation(Conversation.ConversationType.Single, friend.uid, 0);
            intent.putExtra("conversation", conversation);
            startActivity(intent);
            
        }
    };
}
