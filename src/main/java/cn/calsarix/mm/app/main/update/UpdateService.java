/*
 * Asks the server for the current Android version string and compares it with the installed
 * version name from AboutActivity.getVersionName. When they differ, it shows a dialog that back
 * press and outside taps do not dismiss; confirming hands the download address to
 * PhoneUtil.intentIE. All of this happens inside the asynchronous callback, so ceckUpdate returns
 * at once.
 */
package cn.calsarix.mm.app.main.update;

import android.content.Context;

import cn.calsarix.mm.app.main.mine.AboutActivity;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.DataResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class UpdateService {

    //检测到新版本时弹框提示更新
    public static void ceckUpdate(final Context context){
        OKHttpHelper.post("https://app.example:8888/getAndroidVersions",new HashMap(), new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult dataResult) {
                // A code of 0 marks success; any other code, or a failed request, ends the check
                // without showing anything.
                if(dataResult.getCode()==0) {
                    JsonObject jsonObject = dataResult.getResult();
                    String newVersions = jsonObject.get("Versions").getAsString();
                    // This is plain string equality, not ordering: installed 1.4 against server
                    // 1.3 still differs and still prompts.
                    if (!newVersions.equals(AboutActivity.getVersionName(context))) {
                        new MaterialDialog.Builder(context)
                                .cancelable(false)
                                .content("检测到新版本是否更新?")
                                .negativeText("取消")
                                .positiveText("确认")
                                .onPositive((dialog, which) -> PhoneUtil.intentIE(context, "https://download.example/"))
                                .build()
                                .show();
                    }
                }
            }

            @Override
            public void onUiFailure(int i, String s) {

            }
        });
    }

}
