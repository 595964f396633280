package cn.calsarix.mm.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Opens and closes the phone's apps by the name the user says.
 */
public class PackageUtil {

    /**
     * Opens or closes a system app of that name.
     *
     * @return the sentence to say, null when no system app has that name
     */
    public static String isSystem(Context context, boolean open, String appName) {
        return operate(context, open, appName, true);
    }

    /**
     * Opens or closes an app the user installed of that name.
     *
     * @return the sentence to say, null when no installed app has that name
     */
    public static String isSelfApp(Context context, boolean open, String appName) {
        return operate(context, open, appName, false);
    }

    private static String operate(Context context, boolean open, String appName, boolean system) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            String label = String.valueOf(info.loadLabel(pm));
            if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != system || !label.equalsIgnoreCase(appName)) {
                continue;
            }
            if (open) {
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return "正在为您打开" + label;
            }
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(info.activityInfo.packageName);
            return "已为您关闭" + label;
        }
        return null;
    }
}
