package cn.calsarix.mm.kit.conversationlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.view.mineview.ConversationMoreView;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.ConversationViewModel;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

/**
 * The main screen's 消息 page: single and group conversations; a tap opens one, a long press offers top,
 * do-not-disturb, mark unread and delete (ConversationMoreView).
 */
public class ConversationListFragment extends Fragment {
    private ConversationListViewModel conversationListViewModel;
    private ConversationMoreView conversationMoreView;
    /**
     * The long-pressed conversation that the more view's actions apply to. It is set before the
     * view is shown.
     */
    private ConversationInfo selected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversationlist_frament, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ConversationListAdapter adapter = new ConversationListAdapter(this, new ConversationListAdapter.OnConversationClickListener() {
            @Override
            public void onClick(ConversationInfo conversationInfo) {
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                // The conversation and its full info are both passed, under separate keys.
                intent.putExtra("conversation", conversationInfo.conversation);
                intent.putExtra("conversationInfo", conversationInfo);
                startActivity(intent);
            }

            @Override
            public void onLongClick(ConversationInfo conversationInfo) {
                selected = conversationInfo;
                conversationMoreView.setConversationInfo(conversationInfo);
                conversationMoreView.show();
            }
        });
        recyclerView.setAdapter(adapter);

        // The more view's ConversationViewModel is scoped to the activity, so other screens of
        // that activity get the same instance.
        conversationMoreView = view.findViewById(R.id.conversationMoreView);
        conversationMoreView.setConversationViewModel(ViewModelProviders.of(getActivity()).get(ConversationViewModel.class));
        // These actions use conversationListViewModel, which is assigned further down. They only
        // run after a user action, by which point it is set.
        conversationMoreView.setConversationMoreViewAciton(new ConversationMoreView.ConversationMoreViewAciton() {
            @Override
            public void onDelete() {
                conversationListViewModel.removeConversation(selected);
            }

            @Override
            public void onTop(boolean top) {
                conversationListViewModel.setConversationTop(selected, top);
            }
        });

        conversationListViewModel = ViewModelProviders
                .of(this, new ConversationListViewModelFactory(Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group), Arrays.asList(0)))
                .get(ConversationListViewModel.class);
        // Getting the live data reloads the list at once. Observing with the view's lifecycle
        // stops updates when the view is destroyed and restarts them with a new view.
        conversationListViewModel.conversationListLiveData().observe(getViewLifecycleOwner(), conversationInfos -> {
            MainController.getMainController().setConversationInfos(conversationInfos);
            adapter.setConversationInfos(conversationInfos);
        });
        return view;
    }
}
