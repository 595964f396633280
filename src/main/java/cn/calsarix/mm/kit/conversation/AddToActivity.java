/*
 * Lets the user pick a category for a group that is being created, then creates the group and
 * files it under that category. After the views are set up, it reads the stored id and token and
 * posts them to fetch the user's categories. It then adds one clickable row per category under
 * backlinear. Tapping a row creates the group from the name, image path, members and view model
 * held in the GroupController singleton, and on success it posts the new group id together with
 * the category id and opens the group's conversation.
 */
package cn.calsarix.mm.kit.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Group;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.controller.GroupController;
import cn.calsarix.mm.kit.group.GroupViewModel;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.calsarix.mm.kit.third.utils.UIUtils;
import cn.wildfirechat.model.Conversation;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddToActivity extends WfcBaseActivity {

    @Bind(R.id.addLinear)
    LinearLayout addLinear;

    @Bind(R.id.backlinear)
    LinearLayout backlinear;
    private GroupViewModel groupViewModel;
    private List<UIUserInfo> userInfos;
    /**
     * Static, so every instance shares the values read most recently from preferences; either is
     * null when its key is absent.
     */
    private static String id, token;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        // Both come from the GroupController singleton, so they must be set there before this
        // activity starts; a row click later uses them to create the group.
        groupViewModel = GroupController.getInstance().groupViewModel;
        userInfos = GroupController.getInstance().userInfos;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("添加到");

        // The credentials are read before dataGetter runs because its request parameters are built
        // from them.
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);

        dataGetter();
    }

    private void dataGetter() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        OKHttpHelper.post("https://api.example:8888/groupque", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult arrayResult) {
                // Only code 0 counts as success. The result holds a JSON array that Gson decodes
                // into Group objects through a TypeToken, which keeps the element type a plain
                // List class would lose.
                if (arrayResult.getCode() == 0) {
                    List<Group> groups = new Gson().fromJson(arrayResult.getResult(), new TypeToken<List<Group>>() {
                    }.getType());

                    for (Group group : groups) {
                        // Each row is inflated without a parent and appended to backlinear, so
                        // rows appear in the order the groups arrive; existing rows are not
                        // cleared first.
                        View view = LayoutInflater.from(AddToActivity.this).inflate(R.layout.cell_group_devide, null);
                        backlinear.addView(view);
                        ((TextView) view.findViewById(R.id.textGroup)).setText(group.name);
                        // Each listener keeps its own Group, so the click knows which category id
                        // to file the new group under.
                        view.setOnClickListener(new ItemOnclick(group));
                    }

                } else {
                    Toast.makeText(AddToActivity.this, arrayResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(AddToActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

        // The add row's listener is set whatever the category request returns, so it works even
        // when that request fails.
        addLinear.setOnClickListener(view -> {
            GroupController.getInstance().addToActivity = this;
            startActivity(new Intent(this, NewGroupActivity.class));
        });
    }

    /**
     * Inner class, so it can reach groupViewModel, userInfos and groupupd; one instance is made
     * per category row.
     */
    class ItemOnclick implements View.OnClickListener {

        private Group group;

        public ItemOnclick(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {

            // An indeterminate progress dialog stays up while createGroup runs, and the observer
            // dismisses it whatever the result.
            MaterialDialog dialog = new MaterialDialog.Builder(AddToActivity.this)
                    .content("创建中...")
                    .progress(true, 100)
                    .build();
            dialog.show();
            groupViewModel.createGroup(AddToActivity.this, userInfos, GroupController.getInstance().groupName,
                    GroupController.getInstance().imgPath).observe(AddToActivity.this, result -> {
                dialog.dismiss();
                if (result.isSuccess()) {
                    // On success the result holds the new group's id, which is sent as gid
                    // alongside the chosen category's id.
                    groupupd(result.getResult(), group.id);
                } else {
                    UIUtils.showToast(UIUtils.getString(R.string.create_group_fail));
                }

                // finish runs in both branches right after groupupd sends its request, so the
                // screen closes without waiting for the classify response.
                finish();

            });
        }
    }

    // Files the newly created group under the chosen category, then opens its conversation
    private void groupupd(String resultid, String groupId) {
        Map<String, String> groupMessageMap = new HashMap<>();
        groupMessageMap.put("token", token);
        groupMessageMap.put("userid", id);
        groupMessageMap.put("id", groupId);
        groupMessageMap.put("gid", resultid);
        OKHttpHelper.post("https://api.example:8888/groupClassify", groupMessageMap, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                // Only code 0 closes the controller's activities and opens the group conversation.
                // Any other code is appended to the toast text, so code 3 shows the network
                // message followed by 3.
                if (statusResult.getCode() == 0) {
                    UIUtils.showToast(UIUtils.getString(R.string.create_group_success));
                    GroupController.getInstance().closeActivity();
                    Intent intent = ConversationActivity.buildConversationIntent(AddToActivity.this, Conversation.ConversationType.Group, resultid, 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(AddToActivity.this, "创建群组失败,请检查网络" + statusResult.getCode(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(AddToActivity.this, "创建群组失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_add_to;
    }
}
