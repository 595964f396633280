/*
 * Builds a small popup panel from the bubble_view_more layout and reports taps on its two text
 * items to a BubbleViewListener: pingBiTv sends code 0 and juBaoTv sends code 1. Only the
 * constructor that takes a listener stores one. The two XML constructors leave the listener null.
 */
package cn.calsarix.mm.app.view.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.calsarix.mm.R;

public class MoreBubbleView extends RelativeLayout {

    private TextView pingBiTv;
    private TextView juBaoTv;
    private BubbleViewListener bubbleViewListener;

    public MoreBubbleView(Context context,BubbleViewListener bubbleViewListener) {
        super(context);
        this.bubbleViewListener = bubbleViewListener;
        initView();
    }

    public MoreBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoreBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // The view is inflated with no parent, so the layout's root layout_ attributes are
        // dropped. addView then gives it this RelativeLayout's default wrap-content params.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.bubble_view_more,null);
        addView(content);
        pingBiTv = content.findViewById(R.id.pingBiTv);
        juBaoTv = content.findViewById(R.id.juBaoTv);

        pingBiTv.setOnClickListener(v -> {
            bubbleViewListener.onClick(0);
        });

        juBaoTv.setOnClickListener(v -> {
            bubbleViewListener.onClick(1);
        });

    }
}
