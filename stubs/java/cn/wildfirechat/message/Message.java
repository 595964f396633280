// Stand-in for the wildfirechat IM client SDK, which no registry serves: one message of a conversation.
package cn.wildfirechat.message;

import android.os.Parcel;
import android.os.Parcelable;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;
import cn.wildfirechat.model.Conversation;

/**
 * A chat message whose fields go through a Parcel in one fixed order; the Parcel constructor reads
 * them back in that same order, with content, direction and status as Serializable.
 */
public class Message implements Parcelable {
    public long messageId;
    public Conversation conversation;
    public String sender;
    public MessageContent content;
    public MessageDirection direction;
    public MessageStatus status;
    public long messageUid;
    public long serverTime;
    /** The text the voice assistant speaks for this message. */
    public String say;

    public Message() {
    }

    protected Message(Parcel in) {
        messageId = in.readLong();
        conversation = in.readParcelable(Conversation.class.getClassLoader());
        sender = in.readString();
        content = (MessageContent) in.readSerializable();
        direction = (MessageDirection) in.readSerializable();
        status = (MessageStatus) in.readSerializable();
        messageUid = in.readLong();
        serverTime = in.readLong();
        say = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeParcelable(conversation, flags);
        dest.writeString(sender);
        dest.writeSerializable(content);
        dest.writeSerializable(direction);
        dest.writeSerializable(status);
        dest.writeLong(messageUid);
        dest.writeLong(serverTime);
        dest.writeString(say);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
