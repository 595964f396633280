package cn.calsarix.mm.kit.conversation.message.viewholder.controller;

import cn.calsarix.mm.kit.conversation.message.viewholder.AudioMessageContentViewHolder;

/**
 * Knows the voice message view holder that plays, so that only one plays at a time.
 */
public class AudioController {
    private static final AudioController instance = new AudioController();
    private AudioMessageContentViewHolder audioMessageContentViewHolder;

    public static AudioController getInstance() {
        return instance;
    }

    public AudioMessageContentViewHolder getAudioMessageContentViewHolder() {
        return audioMessageContentViewHolder;
    }

    public void setAudioMessageContentViewHolder(AudioMessageContentViewHolder audioMessageContentViewHolder) {
        this.audioMessageContentViewHolder = audioMessageContentViewHolder;
    }
}
