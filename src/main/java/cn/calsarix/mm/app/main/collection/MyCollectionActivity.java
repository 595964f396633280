/*
 * Shows the favourites layout under the title 我的收藏, after the base activity's afterViews has run.
 */
package cn.calsarix.mm.app.main.collection;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

/**
 * The user's favourites.
 */
public class MyCollectionActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("我的收藏");
    }
}
