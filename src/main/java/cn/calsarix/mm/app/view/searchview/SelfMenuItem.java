/*
 * RelativeLayout that fills itself with the menu_item layout in every constructor, so it can be
 * placed from code or XML.
 */
package cn.calsarix.mm.app.view.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.calsarix.mm.R;

public class SelfMenuItem extends RelativeLayout {

    public SelfMenuItem (Context context) {
        super(context);
        initView();
    }

    public SelfMenuItem (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelfMenuItem (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout root's own layout params; addView then gives
        // it default RelativeLayout params.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.menu_item,null));
    }
}
