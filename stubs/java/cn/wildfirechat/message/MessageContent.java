// Stand-in for the wildfirechat IM client SDK, which no registry serves: what a message carries.
package cn.wildfirechat.message;

import java.io.Serializable;

/** Types: text 1, voice 2, image 3, sticker 4, file 5, video 6. */
public abstract class MessageContent implements Serializable {
    public abstract int getType();

    /** The message in one line, as the conversation list shows it. */
    public abstract String digest(Message message);
}
