/*
 * Creates a friend group from the name typed into groupNameEdit. afterViews reads id and token
 * from the "config" preferences and takes groupViewModel and userInfos from the GroupController
 * singleton. Tapping confirm, which afterMenus relabels, checks that the name is not empty, then
 * posts it with the credentials. On a code-0 reply the screen returns RESULT_OK and closes, but
 * only if the launcher set needRefresh to true.
 */
package cn.calsarix.mm.kit.user;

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
import cn.calsarix.mm.kit.net.base.StatusResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFrGroupActivity extends WfcBaseActivity {
    @Bind(R.id.groupNameEdit)
    EditText groupNameEdit;
    private GroupViewModel groupViewModel;
    private List<UIUserInfo> userInfos;
    /**
     * Static fields, shared by all instances and overwritten on each afterViews.
     */
    private static String token;
    private static String id;
    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("添加分组");

        SharedPreferences pref=getSharedPreferences("config",MODE_PRIVATE);
        id=pref.getString("id",null);
        token=pref.getString("token",null);
        groupViewModel = GroupController.getInstance().groupViewModel;
        userInfos = GroupController.getInstance().userInfos;
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        // Relabels the confirm item that comes from the contact_pick menu.
        menu.findItem(R.id.confirm).setTitle("完成");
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            complete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void complete() {
        // Only an empty field is rejected. The length is checked without trimming, so a name of
        // two spaces (length 2) is sent.
        if (groupNameEdit.getText().length() == 0) {
            Toast.makeText(this, "请输入分组名", Toast.LENGTH_SHORT).show();
            return;
        }
        groupDevideAdd();
    }
    private void groupDevideAdd(){
        Map<String, String> param=new HashMap<>();
        param.put("token",token);
        param.put("userid",id);
        param.put("name",groupNameEdit.getText().toString());
        OKHttpHelper.post("https://app.example:8888/userGroupAdd", param, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if(result.getCode()==0){
                    // When the extra is missing it defaults to false; the screen then stays open
                    // after a successful add, and no message is shown.
                    boolean needRefresh = getIntent().getBooleanExtra("needRefresh", false);
                    if (needRefresh) {
                        // Returns the launching intent with an empty "id" extra added.
                        setResult(RESULT_OK, getIntent().putExtra("id",""));
                        finish();
                    }
                }else {
                    Toast.makeText(NewFrGroupActivity.this,"创建分组失败:"+result.getCode(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(NewFrGroupActivity.this,"创建分组失败:",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
