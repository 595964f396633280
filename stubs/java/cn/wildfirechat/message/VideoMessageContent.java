// Stand-in for the wildfirechat IM client SDK, which no registry serves: a video message.
package cn.wildfirechat.message;

public class VideoMessageContent extends MediaMessageContent {
    public VideoMessageContent() {
        mediaType = MessageContentMediaType.VIDEO;
    }

    @Override
    public String digest(Message message) {
        return "[视频]";
    }

    @Override
    public int getType() {
        return 6;
    }
}
