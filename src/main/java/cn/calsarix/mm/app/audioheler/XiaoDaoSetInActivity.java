/*
 * Shows the activity_xiao_dao_set2 layout with the header set up and the toolbar hidden, and adds
 * no further behaviour.
 */
package cn.calsarix.mm.app.audioheler;

import android.view.View;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class XiaoDaoSetInActivity extends WfcBaseActivity {
    @Override
    protected int contentLayout() {
        return R.layout.activity_xiao_dao_set2;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setHeader();
        setToolbarHidden(View.GONE);
    }
}
