/*
 * Shows the activity_explain layout without a toolbar and closes itself on any tap of its root
 * view; requests to change the screen orientation are ignored.
 */
package cn.calsarix.mm.app.main;

import android.view.View;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class ExplainActivity extends WfcBaseActivity {


    @Override
    protected void afterViews() {
        super.afterViews();
        setHeader();
        setToolbarHidden(View.GONE);
        findViewById(R.id.rootView).setOnClickListener(v -> finish());
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_explain;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }
}
