/*
 * Feedback screen. On setup it reads the stored user id and token, prefills the phone field from
 * that user's chat profile and shows a live character count for the content field. Submitting
 * checks that both fields are non-blank, disables the button, and posts the token, user id,
 * content and phone to the feedback endpoint. A zero result code closes the screen with a
 * thank-you toast. Any other code, or a request failure, turns the button back on so the user can
 * retry.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.qiniu.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CallActivity extends WfcBaseActivity {
    @Bind(R.id.editContent)
    EditText editContent;
    @Bind(R.id.editPhone)
    EditText editPhone;
    @Bind(R.id.submitButton)
    Button submitButton;
    @Bind(R.id.inputLengthTv)
    TextView inputLengthTv;

    /**
     * These are static, so every instance shares them. afterViews overwrites them each time the
     * screen opens.
     */
    private static String id;
    private static String token;

    private UserInfo userInfo;

    @Override
    protected int contentLayout() {
        return R.layout.activity_call;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("帮助与反馈");
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Either value is null when its key was never saved in the config preferences.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
        userInfo = ChatManager.Instance().getUserInfo(id, false);

        editPhone.setText(userInfo.mobile);

        /**
         * 输入框输入字数监听
         */
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length over 100. For example, 37 characters gives "37/100".
                // The listener only displays the count.
                inputLengthTv.setText(charSequence.length() + "/100");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @OnClick(R.id.submitButton)
    void submitAction() {
        String content = editContent.getText().toString();
        String phone = editPhone.getText().toString();

        // Blank content stops here with a prompt, and no request is made.
        if (StringUtils.isBlank(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtils.isBlank(phone)) {
            Toast.makeText(this, "请输入联系方式", Toast.LENGTH_LONG).show();
            return;
        }
        // The button is disabled before the request so the same feedback cannot be submitted again
        // while one is pending. Both failure branches below turn it back on.
        submitButton.setEnabled(false);

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("content", content);
        params.put("phone", phone);
        String url = "https://app.example:8888/feedbackAdd";

        // The server's result code decides the outcome, so onUiSuccess can still take the failure
        // branch.
        OKHttpHelper.post(url, params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult result) {
                if (result.getCode() == 0) {
                    Toast.makeText(CallActivity.this, "感谢您的反馈，我们将尽快联系您", Toast.LENGTH_LONG).show();
                    // The button stays disabled here because the screen closes.
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    Toast.makeText(CallActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                submitButton.setEnabled(true);
                Toast.makeText(CallActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
