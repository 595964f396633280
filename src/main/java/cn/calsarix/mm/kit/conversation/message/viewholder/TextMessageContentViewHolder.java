/*
 * Shows a text message in a bubble, with separate layouts for sent and received messages. Both
 * layouts must contain contentTextView. The shared header and send status come from
 * NormalMessageContentViewHolder.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.annotation.ReceiveLayoutRes;
import cn.calsarix.mm.kit.annotation.SendLayoutRes;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.wildfirechat.message.TextMessageContent;

/**
 * This holder's view types come from getViewType only for content whose class is exactly
 * TextMessageContent.
 */
@EnableContextMenu
@MessageContentType(TextMessageContent.class)
@SendLayoutRes(resId = R.layout.conversation_item_text_send)
@ReceiveLayoutRes(resId = R.layout.conversation_item_text_receive)
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {
    private final TextView contentTextView;

    public TextMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    @Override
    public void onBind(UiMessage message) {
        // The cast holds because only exact TextMessageContent is routed to this holder.
        contentTextView.setText(((TextMessageContent) message.message.content).getContent());
    }
}
