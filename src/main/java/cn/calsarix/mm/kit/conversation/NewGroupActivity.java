/*
 * Creates a named category (分组) on the server and then, unless the caller only wants the category,
 * creates a chat group and links the two. Pressing the confirm menu item runs complete, then
 * groupDevideAdd posts the name with the stored user id and token. creatGroup builds the chat
 * group through GroupViewModel, and groupupd posts the group id together with the category id
 * before opening the group's conversation. The view model, members, group name and image path all
 * come from the GroupController singleton, so they must be set there before confirm is pressed.
 */
package cn.calsarix.mm.kit.conversation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.controller.GroupController;
import cn.calsarix.mm.kit.group.GroupViewModel;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.DataResult;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.calsarix.mm.kit.third.utils.UIUtils;
import cn.wildfirechat.model.Conversation;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建群组
 */
public class NewGroupActivity extends WfcBaseActivity {
    @Bind(R.id.groupNameEdit)
    EditText groupNameEdit;
    private GroupViewModel groupViewModel;
    private List<UIUserInfo> userInfos;
    /**
     * Both static values are refilled from the "config" preferences in afterViews and stay null
     * when a key is missing; null is then posted as is.
     */
    private static String token;
    private static String id;

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("添加分组");

        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        // Members and view model come from the shared controller rather than from the intent
        // extras.
        groupViewModel = GroupController.getInstance().groupViewModel;
        userInfos = GroupController.getInstance().userInfos;
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_new_group;
    }

    @Override
    protected int menu() {
        return R.menu.contact_pick;
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        // The contact_pick menu is reused; only its confirm item is retitled.
        MenuItem done = menu.findItem(R.id.confirm);
        done.setTitle("完成");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Confirm consumes the event by returning true; every other item falls through to the
        // parent handler.
        if (menuItem.getItemId() == R.id.confirm) {
            complete();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void complete() {
        // Only length is checked, so a name of spaces passes through to the request.
        if (groupNameEdit.getText().length() == 0) {
            Toast.makeText(this, "请输入分组名", Toast.LENGTH_SHORT).show();
            return;
        }

        groupDevideAdd();
    }

    private void groupDevideAdd() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userid", id);
        map.put("name", groupNameEdit.getText().toString());
        OKHttpHelper.post("https://api.example:8888/groupAdd", map, new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult result) {
                if (result.getCode() == 0) {
                    // With needRefresh set, the caller only wanted a category: the activity
                    // returns RESULT_OK with an empty "id" extra and no chat group is created.
                    if (getIntent().getBooleanExtra("needRefresh", false)) {
                        setResult(RESULT_OK, getIntent().putExtra("id", ""));
                        finish();
                    } else {
                        // The category id comes from the "id" member of the server result and is
                        // later sent to groupupd.
                        creatGroup(result.getResult().get("id").getAsString());
                    }
                } else {
                    // A non-zero code is appended to the message, e.g. code 3 shows "创建分组失败:3".
                    Toast.makeText(NewGroupActivity.this, "创建分组失败:" + result.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(NewGroupActivity.this, "创建分组失败:", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void creatGroup(String groupId) {
        // The progress dialog is indeterminate and stays up until the observer below receives a
        // result.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
            .content("创建中...")
            .progress(true, 100)
            .build();
        dialog.show();

        // The observer calls finish in both branches, so the activity closes while the groupupd
        // request is still in flight.
        groupViewModel.createGroup(this, userInfos, GroupController.getInstance().groupName, GroupController.getInstance().imgPath)
            .observe(this, operateResult -> {
                dialog.dismiss();
                if (operateResult.isSuccess()) {
                    //把群ID上传
                    groupupd(operateResult.getResult(),groupId);
                } else {
                    UIUtils.showToast(UIUtils.getString(R.string.create_group_fail));
                }
                finish();
            });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 群组和分组进行关联
     */
    private void groupupd(String gid,String groupId) {

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userid", id);
        map.put("id", groupId);
        map.put("gid", gid);
        // The request posts gid (the chat group) and id (the category) together to link them.
        OKHttpHelper.post("https://api.example:8888/groupClassify", map, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult bodyBean) {
                if (bodyBean.getCode() == 0) {
                    UIUtils.showToast(UIUtils.getString(R.string.create_group_success));
                    // On success, the activities registered with GroupController are closed and
                    // the new group's conversation is opened by its gid.
                    GroupController.getInstance().closeActivity();

                    Intent intent = ConversationActivity.buildConversationIntent(NewGroupActivity.this, Conversation.ConversationType.Group, gid, 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(NewGroupActivity.this, "创建群组失败,请检查网络" + bodyBean.getCode(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(NewGroupActivity.this, "创建群组失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
