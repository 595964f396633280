/*
 * Screen that only supplies activity_self_info as its layout to WfcBaseActivity.
 */
package cn.calsarix.mm.kit.user;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class SelfInfoActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_self_info;
    }
}
