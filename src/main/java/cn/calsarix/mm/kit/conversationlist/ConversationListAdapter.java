/*
 * Shows one row for each conversation, from a list that the owning fragment replaces whenever it
 * changes. Each bind reads the group or user from the IM client for the name and portrait. Taps
 * and long presses go back to the fragment through OnConversationClickListener, so the fragment
 * decides what they do.
 */
package cn.calsarix.mm.kit.conversationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.DateUtil;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.GroupInfo;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

/**
 * One row per conversation: portrait, name, last message, its time, the unread count and whether it is silent; a
 * top conversation on grey.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder> {
    private final Fragment fragment;
    private final OnConversationClickListener listener;
    /**
     * Starts empty, so getItemCount is 0 and nothing is drawn until the first setConversationInfos
     * call.
     */
    private List<ConversationInfo> conversationInfos = new ArrayList<>();

    public ConversationListAdapter(Fragment fragment, OnConversationClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object itself and redraws every row, so the caller should hand over
     * a new list rather than change this one.
     */
    public void setConversationInfos(List<ConversationInfo> conversationInfos) {
        this.conversationInfos = conversationInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conversationlist_item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        holder.onBind(conversationInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return conversationInfos.size();
    }

    public interface OnConversationClickListener {
        void onClick(ConversationInfo conversationInfo);

        void onLongClick(ConversationInfo conversationInfo);
    }

    /**
     * Not static, so that each row can reach the adapter's fragment for Glide and its listener for
     * taps.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView portraitImageView, silentImageView;
        private final TextView nameTextView, timeTextView, contentTextView, unreadCountTextView;

        ConversationViewHolder(View itemView) {
            super(itemView);
            portraitImageView = itemView.findViewById(R.id.portraitImageView);
            silentImageView = itemView.findViewById(R.id.silentImageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            unreadCountTextView = itemView.findViewById(R.id.unreadCountTextView);
        }

        void onBind(ConversationInfo info) {
            String name, portrait;
            // Only a group conversation reads group info. Every other type is treated as one user
            // whose uid is the conversation's target.
            if (info.conversation.type == Conversation.ConversationType.Group) {
                GroupInfo group = ChatManager.Instance().getGroupInfo(info.conversation.target, false);
                name = group.name;
                portrait = group.portrait;
            } else {
                UserInfo user = ChatManager.Instance().getUserInfo(info.conversation.target, false);
                name = TextUtil.getNameShow(user);
                portrait = user.portrait;
            }
            nameTextView.setText(name);
            // Glide is tied to the fragment's lifecycle, so loads stop when it goes. The default
            // avatar shows while loading.
            Glide.with(fragment).load(portrait).placeholder(R.mipmap.avatar_def).into(portraitImageView);
            // Both texts are set to empty when there is no last message, so a recycled row never
            // keeps another conversation's text.
            contentTextView.setText(info.lastMessage == null ? "" : info.lastMessage.content.digest(info.lastMessage));
            timeTextView.setText(info.lastMessage == null ? "" : DateUtil.getTimeShow(info.timestamp));
            // The count is set even while it is hidden. For example, 0 unread gives GONE with text
            // "0", and 3 gives a visible "3".
            unreadCountTextView.setVisibility(info.unreadCount > 0 ? View.VISIBLE : View.GONE);
            unreadCountTextView.setText(String.valueOf(info.unreadCount));
            silentImageView.setVisibility(info.isSilent ? View.VISIBLE : View.GONE);
            // Both cases set a colour, light grey for a top conversation and white otherwise, so a
            // recycled row loses its old shade.
            itemView.setBackgroundColor(info.isTop ? 0xFFEEEEEE : 0xFFFFFFFF);
            // The listeners are bound again on every bind so that a recycled row reports its
            // current conversation.
            itemView.setOnClickListener(v -> listener.onClick(info));
            itemView.setOnLongClickListener(v -> {
                listener.onLongClick(info);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }
}
