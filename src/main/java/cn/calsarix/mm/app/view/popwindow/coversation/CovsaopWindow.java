/*
 * Popup for a conversation item that shows the pop_win_covas layout; tapping its delete row closes
 * the popup, then reports the tap through the listener given to the constructor.
 */
package cn.calsarix.mm.app.view.popwindow.coversation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.popwindow.BasePopupWindow;

/**
 * 会话的pop
 */

public class CovsaopWindow extends BasePopupWindow {
    private LinearLayout deleteLinear;

    public CovsaopWindow(Context context, CovsaopWindowActionListener covsaopWindowActionListener) {
        super(context);
        this.covsaopWindowActionListener = covsaopWindowActionListener;
    }

    @Override
    protected int getContentViews() {
        return R.layout.pop_win_covas;
    }

    @Override
    protected void initData (){

    }

    @Override
    protected void initView (View view) {
        deleteLinear = (LinearLayout) view.findViewById(R.id.delete_linear);
        // The lambda reads the listener field only when tapped, so the field need only be set
        // before a tap; a null listener makes the tap throw after dismissing.
        deleteLinear.setOnClickListener(view1 -> {
                    dismiss();
                    // Dismissing first means the popup is already closed when onDelete runs.
                    covsaopWindowActionListener.onDelete();
                }
        );
    }

    @Override
    protected void initListener() {

    }

    public interface CovsaopWindowActionListener {
        void onDelete();
    }

    private CovsaopWindowActionListener covsaopWindowActionListener;
}
