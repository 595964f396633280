package cn.calsarix.mm.app.main.cloud;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

/**
 * The cloud files of one category; the category's name comes as the extra "title".
 */
public class CloudFileActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_cloud_file;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle(getIntent().getStringExtra("title"));
    }
}
