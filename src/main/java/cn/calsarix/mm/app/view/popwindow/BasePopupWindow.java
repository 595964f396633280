package cn.calsarix.mm.app.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of a layout, wrapping its content, that a tap outside dismisses. Subclasses name the layout, then set
 * up its views, data and listeners, called in that order while constructing.
 */
public abstract class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(getContentViews(), null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        initData();
        initListener();
    }

    protected abstract int getContentViews();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initListener();
}
