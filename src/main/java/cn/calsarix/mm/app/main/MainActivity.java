package cn.calsarix.mm.app.main;

import android.view.View;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.kit.WfcBaseActivity;

/**
 * The main screen.
 */
public class MainActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setToolbarHidden(View.GONE);
        MainController.getMainController().setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (MainController.getMainController().getMainActivity() == this) {
            MainController.getMainController().setMainActivity(null);
        }
        super.onDestroy();
    }
}
