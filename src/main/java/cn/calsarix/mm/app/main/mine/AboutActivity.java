/*
 * Shows the about screen, titled 关于, with the installed version name. getVersionName reads that
 * name from the package manager and is static, so other code can call it too.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

/**
 * About the app: its version.
 */
public class AboutActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("关于");
        ((TextView) findViewById(R.id.versionTv)).setText("版本 " + getVersionName(this));
    }

    /**
     * @return the installed app's version name, "" if it can't be read
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package with no flags. The not-found case returns an empty
            // string, and the label then reads just 版本 followed by a space.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
