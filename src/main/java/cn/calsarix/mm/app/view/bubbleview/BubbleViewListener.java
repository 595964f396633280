package cn.calsarix.mm.app.view.bubbleview;

/**
 * Implementations receive 0 from pingBiTv and 1 from juBaoTv, in both MoreBubbleView and
 * XiaoDaoMoreBubbleView.
 */
public interface BubbleViewListener {
    void onClick(int type);//type 0:屏蔽 1:举报
}
