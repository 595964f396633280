// Stand-in for the wildfirechat IM client SDK, which no registry serves: an image message.
package cn.wildfirechat.message;

import android.graphics.Bitmap;

public class ImageMessageContent extends MediaMessageContent {
    private transient Bitmap thumbnail;

    public ImageMessageContent() {
        mediaType = MessageContentMediaType.IMAGE;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public String digest(Message message) {
        return "[图片]";
    }

    @Override
    public int getType() {
        return 3;
    }
}
