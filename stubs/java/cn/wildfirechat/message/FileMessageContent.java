// Stand-in for the wildfirechat IM client SDK, which no registry serves: a file message.
package cn.wildfirechat.message;

public class FileMessageContent extends MediaMessageContent {
    private String name;

    public FileMessageContent() {
        mediaType = MessageContentMediaType.FILE;
    }

    public String getName() {
        return name;
    }

    @Override
    public String digest(Message message) {
        return "[文件]" + name;
    }

    @Override
    public int getType() {
        return 5;
    }
}
