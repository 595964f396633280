package cn.calsarix.mm.kit.conversation.message.viewholder;

/**
 * The media message view holder binds what the normal one does.
 */
public class MediaMessageContentViewHolder$$ViewBinder<T extends MediaMessageContentViewHolder> extends NormalMessageContentViewHolder$$ViewBinder<T> {
}
