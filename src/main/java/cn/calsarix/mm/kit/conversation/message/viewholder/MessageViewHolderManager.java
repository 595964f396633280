/*
 * Maps each message to a RecyclerView view type and back to the holder class and layout to
 * inflate. A holder's position in the registration list, doubled, plus 0 for sent or 1 for
 * received, gives the view type. Holders are chosen by their @MessageContentType annotation, and
 * layouts by @LayoutRes or the send and receive pair.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.annotation.ReceiveLayoutRes;
import cn.calsarix.mm.kit.annotation.SendLayoutRes;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.MessageDirection;

/**
 * The message view holders by the content each shows (its @MessageContentType), with their layouts (@LayoutRes, or
 * @SendLayoutRes and @ReceiveLayoutRes by the message's direction). A view type stands for a holder and a direction.
 */
public class MessageViewHolderManager {
    private static final MessageViewHolderManager instance = new MessageViewHolderManager();
    /**
     * The order is significant, because an index here is half a view type.
     */
    private final List<Class<? extends MessageContentViewHolder>> holders = new ArrayList<>();

    /**
     * Fixes the indices: Text 0, Image 1, Audio 2, and so on. Appending later registrations leaves
     * these types unchanged.
     */
    private MessageViewHolderManager() {
        registerMessageViewHolder(TextMessageContentViewHolder.class);
        registerMessageViewHolder(ImageMessageContentViewHolder.class);
        registerMessageViewHolder(AudioMessageContentViewHolder.class);
        registerMessageViewHolder(ExampleRichNotificationMessageContentViewHolder.class);
        registerMessageViewHolder(RecallMessageContentViewHolder.class);
        registerMessageViewHolder(UnknownMessageContentViewHolder.class);
    }

    public static MessageViewHolderManager getInstance() {
        return instance;
    }

    public void registerMessageViewHolder(Class<? extends MessageContentViewHolder> holder) {
        holders.add(holder);
    }

    /**
     * The view type of the message: its holder (the one for its content, else UnknownMessageContentViewHolder) and
     * its direction.
     */
    public int getViewType(Message message) {
        // The fallback for content that no holder names. The annotation must match the content's
        // class exactly, so subclasses also fall back. If two holders name the same class, the
        // later one wins.
        int index = holders.indexOf(UnknownMessageContentViewHolder.class);
        for (int i = 0; i < holders.size(); i++) {
            MessageContentType type = holders.get(i).getAnnotation(MessageContentType.class);
            if (type != null && type.value() == message.content.getClass()) {
                index = i;
            }
        }
        // For example, received audio is 2 * 2 + 1 = 5, and sent text is 0.
        return index * 2 + (message.direction == MessageDirection.Send ? 0 : 1);
    }

    public Class<? extends MessageContentViewHolder> getMessageContentViewHolder(int viewType) {
        return holders.get(viewType / 2);
    }

    public boolean isSend(int viewType) {
        return viewType % 2 == 0;
    }

    public int getLayout(int viewType) {
        Class<? extends MessageContentViewHolder> holder = getMessageContentViewHolder(viewType);
        LayoutRes layout = holder.getAnnotation(LayoutRes.class);
        if (layout != null) {
            return layout.resId();
        }
        return isSend(viewType) ? holder.getAnnotation(SendLayoutRes.class).resId()
                : holder.getAnnotation(ReceiveLayoutRes.class).resId();
    }
}
