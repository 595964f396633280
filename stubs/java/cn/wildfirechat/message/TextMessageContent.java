// Stand-in for the wildfirechat IM client SDK, which no registry serves: a text message.
package cn.wildfirechat.message;

public class TextMessageContent extends MessageContent {
    private final String content;

    public TextMessageContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String digest(Message message) {
        return content;
    }

    @Override
    public int getType() {
        return 1;
    }
}
