package cn.calsarix.mm.kit.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * The main screen's 通讯录 page: the friends by name; a tap opens the conversation with one.
 */
public class ContactListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_contacts_fragment, container, false);
        List<UIUserInfo> users = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (UserInfo friend : ChatManager.Instance().getMyFriendListInfo(false)) {
            users.add(new UIUserInfo(friend));
            names.add(TextUtil.getNameConstansShow(friend));
        }
        MainController.getMainController().setUserInfoList(users);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, v, position, id) -> startActivity(ConversationActivity.buildConversationIntent(
                getActivity(), Conversation.ConversationType.Single, users.get(position).getUserInfo().uid, 0)));
        return view;
    }
}
