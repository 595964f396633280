// Stand-in for the wildfirechat IM client SDK, which no registry serves: a message that carries a file.
package cn.wildfirechat.message;

public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;
    public MessageContentMediaType mediaType;
}
