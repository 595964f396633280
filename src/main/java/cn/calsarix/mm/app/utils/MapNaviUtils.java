/*
 * Checks whether the Gaode map app is installed and opens its route planner toward a destination
 * through an amapuri intent.
 */
package cn.calsarix.mm.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.calsarix.mm.app.MyApp;

public class MapNaviUtils {

    // 高德地图路径规划
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String DOWNLOAD_GAODE_MAP = "http://www.autonavi.com/";

    //判断是否安装了高德地图
    public static boolean isGdMapInstalled() {
        return isInstallPackage(PN_GAODE_MAP);
    }

    // 根据包名判断是否安装了某App
    private static boolean isInstallPackage(String packageName) {
        // getPackageInfo throws NameNotFoundException when no package has that name, and that case
        // becomes false.
        try {
            MyApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 只使用终点参数，起点由高德地图取当前位置
    public static void openGaoDeNavi(Context mContext, double slat, double slon, String sname,double dlat, double dlon, String dname) {
        String paramStr="amapuri://route/plan?sourceApplication=maxuslife&dlat="+dlat+"&dlon="+dlon+"&dname="+dname+"&dev=0&t=0";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the package set, only the Gaode app can take the intent, and startActivity throws
        // ActivityNotFoundException when it is absent, so callers check isGdMapInstalled first.
        intent.setPackage(PN_GAODE_MAP);
        intent.setData(Uri.parse(paramStr));
        mContext.startActivity(intent);
    }
}
