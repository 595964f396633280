/*
 * Collects a phone number, requires the user to tick a consent toggle, then posts the number to a
 * code-sending endpoint. A zero result code opens the second login step with the number under the
 * "phone" extra, for result with request code 2. The submit button stays disabled while a request
 * or the next step is pending. It is re-enabled on a nonzero code, a network failure, or any
 * returning activity result.
 */
package cn.calsarix.mm.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

public class SMSLoginActivity extends WfcBaseActivity {

    @Bind(R.id.edit_input_phone)
    EditText phoneNumberEditText;
    @Bind(R.id.yanzheng)
    TextView yanzheng;
    @Bind(R.id.check)
    ImageView checkView;
    @Bind(R.id.next_step)
    Button requestAuthCodeButton;
    private String phoneNumber;

    @Override
    protected int contentLayout() {
        return R.layout.activity_sms_login;
    }

    /**
     * The check image's selected state is the only consent flag that requestAuthCode reads.
     */
    @OnClick(R.id.layout_phone_code)
    void onBottomCheck() {
        checkView.setSelected(!checkView.isSelected());
    }

    @OnClick(R.id.next_step)
    void requestAuthCode() {
        // Returns before disabling the button, so the user can tick the box and tap again.
        if (!checkView.isSelected()) {
            new MaterialDialog.Builder(this)
                    .content("请勾选服务声明")
                    .negativeText("确认")
                    .build()
                    .show();
            return;
        }
        // Disabled before posting, so repeated taps cannot send duplicate requests while one is in
        // flight.
        requestAuthCodeButton.setEnabled(false);
        Toast.makeText(this, "请求验证码...", Toast.LENGTH_SHORT).show();
        // Trimmed but not validated, so an empty field is posted as an empty mobile value.
        final String phone = phoneNumberEditText.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        OKHttpHelper.post("https://app.example:8888/send_code", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if (result.getCode() == 0) {
                    Intent intent = new Intent(SMSLoginActivity.this, SMSLoginStep2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    intent.putExtras(bundle);
                    // The button stays disabled here and is re-enabled only in onActivityResult.
                    startActivityForResult(intent, 2);
                    Toast.makeText(SMSLoginActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                } else {
                    // Concatenating with "" shows a null message as the text "null".
                    Toast.makeText(SMSLoginActivity.this, ""+result.getMessage(), Toast.LENGTH_SHORT).show();
                    requestAuthCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                requestAuthCodeButton.setEnabled(true);
                Toast.makeText(SMSLoginActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Runs for every request and result code, so returning from step two by any means allows a
        // new request.
        requestAuthCodeButton.setEnabled(true);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
