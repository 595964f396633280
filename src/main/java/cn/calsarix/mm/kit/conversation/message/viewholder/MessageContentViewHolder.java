package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.calsarix.mm.kit.conversation.ConversationViewModel;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;

/**
 * Shows one message of the conversation screen. Subclasses name the content they show and their layouts with the
 * annotations of kit.annotation (see MessageViewHolderManager); they are made with this constructor's arguments.
 */
public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    protected FragmentActivity context;
    protected RecyclerView.Adapter adapter;
    protected UiMessage message;
    protected ConversationViewModel conversationViewModel;

    public MessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.context = fragmentActivity;
        this.adapter = adapter;
        conversationViewModel = ViewModelProviders.of(fragmentActivity).get(ConversationViewModel.class);
        ButterKnife.bind(this, itemView);
    }

    public abstract void onBind(UiMessage message, int position);

    /**
     * @return true to leave the long-press item of this tag out for the message
     */
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {
        return false;
    }

    public void onViewRecycled() {
    }
}
