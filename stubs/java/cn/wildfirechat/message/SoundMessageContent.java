// Stand-in for the wildfirechat IM client SDK, which no registry serves: a voice message.
package cn.wildfirechat.message;

public class SoundMessageContent extends MediaMessageContent {
    private int duration;

    public SoundMessageContent() {
        mediaType = MessageContentMediaType.VOICE;
    }

    /** A recording in this file, of this many seconds. */
    public SoundMessageContent(String localPath, int duration) {
        this();
        this.localPath = localPath;
        this.duration = duration;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public String digest(Message message) {
        return "[语音]";
    }

    @Override
    public int getType() {
        return 2;
    }
}
