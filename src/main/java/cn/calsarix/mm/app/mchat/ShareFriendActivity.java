/*
 * Lets the user allow being shared by friends and choose which friends to share, with each choice
 * saved by a server request. On start it reads the stored id and token, sets up the list, then
 * sends two requests without waiting for either: one sets the switch, the other loads friends. A
 * worker thread keeps only friends found in local contacts, and the UI thread then swaps them into
 * datas. Toggling the switch saves at once, and the menu's confirm item submits the checked,
 * shareable friends. datas is shared by the adapter, the select-all box and the item listener, and
 * every change to it is followed by a full adapter refresh.
 */
package cn.calsarix.mm.app.mchat;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.mchat.adapter.ShareFriendAdapter;
import cn.calsarix.mm.app.mchat.model.ShareFriend;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.DataResult;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFriendActivity extends WfcBaseActivity {

    @Bind(R.id.openSwitch)
    Switch openSwitch;
    @Bind(R.id.selectAllCb)
    CheckBox selectAllCb;
    @Bind(R.id.selectLinear)
    LinearLayout selectLinear;
    @Bind(R.id.share_recycler_view)
    RecyclerView recyclerView;

    private ShareFriendAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private List<ShareFriend> datas = new ArrayList<>();
    private String id;

    private String token;

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("共享好友");
        initView();
        dataGetter();
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_share_friend;
    }

    @Override
    protected int menu() {
        return R.menu.contact_pick;
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        MenuItem menuItem = menu.findItem(R.id.confirm);
        menuItem.setTitle("完成");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            complete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Both values are null when nothing was stored under these keys, and are then sent as null
        // in every request.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        adapter = new ShareFriendAdapter(ShareFriendActivity.this, datas, checkListener);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only entries with is_share == 1 count. An empty list, or one where no entry is shareable,
     * gives true. For example, entries (share 1, select 1) and (share 0, select 0) give true.
     */
    private boolean isSelectAll() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).is_share == 1) {
                if (datas.get(i).is_select == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void dataGetter() {
        isShareGetter();
        friendGetter();
    }

    /**
     * Sets is_select on every entry, including those with is_share == 0. Those stay out of any
     * submission because getShareList filters on is_share as well.
     */
    private void onDataPrase(boolean is_select) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).is_select = is_select ? 1 : 0;
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.openSwitch)
    void onSwitchOpen() {
        saveUpOpen();
    }

    @OnClick(R.id.selectAllCb)
    void onAllSelect() {
        onDataPrase(selectAllCb.isChecked());
    }

    @OnClick(R.id.helpIv)
    void onHelpAction() {
        showDialog();
    }

    private void complete() {
        // With sharing switched off, nothing is sent and the user is only asked to turn the switch
        // on.
        if (!openSwitch.isChecked()) {
            showSelfAlert();
            return;
        }
        List<ShareFriend> friends = getShareList();
        // An empty selection is not sent directly; the dialog decides whether it is submitted.
        if (friends.size() == 0) {
            showAlert(friends);
            return;
        }
        onComplete(friends);
    }

    private List<ShareFriend> getShareList() {
        List<ShareFriend> friends = new ArrayList<>();
        for (ShareFriend f : datas) {
            if (f.is_share == 1 && f.is_select == 1) {
                friends.add(f);
            }
        }
        return friends;
    }

    private void showDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_share_friend, false)
                .build();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    private void showAlert(List<ShareFriend> list) {
        // The negative button submits the empty list as the final choice, while the positive
        // button sends nothing and leaves the user on the screen to pick friends.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("至少选择一个好友才能看到好友的朋友哦,是否去选择？")
                .negativeText("取消")
                .positiveText("确定")
                .onNegative((materialDialog, dialogAction) -> {
                    onComplete(list);
                })
                .build();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.show();
    }

    private void showSelfAlert() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("请打开允许我被好友分享")
                .positiveText("确定")
                .build();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.show();
    }

    /**
     * token, id and the chosen friends go in one map. post2 takes Object values, so "data" carries
     * the ShareFriend objects themselves, unlike the string-only maps in the other requests.
     */
    private void onComplete(List<ShareFriend> friends) {

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("data", friends);

        OKHttpHelper.post2("https://app.example:8888/saveShareFriends", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                if (statusResult.getCode() == 0) {
                    // An empty list means the user confirmed sharing no one, so a different
                    // message is shown before finishing.
                    if (friends.size() == 0) {
                        Toast.makeText(ShareFriendActivity.this, "未勾选任何分享好友", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ShareFriendActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }
                    // The screen closes only when the server returns code 0; on any other code or
                    // a network failure it stays open so the user can retry.
                    ShareFriendActivity.this.finish();
                } else {
                    Toast.makeText(ShareFriendActivity.this, "分享失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(ShareFriendActivity.this, "分享失败，请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveUpOpen() {
        // The click fires after the switch has already toggled, so choice is the new state the
        // user wants to save.
        boolean choice = openSwitch.isChecked();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("is_shared", choice ? "1" : "0");

        // The switch stays disabled until a response arrives, which prevents a second toggle while
        // the first is still being sent.
        openSwitch.setEnabled(false);

        OKHttpHelper.post("https://app.example:8888/isCanShared", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult dataResult) {
                openSwitch.setEnabled(true);
                if (dataResult.getCode() == 0) {
                    selectLinear.setVisibility(openSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // revert the switch when the server rejects the change
                    openSwitch.setChecked(!choice);
                    Toast.makeText(ShareFriendActivity.this, "设置失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                openSwitch.setEnabled(true);
                Log.d("", "");
                // setChecked does not raise a click, so reverting the switch here does not call
                // onSwitchOpen and send another request.
                openSwitch.setChecked(!choice);
                Toast.makeText(ShareFriendActivity.this, "设置失败，请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void friendGetter() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);

        OKHttpHelper.post("https://app.example:8888/shareFriendsList", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult arrayResult) {
                if (arrayResult.getCode() == 0) {
                    Gson gson = new Gson();
                    // The result array is parsed into ShareFriend objects. A non-zero code leaves
                    // the list as it was.
                    List<ShareFriend> list = gson.fromJson(arrayResult.getResult(), new TypeToken<List<ShareFriend>>() {
                    }.getType());
                    onFriendPrase(list);
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Log.d("", "");
            }
        });
    }

    private void onFriendPrase(List<ShareFriend> list) {
        // Matching every server friend against every contact runs off the main thread, and only
        // the final swap into datas happens on the UI thread.
        new Thread(() -> {
            // keep only friends found in the local contacts, matched by phone number
            List<ShareFriend> result = new ArrayList<>();
            List<UIUserInfo> contactList = MainController.getMainController().getUserInfoList();
            for (ShareFriend friend : list) {
                for (UIUserInfo info : contactList) {
                    if (friend != null && info != null) {
                        // The first contact whose mobile equals the friend's phone wins. The
                        // friend then takes that contact's display name, and friends with no match
                        // are dropped.
                        if (friend.phone.equals(info.getUserInfo().mobile)) {
                            friend.name = TextUtil.getNameShow(info.getUserInfo());
                            result.add(friend);
                            break;
                        }
                    }
                }
            }

            runOnUiThread(() -> {
                datas.clear();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                // Sets the select-all box from the loaded data, so a list where every shareable
                // friend is already selected shows it checked.
                if (isSelectAll()){
                    selectAllCb.setChecked(true);
                }else{
                    selectAllCb.setChecked(false);
                }
            });
        }).start();
    }

    private void isShareGetter() {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);

        OKHttpHelper.post("https://app.example:8888/is_shared", params, new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult dataResult) {
                if (dataResult.getCode() == 0) {
                    JsonObject jsonObject = dataResult.getResult();
                    // The switch follows the server value, and the help dialog opens when sharing
                    // is off.
                    boolean isShared = jsonObject.get("isShared").getAsBoolean();

                    openSwitch.setChecked(isShared);
                    if (!isShared) {
                        showDialog();
                    }

                    // INVISIBLE hides the selection area but keeps its space in the layout.
                    selectLinear.setVisibility(openSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
                    openSwitch.setEnabled(true);
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Log.d("", "");
            }
        });
    }

    /**
     * Assigned when the activity is constructed, so it already exists when initView passes it to
     * the adapter. The adapter calls it with a position and the new check state.
     */
    ShareFriendAdapter.OnItemCheckListener checkListener = (i, is_select) -> {
        datas.get(i).is_select = is_select ? 1 : 0;
        // Any change to one entry can complete or break "all selected", so the box is recomputed
        // after every item toggle.
        if (isSelectAll()){
            selectAllCb.setChecked(true);
        }else{
            selectAllCb.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    };
}
