/*
 * Fills the parts shared by every message in a bubble: sender portrait, sender name and send
 * status. It then hands the content to the subclass's onBind(UiMessage). The two-argument onBind
 * is the entry point from the adapter. The subclass hook runs between the header and the status.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.bumptech.glide.Glide;

/**
 * A message in a bubble beside its sender's portrait (the container layouts conversation_item_message_container_*,
 * holding the subclass's layout), with its send status: a progress bar while sending, a mark when it failed.
 */
public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    @Bind(R.id.portraitImageView)
    ImageView portraitImageView;
    @Bind(R.id.nameTextView)
    TextView nameTextView;
    @Bind(R.id.progressBar)
    View progressBar;
    @Bind(R.id.errorLinearLayout)
    View errorLinearLayout;

    public NormalMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
    }

    /**
     * Uses the sender's cached info, looked up without a refresh from the server, for both the
     * portrait and the name.
     */
    @Override
    public void onBind(UiMessage message, int position) {
        this.message = message;
        UserInfo sender = ChatManager.Instance().getUserInfo(message.message.sender, false);
        Glide.with(context).load(sender.portrait).placeholder(R.mipmap.avatar_def).into(portraitImageView);
        // The name is shown only on received messages outside single chats, such as group
        // messages. Everywhere else it is hidden.
        boolean showName = message.message.direction == MessageDirection.Receive
                && message.message.conversation.type != Conversation.ConversationType.Single;
        nameTextView.setVisibility(showName ? View.VISIBLE : View.GONE);
        nameTextView.setText(TextUtil.getNameShow(sender));
        onBind(message);
        setSendStatus(message.message);
    }

    public abstract void onBind(UiMessage message);

    /**
     * Sets both views on every bind, so a recycled holder never keeps the state of its last
     * message. A received message shows neither; a sent one shows the spinner while Sending and
     * the mark on Send_Failure.
     */
    protected void setSendStatus(Message message) {
        boolean send = message.direction == MessageDirection.Send;
        progressBar.setVisibility(send && message.status == MessageStatus.Sending ? View.VISIBLE : View.GONE);
        errorLinearLayout.setVisibility(send && message.status == MessageStatus.Send_Failure ? View.VISIBLE : View.GONE);
    }
}
