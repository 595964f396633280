/*
 * Shows a recall notice as a single line of text across the conversation. The text comes from the
 * content's digest, so this holder does no name lookup itself. Like other notification holders, it
 * overrides the two-argument onBind directly.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.wildfirechat.message.notification.RecallMessageContent;

/**
 * Where a message was recalled: "你撤回了一条消息" or the sender's name.
 */
@MessageContentType(RecallMessageContent.class)
@LayoutRes(resId = R.layout.conversation_item_notification)
public class RecallMessageContentViewHolder extends NotificationMessageContentViewHolder {
    private final TextView notificationTextView;

    public RecallMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
        notificationTextView = itemView.findViewById(R.id.notificationTextView);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        this.message = message;
        // The digest is given the whole message, which lets the text depend on it, for example on
        // who sent it.
        notificationTextView.setText(message.message.content.digest(message.message));
    }
}
