// Stand-in for the wildfirechat IM client SDK, which no registry serves: a conversation as the conversation list shows it.
package cn.wildfirechat.model;

import android.os.Parcel;
import android.os.Parcelable;
import cn.wildfirechat.message.Message;

/**
 * Holds only the conversation, last message, an int unread count, timestamp and top and silent
 * flags; the SDK's class also keeps a draft and counts unread in an UnreadCount object.
 */
public class ConversationInfo implements Parcelable {
    public Conversation conversation;
    public Message lastMessage;
    public int unreadCount;
    public long timestamp;
    public boolean isTop;
    public boolean isSilent;

    public ConversationInfo() {
    }

    protected ConversationInfo(Parcel in) {
        conversation = in.readParcelable(Conversation.class.getClassLoader());
        lastMessage = in.readParcelable(Message.class.getClassLoader());
        unreadCount = in.readInt();
        timestamp = in.readLong();
        isTop = in.readByte() != 0;
        isSilent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(conversation, flags);
        dest.writeParcelable(lastMessage, flags);
        dest.writeInt(unreadCount);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isSilent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
}
