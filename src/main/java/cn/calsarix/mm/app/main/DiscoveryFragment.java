/*
 * Fragment whose layout holds three option rows, each starting another screen. One opens the chat
 * room list, one opens a one-to-one conversation with the user id FireRobot, and the channel row
 * does nothing yet.
 */
package cn.calsarix.mm.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.chatroom.ChatRoomListActivity;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

public class DiscoveryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_discovery, container, false);
        // Binding here routes clicks on the option rows to the @OnClick methods below; without it
        // the rows do nothing.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.chatRoomOptionItemView)
    void chatRoom() {
        startActivity(new Intent(getActivity(), ChatRoomListActivity.class));
    }

    @OnClick(R.id.robotOptionItemView)
    void robot() {
        // Opens a conversation fixed to the id FireRobot rather than a contact the user picks.
        startActivity(ConversationActivity.buildConversationIntent(getActivity(), Conversation.ConversationType.Single, "FireRobot", 0));
    }

    @OnClick(R.id.channelOptionItemView)
    void channel(){
    }
}
