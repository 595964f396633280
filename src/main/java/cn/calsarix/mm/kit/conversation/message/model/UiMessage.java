package cn.calsarix.mm.kit.conversation.message.model;

import cn.wildfirechat.message.Message;

/**
 * A message as the conversation screen shows it: with its media download and playback state.
 */
public class UiMessage {
    public Message message;
    /**
     * Percent of the media file downloaded; 100 when a download has just finished.
     */
    public int progress;
    public boolean isDownloading;
    public boolean isPlaying;

    public UiMessage(Message message) {
        this.message = message;
    }
}
