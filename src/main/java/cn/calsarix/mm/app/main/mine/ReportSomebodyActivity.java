/*
 * Collects complaint text and a contact phone from the user. afterViews loads the user id and
 * token from the "config" preferences and pre-fills the phone with the mobile from the chat user
 * info for that id. It also keeps a character counter out of 100 in step with the content field.
 * submitAction, wired by the binder, checks both fields for blank input and then closes the screen
 * after a short delay.
 */
package cn.calsarix.mm.app.main.mine;

import android.content.SharedPreferences;
import android.os.Handler;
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
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.qiniu.android.utils.StringUtils;

public class ReportSomebodyActivity extends WfcBaseActivity {
    @Bind(R.id.editContent)
    EditText editContent;
    @Bind(R.id.editPhone)
    EditText editPhone;
    @Bind(R.id.submitButton)
    Button submitButton;
    @Bind(R.id.inputLengthTv)
    TextView inputLengthTv;
    /**
     * Static, so the values are shared across instances of this activity and outlive it; each
     * afterViews overwrites them.
     */
    private static String id;
    private static String token;
    private UserInfo userinfo;

    @Override
    protected int contentLayout() {
        return R.layout.activity_report_somebody;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("投诉举报");
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // Defaults to null when nothing is stored, and that value is passed straight to
        // getUserInfo.
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);

        userinfo = ChatManager.Instance().getUserInfo(id, false);
        editPhone.setText(userinfo.mobile);

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length over a fixed 100, so 42 characters displays "42/100";
                // this code does not cap the text itself.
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

        // Content is checked before phone, so when both are blank only the content toast appears.
        if (StringUtils.isBlank(content)){
            Toast.makeText(ReportSomebodyActivity.this, "请输入举报内容", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtils.isBlank(phone)){
            Toast.makeText(ReportSomebodyActivity.this, "请输入您的联系方式", Toast.LENGTH_LONG).show();
            return;
        }

        // The report is not sent anywhere; only a short delay and a confirmation are shown.
        submitButton.setEnabled(false);
        // The button stays disabled for the 500 ms until this task re-enables it, so taps during
        // the delay do nothing; finish then closes the screen.
        new Handler().postDelayed(() -> {
            submitButton.setEnabled(true);
            Toast.makeText(ReportSomebodyActivity.this, "感谢您的举报，我们将尽快处理", Toast.LENGTH_LONG).show();
            finish();
        }, 500);
    }
}
