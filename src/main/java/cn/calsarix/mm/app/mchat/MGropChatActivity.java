/*
 * Lists the groups returned by ChatManager's getMyGroups and opens the group conversation for
 * whichever group is tapped.
 */
package cn.calsarix.mm.app.mchat;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.group.GroupListAdapter;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

public class MGropChatActivity extends WfcBaseActivity {

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int menu() {
        return 0;
    }
    @Override
    protected int contentLayout() {
        return R.layout.activity_grop_chat;
    }

    @Override
    protected void afterViews() {
        GroupListAdapter adapter = new GroupListAdapter(null);
        // The group list is read once, when the views are ready, and handed to the adapter.
        adapter.setGroupInfos(ChatManager.Instance().getMyGroups());
        // A tap builds a Group-type conversation keyed by the group's target id and starts
        // ConversationActivity with it.
        adapter.setOnGroupItemClickListener(groupInfo -> startActivity(ConversationActivity.buildConversationIntent(this,
                Conversation.ConversationType.Group, groupInfo.target, 0)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

}
