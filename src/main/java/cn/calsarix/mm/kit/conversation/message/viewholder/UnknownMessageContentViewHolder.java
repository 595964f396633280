/*
 * Shows a message whose content class no registered holder names. It uses the text bubble layouts
 * and puts the content's digest in place of a real rendering. MessageViewHolderManager picks it by
 * default, so it has no @MessageContentType.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.ReceiveLayoutRes;
import cn.calsarix.mm.kit.annotation.SendLayoutRes;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;

/**
 * A message whose content no other view holder shows (a video, a file): its digest in a text bubble.
 */
@EnableContextMenu
@SendLayoutRes(resId = R.layout.conversation_item_text_send)
@ReceiveLayoutRes(resId = R.layout.conversation_item_text_receive)
public class UnknownMessageContentViewHolder extends NormalMessageContentViewHolder {
    private final TextView contentTextView;

    public UnknownMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    @Override
    public void onBind(UiMessage message) {
        // Works for any content type, since it relies only on digest, which every MessageContent
        // has.
        contentTextView.setText(message.message.content.digest(message.message));
    }
}
