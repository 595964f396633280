/*
 * General settings screen. It shows a one-column list of two fixed rows and a footer whose clear
 * control asks for confirmation and then wipes the messages of each conversation held by the main
 * controller. The list adapter is wrapped in a header/footer adapter, and that wrapper is what the
 * RecyclerView displays. A conversation view model obtained for this activity, with single and
 * group conversation types passed to its factory, performs the clearing.
 */
package cn.calsarix.mm.app.main.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.main.mine.adapter.SettingAdapter;
import cn.calsarix.mm.app.view.adapter.HeaderViewAdapter;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.conversationlist.ConversationListViewModel;
import cn.calsarix.mm.kit.conversationlist.ConversationListViewModelFactory;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralActivity extends WfcBaseActivity {

    private SettingAdapter viewAdapter;
    private GridLayoutManager layoutManager;

    private HeaderViewAdapter headerViewAdapter;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    private TextView clearTv;

    @Override
    protected int contentLayout() {
        return R.layout.activity_general;
    }

    protected ConversationListViewModel conversationListViewModel;

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("通用");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        viewAdapter = new SettingAdapter(this, items, itemClickAction);

        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        // The footer is added to the wrapper, not to viewAdapter, so the RecyclerView is given the
        // wrapper. datasGetter still notifies viewAdapter directly.
        headerViewAdapter = new HeaderViewAdapter(viewAdapter);
        headerViewAdapter.addFooterView(initFootView());

        recyclerView.setAdapter(headerViewAdapter);
        datasGetter();

        // The view model is created last, but clearAction only reads it after a user confirms the
        // dialog, and by then it is set.
        conversationListViewModel = ViewModelProviders
                .of(this, new ConversationListViewModelFactory(Arrays.asList(Conversation.ConversationType.Single, Conversation.ConversationType.Group), Arrays.asList(0)))
                .get(ConversationListViewModel.class);
    }

    /**
     * 设置页 底部布局
     */
    private View initFootView() {
        // The view is inflated without a parent, so its root layout attributes are not resolved
        // against a container at this point.
        View footView = LayoutInflater.from(this).inflate(R.layout.adapter_setting2, null);
        clearTv = footView.findViewById(R.id.clear_tv);
        clearTv.setOnClickListener(clearAction);
        return footView;
    }


    //获取数据方法
    private List<String> items = new ArrayList<>();

    private void datasGetter() {
        items.add("语言");
        items.add("聊天记录");
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Row taps are ignored, so neither row opens anything.
     */
    SettingAdapter.SettiungClickAciton itemClickAction = position -> {

    };

    /**
     * The dialog is built on each tap, so every clear needs a fresh confirmation.
     */
    View.OnClickListener clearAction = (v) -> {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("确认清空聊天记录?")
                .negativeText("取消")
                .positiveText("确认")
                .onPositive((dialog1, which) -> {
                    // The list comes from MainController's shared state. When it is null, the
                    // dialog closes without clearing anything.
                    List<ConversationInfo> conversations = MainController.getMainController().getConversationInfos();
                    if (conversations == null) {
                        return;
                    }
                    for (ConversationInfo info : conversations) {
                        // Each conversation is cleared through the view model in turn, and an
                        // empty list clears nothing.
                        conversationListViewModel.clearMessages(info.conversation);
                    }
                })
                .build();
        dialog.show();
    };

}
