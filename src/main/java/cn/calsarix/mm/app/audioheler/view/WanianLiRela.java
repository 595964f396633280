/*
 * Arranges its children left to right in rows, and starts a new row when the next child would pass
 * the right edge, like words in a paragraph. setData splits a string on spaces and adds one
 * TextView per word. onMeasure runs this wrap rule over the unpadded width to find the height.
 * onLayout runs the same rule again, starting from the left padding, to place each child. Both use
 * a 30dp gap between items and a 15dp gap between rows.
 */
package cn.calsarix.mm.app.audioheler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.MesureScreen;

import java.util.Arrays;
import java.util.List;

public class WanianLiRela extends ViewGroup {
    /**
     * Field initializers run after the ViewGroup constructor, so getContext() already returns the
     * context here.
     */
    private float spacingVertical = MesureScreen.dip2px(getContext(),15);
    private float spacingHorizontal = MesureScreen.dip2px(getContext(),30);

    public WanianLiRela(Context context) {
        this(context, null);
    }

    public WanianLiRela(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WanianLiRela(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int rows = 1;
        int posX = getPaddingLeft();
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // 换行
            int childRight = posX + childW;
            // A child that would end past the right padding moves to a new row that starts at the
            // left padding.
            if (childRight > parentRight) {
                rows++;
                posX = parentLeft;
                childRight = posX + childW;
            }
            // 新位置
            int childTop = rows * childH + (rows - 1) * (int) spacingVertical;
            childTop += getPaddingTop();

            child.layout(childRight - childW, childTop - childH, childRight, childTop);
            // 下一个点
            posX = (int) (childRight + spacingHorizontal);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;
        // 所有行高的总和，行距的总和，the height of the one line
        int totalHeight = 0;
        int line_height = 0;
        int posX = 0;
        // 左内边距 + 右内边距，上内边距 + 下内边距
        int xpadding = getPaddingLeft() + getPaddingRight();
        int ypadding = getPaddingTop() + getPaddingBottom();
        // 测量
        int rowNum = 1;
        int availiablew = width - xpadding;
        int childNum = getChildCount();
        for (int index = 0; index < childNum; index++) {
            final View child = getChildAt(index);
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size
            // whatever the parent width is.
            child.measure(0, 0);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            line_height = childH;
            int childRight = posX + childW;
            if (childRight > availiablew) {
                posX = 0;
                rowNum++;
                childRight = posX + childW;
            }
            posX = (int) (childRight + spacingHorizontal);
            // Row height comes from the child just measured, so every row is sized by the last
            // child's height; with no children the height stays 0, padding included.
            totalHeight = rowNum * line_height + (rowNum - 1) * (int) spacingVertical + ypadding;
        }
        measuredHeight = totalHeight;
        setMeasuredDimension(width, measuredHeight);
    }

    public void setData(String msg){
        removeAllViews();
        // Splitting on a single space means two adjacent spaces give an empty word and an empty
        // TextView, while trailing spaces add none; earlier views are removed first, so each call
        // replaces the content.
        List<String> temp = Arrays.asList(msg.split(" "));
        for(int i = 0; i<temp.size();i++){
            TextView textView = new TextView(getContext());
            textView.setText(temp.get(i));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(getResources().getColor(R.color.xiaodao_item_color4));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            addView(textView);
        }
    }
}
