// Stand-in for the HappyBubble library's dialog, which no registry serves: a dialog holding a bubble, shown beside
// the view that was clicked.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {
    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private View content;
    private View clickedView;
    private BubbleLayout bubbleLayout;
    private Position position = Position.BOTTOM;
    private int offsetY;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog addContentView(View content) {
        this.content = content;
        return this;
    }

    public BubbleDialog setClickedView(View clickedView) {
        this.clickedView = clickedView;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    @Override
    public void show() {
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        if (content != null && content.getParent() == null) {
            bubbleLayout.addView(content);
        }
        setContentView(bubbleLayout);
        if (clickedView != null) {
            int[] at = new int[2];
            clickedView.getLocationOnScreen(at);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            // For LEFT and TOP this stub puts the dialog's top-left corner on the clicked view's
            // own top-left corner, so the dialog lies over the view. HappyBubble instead shows the
            // bubble beside the view on the named side.
            params.x = position == Position.RIGHT ? at[0] + clickedView.getWidth() : at[0];
            params.y = (position == Position.BOTTOM ? at[1] + clickedView.getHeight() : at[1]) + offsetY;
            getWindow().setAttributes(params);
        }
        super.show();
    }
}
