/*
 * SearchView subclass whose three constructors all route through initView, which has no body, so
 * it behaves as the plain support SearchView.
 */
package cn.calsarix.mm.app.view.searchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class MainSearchView extends SearchView {
    public MainSearchView(Context context) {
        super(context);
        initView(context);
    }

    public MainSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {

    }
}
