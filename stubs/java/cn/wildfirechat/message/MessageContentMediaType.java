// Stand-in for the wildfirechat IM client SDK, which no registry serves: the kind of a media message's file.
package cn.wildfirechat.message;

public enum MessageContentMediaType {
    IMAGE,
    VOICE,
    VIDEO,
    FILE,
    STICKER
}
