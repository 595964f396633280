/*
 * Builds a popup panel from the bubble_view_xiaodao_more layout whose two text items forward taps
 * to a BubbleViewListener. A tap on pingBiTv passes 0 and a tap on juBaoTv passes 1. Only the
 * constructor taking a listener assigns one; the two XML constructors leave it null.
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

public class XiaoDaoMoreBubbleView extends RelativeLayout {

    private TextView pingBiTv;
    private TextView juBaoTv;
    private BubbleViewListener bubbleViewListener;

    public XiaoDaoMoreBubbleView(Context context, BubbleViewListener bubbleViewListener) {
        super(context);
        this.bubbleViewListener = bubbleViewListener;
        initView();
    }

    public XiaoDaoMoreBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XiaoDaoMoreBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Inflating with a null root drops the layout's root layout_ attributes. addView then
        // applies this RelativeLayout's default wrap-content params.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.bubble_view_xiaodao_more,null);
        addView(content);
        pingBiTv = content.findViewById(R.id.pingBiTv);
        juBaoTv = content.findViewById(R.id.juBaoTv);

        // The code sent to the listener depends only on which view was tapped; the click handler
        // never reads the View argument v.
        pingBiTv.setOnClickListener(v -> {
            bubbleViewListener.onClick(0);
        });

        juBaoTv.setOnClickListener(v -> {
            bubbleViewListener.onClick(1);
        });

    }
}
