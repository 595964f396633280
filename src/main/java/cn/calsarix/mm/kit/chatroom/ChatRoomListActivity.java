/*
 * Lists the IM server's chat rooms by title and member count and joins the tapped one. The list
 * adapter reads titles directly, and chatRooms holds the room at the same index, so a row's
 * position selects its room. Both are filled by the room-list callback, which then tells the
 * adapter to redraw.
 */
package cn.calsarix.mm.kit.chatroom;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.ChatRoomInfo;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.GeneralCallback;
import cn.wildfirechat.remote.GetChatRoomListCallback;

/**
 * The IM server's chat rooms; a tap joins one and opens its conversation.
 */
public class ChatRoomListActivity extends WfcBaseActivity {
    /**
     * The adapter's backing list; adding to it and then notifying the adapter shows the rows.
     */
    private final List<String> titles = new ArrayList<>();
    private List<ChatRoomInfo> chatRooms = new ArrayList<>();

    @Override
    protected int contentLayout() {
        return R.layout.activity_chat_room_list;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("聊天室");
        ListView listView = findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows exist only once rooms have loaded, so the position indexes chatRooms.
            String chatRoomId = chatRooms.get(position).chatRoomId;
            ChatManager.Instance().joinChatRoom(chatRoomId, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    // The conversation opens only after joinChatRoom succeeds; a failure just
                    // shows a toast.
                    startActivity(ConversationActivity.buildConversationIntent(ChatRoomListActivity.this,
                            Conversation.ConversationType.ChatRoom, chatRoomId, 0));
                }

                @Override
                public void onFail(int errorCode) {
                    Toast.makeText(ChatRoomListActivity.this, "加入聊天室失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
        ChatManager.Instance().getChatRoomList(new GetChatRoomListCallback() {
            @Override
            public void onSuccess(List<ChatRoomInfo> rooms) {
                chatRooms = rooms;
                for (ChatRoomInfo room : rooms) {
                    // A room titled "Lobby" with 12 members shows as "Lobby（12人）".
                    titles.add(room.title + "（" + room.memberCount + "人）");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode) {
                Toast.makeText(ChatRoomListActivity.this, "获取聊天室失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
