// Stand-in for the wildfirechat IM client SDK, which no registry serves: a sticker message.
package cn.wildfirechat.message;

public class StickerMessageContent extends MediaMessageContent {
    public int width;
    public int height;

    public StickerMessageContent() {
        mediaType = MessageContentMediaType.STICKER;
    }

    @Override
    public String digest(Message message) {
        return "[动画表情]";
    }

    @Override
    public int getType() {
        return 4;
    }
}
