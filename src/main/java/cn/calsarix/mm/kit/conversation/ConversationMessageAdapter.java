/*
 * Maps each message to a view type through MessageViewHolderManager and builds each type's holder
 * by reflection: normal message holders get their content layout inside a send or receive
 * container, others use their layout alone. Holder classes marked @EnableContextMenu get a
 * long-press listener on the content and its clickable descendants. A long press gathers the
 * holder's @MessageContextMenuItem methods its filter lets through, sorts them by priority and
 * lists them in a MaterialDialog, or opens a BubbleDialog with SendBubbleView when none remain.
 * The dialog opened last is kept so dismissBubble can close it.
 */
package cn.calsarix.mm.kit.conversation;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.xujiaji.happybubble.BubbleDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.bubbleview.SendBubbleView;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.MessageContextMenuItem;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.conversation.message.viewholder.MessageContentViewHolder;
import cn.calsarix.mm.kit.conversation.message.viewholder.MessageViewHolderManager;
import cn.calsarix.mm.kit.conversation.message.viewholder.NormalMessageContentViewHolder;
import cn.wildfirechat.message.core.MessageDirection;

/**
 * The messages of the conversation screen, each in the view holder made for its content. A long press on a message
 * whose holder enables it lists the holder's own actions (@MessageContextMenuItem), if it has any, else opens the
 * long-press bar SendBubbleView (copy, forward, recall, delete...) beside the message.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentActivity activity;
    private List<UiMessage> messages = new ArrayList<>();
    private Dialog bubble;

    public ConversationMessageAdapter(FragmentActivity activity) {
        this.activity = activity;
        // Stable ids come from messageId, so each message needs a unique id; RecyclerView uses
        // them to keep views across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public List<UiMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<UiMessage> messages) {
        // The list is taken as is and every row is redrawn.
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).message.messageId;
    }

    @Override
    public int getItemViewType(int position) {
        // The manager later answers the holder class, the direction (isSend) and the layout from
        // this type alone.
        return MessageViewHolderManager.getInstance().getViewType(messages.get(position).message);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageViewHolderManager manager = MessageViewHolderManager.getInstance();
        Class<? extends MessageContentViewHolder> holderClass = manager.getMessageContentViewHolder(viewType);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView, contentView;
        // Normal content is inflated against contentFrameLayout for its layout params but added by
        // hand, since attachToRoot is false; the holder's item view is the container.
        if (NormalMessageContentViewHolder.class.isAssignableFrom(holderClass)) {
            itemView = inflater.inflate(manager.isSend(viewType) ? R.layout.conversation_item_message_container_send
                    : R.layout.conversation_item_message_container_receive, parent, false);
            contentView = inflater.inflate(manager.getLayout(viewType), itemView.findViewById(R.id.contentFrameLayout), false);
            ((ViewGroup) itemView.findViewById(R.id.contentFrameLayout)).addView(contentView);
        } else {
            // Here the item view and content view are the same, so a long press covers the whole
            // row.
            contentView = itemView = inflater.inflate(manager.getLayout(viewType), parent, false);
        }
        MessageContentViewHolder holder;
        try {
            // Every holder class needs a public constructor (FragmentActivity,
            // RecyclerView.Adapter, View); without one, creation fails with IllegalStateException.
            holder = holderClass.getConstructor(FragmentActivity.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(activity, this, itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(holderClass.getName(), e);
        }
        if (holderClass.isAnnotationPresent(EnableContextMenu.class)) {
            // The listener captures this holder and reads its position only at press time.
            setOnLongClick(contentView, v -> onLongPress(holder, v));
        }
        return holder;
    }

    /**
     * On the view and on each clickable view inside it (those take the touches).
     */
    private void setOnLongClick(View view, View.OnLongClickListener listener) {
        if (view == null) {
            return;
        }
        // Clickable children take the touch themselves, so the parent's long press would not fire
        // over them; view groups are walked even when not clickable, to reach clickable views
        // deeper down.
        view.setOnLongClickListener(listener);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.isClickable() || child instanceof ViewGroup) {
                    setOnLongClick(child, listener);
                }
            }
        }
    }

    private boolean onLongPress(MessageContentViewHolder holder, View view) {
        // A holder being removed or not yet laid out has no position, and the press is left
        // unconsumed.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        UiMessage message = messages.get(position);
        List<Method> items = new ArrayList<>();
        // getMethods sees only public methods, inherited ones included, so menu actions must be
        // public; contextMenuItemFilter returning true hides an item for this message.
        for (Method method : holder.getClass().getMethods()) {
            MessageContextMenuItem item = method.getAnnotation(MessageContextMenuItem.class);
            if (item != null && !holder.contextMenuItemFilter(message, item.tag())) {
                items.add(method);
            }
        }
        // With no actions left, the bubble's content depends on direction, setSendContent for sent
        // messages and setReceiveContent for received ones, and it is anchored above the pressed
        // view.
        if (items.isEmpty()) {
            SendBubbleView bubbleView = new SendBubbleView(activity, message, this, holder);
            bubble = new BubbleDialog(activity)
                    .addContentView(message.message.direction == MessageDirection.Send
                            ? bubbleView.setSendContent() : bubbleView.setReceiveContent())
                    .setClickedView(view)
                    .setPosition(BubbleDialog.Position.TOP)
                    .setTransParentBackground();
            bubble.show();
            return true;
        }
        // Lower priority comes first; priorities 3, 1, 2 list as 1, 2, 3, and titles follow that
        // order so the dialog's index matches items.
        Collections.sort(items, (a, b) -> a.getAnnotation(MessageContextMenuItem.class).priority()
                - b.getAnnotation(MessageContextMenuItem.class).priority());
        List<String> titles = new ArrayList<>();
        for (Method method : items) {
            titles.add(method.getAnnotation(MessageContextMenuItem.class).title());
        }
        bubble = new MaterialDialog.Builder(activity)
                .items(titles)
                .itemsCallback((dialog, itemView, which, text) -> {
                    try {
                        // Each action is called with the holder's item view and the message, so
                        // its parameters must accept those two.
                        items.get(which).invoke(holder, holder.itemView, message);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                })
                .show();
        return true;
    }

    /**
     * Closes the long-press actions, if open.
     */
    public void dismissBubble() {
        // Clearing the field after dismiss makes a second call do nothing.
        if (bubble != null) {
            bubble.dismiss();
            bubble = null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageContentViewHolder) holder).onBind(messages.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((MessageContentViewHolder) holder).onViewRecycled();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
