package cn.calsarix.mm.app.main.dynamic;

import android.widget.Toast;

import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

class DynamicPlayActivity$2 extends SimpleCallback<StatusResult> {
    final  DynamicPlayActivity activity;

    DynamicPlayActivity$2(DynamicPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUiSuccess(StatusResult statusResult) {
        if(statusResult.getCode()==0){
            Toast.makeText(activity,"举报成功", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(activity,"举报失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUiFailure(int code, String msg) {
        Toast.makeText(activity,"举报失败:", Toast.LENGTH_SHORT).show();
    }
}
