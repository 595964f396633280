/*
 * Hosts a PickContactFragment and a confirm menu item. The fragment hands one UIUserInfo list to
 * both its CheckableUserListAdapter and the activity's PickUserViewModel, so checks made in the
 * list are read back from the view model when confirm is tapped. The picked users, a
 * GroupViewModel scoped to this activity and the activity itself are left on the GroupController
 * singleton for ChangeGroupMsgActivity to take up.
 */
package cn.calsarix.mm.kit.contact.pick;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.ContactViewModel;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.ChangeGroupMsgActivity;
import cn.calsarix.mm.kit.conversation.controller.GroupController;
import cn.calsarix.mm.kit.group.GroupViewModel;

/**
 * 发起群聊: pick the friends, then 确定 hands them and the group view model to the next screens (avatar and name,
 * then the category), which create the group.
 */
public class PickContactActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_pick_contact;
    }

    @Override
    protected int menu() {
        return R.menu.contact_pick;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("发起群聊");
        // After a configuration change the fragment manager restores the fragment already added,
        // so a new one is added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.containerFrameLayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.containerFrameLayout, new PickContactFragment()).commit();
        }
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        menu.findItem(R.id.confirm).setTitle("确定");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items other than confirm go to the base class.
        if (item.getItemId() != R.id.confirm) {
            return super.onOptionsItemSelected(item);
        }
        List<UIUserInfo> picked = ViewModelProviders.of(this).get(PickUserViewModel.class).getCheckedUsers();
        // An empty pick stays on this screen with a toast; returning true marks the item handled
        // either way.
        if (picked.isEmpty()) {
            Toast.makeText(this, "请选择群成员", Toast.LENGTH_SHORT).show();
            return true;
        }
        GroupController controller = GroupController.getInstance();
        // These singleton fields are set before startActivity so the next screen finds them when
        // it starts.
        controller.groupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        controller.userInfos = picked;
        controller.pickActivity = this;
        startActivity(new Intent(this, ChangeGroupMsgActivity.class));
        return true;
    }

    /**
     * The friends in the contacts' order, none checked.
     */
    public static class PickContactFragment extends PickUserFragment {

        @Override
        public UserListAdapter onCreateUserListAdapter() {
            // getUIContacts builds new UIUserInfo objects on each call, so checks start cleared
            // and don't touch the contacts page's list.
            List<UIUserInfo> users = WfcUIKit.getAppScopeViewModel(ContactViewModel.class).getUIContacts();
            CheckableUserListAdapter adapter = new CheckableUserListAdapter(this);
            adapter.setUsers(users);
            // The view model comes from the activity, not the fragment, so it is the same instance
            // the activity reads on confirm.
            ViewModelProviders.of(getActivity()).get(PickUserViewModel.class).setUsers(users);
            return adapter;
        }
    }
}
