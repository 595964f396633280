// Stand-in for the wildfirechat IM client SDK, which no registry serves: a voice message.
package cn.wildfirechat.message;

public class SoundMessageContent extends MediaMessageContent {
    private int duration;

    public SoundMessageContent() {
        mediaType = MessageContentMediaType.VOICE;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public int getType() {
        return 2;
    }
}
