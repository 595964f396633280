/*
 * Second step of SMS login: it shows the phone number passed in the intent, collects a
 * four-character code across four one-character fields and posts it with device details to the
 * login endpoint. Text watchers and DEL key listeners move focus forward and back between the
 * fields. Every edit calls login(), which only sends once all four fields hold exactly one
 * character. When READ_SMS is granted, a content observer on the SMS store fills the fields itself
 * and logs in two seconds later, while isGetMsg keeps the watchers quiet. A background countdown
 * drives the resend button, and a successful login stores the credentials, connects the chat
 * manager and opens MainActivity.
 */
package cn.calsarix.mm.app.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.login.model.LoginResult;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.utils.SmsObserver;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.app.view.SoftInputView;
import cn.calsarix.mm.kit.ChatManagerHolder;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.tu.loadingdialog.LoadingDailog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面第二步...
 */
public class SMSLoginStep2Activity extends WfcBaseActivity {
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.btn_get_code)
    Button btnGetCode;
    @Bind(R.id.edit_code1)
    EditText editText1;
    @Bind(R.id.edit_code2)
    EditText editText2;
    @Bind(R.id.edit_code3)
    EditText editText3;
    @Bind(R.id.edit_code4)
    EditText editText4;
    @Bind(R.id.next_step)
    Button nextStep;

    /**
     * Created at the end of afterViews. login shows it, and both server callbacks dismiss it.
     */
    private LoadingDailog dialog;
    /**
     * Read from the "phone" extra in afterViews and sent as "mobile" with both the code request
     * and the login request.
     */
    String phone;


    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        // The toolbar back button asks for confirmation just like the hardware back key does.
        getToolbar().setNavigationOnClickListener(view -> {
            new MaterialDialog.Builder(SMSLoginStep2Activity.this)
                .content("验证码已发送,是否返回?")
                .negativeText("取消")
                .positiveText("确认")
                .onPositive((dialog1, which) -> finish())
                .build()
                .show();
        });
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_sms_login_step2;
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        setTitle("验证码已发送至");
        // The launching intent must carry extras with a "phone" entry; if it has no extras,
        // getExtras() returns null and this line throws.
        phone = getIntent().getExtras().getString("phone");
        tvPhone.setText(phone);

        // The countdown starts on entry, so getCode ignores taps for the first 60 seconds.
        startThread();

        // without the SMS permission the code is typed by hand: only the SMS observer is left out
        if (checkPermission(Manifest.permission.READ_SMS)) {
            mSmsObserver = new SmsObserver(new Handler(), this);
            // Splits the code one character per field, so the code needs at least four characters
            // or substring throws. Input is disabled first, which sets isGetMsg, so the watchers
            // fired by these setText calls skip login. The delayed login() call sends the request
            // itself, since login does not check isGetMsg.
            mSmsObserver.setSMSCodeListener(code -> {
                setInputEnabled(false);
                editText1.setText(code.substring(0, 1));
                editText2.setText(code.substring(1, 2));
                editText3.setText(code.substring(2, 3));
                editText4.setText(code.substring(3, 4));
                new Handler().postDelayed(() -> login(), 2000);
            });

            // With notifyForDescendants set to true, changes under any sms sub-URI reach the
            // observer. onDestroy unregisters it.
            Uri uri = Uri.parse("content://sms");
            getContentResolver().
                registerContentObserver(uri, true, mSmsObserver);
        }

        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A paste or fast typing can put several characters here, and only the first is
                // kept. That setText re-enters this watcher with length 1, which moves focus on.
                // For example, pasting "1234" leaves "1" here and focus on editText2, and the
                // remaining digits are dropped.
                if (s.length() > 1) {
                    editText1.setText(s.subSequence(0, 1));
                    editText2.requestFocus();
                } else if (editText1.getText().length() == 1) {
                    editText2.requestFocus();
                } else {
                    editText1.requestFocus();
                }
                // Each edit tries to log in. login returns unless all four fields hold one
                // character, so only the edit that completes the code sends a request.
                if (isGetMsg) {
                    return;
                }
                login();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 1) {
                    editText2.setText(s.subSequence(0, 1));
                    editText3.requestFocus();
                }
                // These checks read the field's current text rather than s. After the trim above,
                // the field reads length 1 and focus still moves forward, while an emptied field
                // sends focus back to editText1.
                if (editText2.getText().length() == 1) {
                    editText3.requestFocus();
                }
                if (editText2.getText().length() == 0) {
                    editText1.requestFocus();
                }
                if (isGetMsg) {
                    return;
                }
                login();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 1) {
                    editText3.setText(s.subSequence(0, 1));
                    editText4.requestFocus();
                }
                if (editText3.getText().length() == 1) {
                    editText4.requestFocus();
                }
                if (editText3.getText().length() == 0) {
                    editText2.requestFocus();
                }
                if (isGetMsg) {
                    return;
                }
                login();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field has no next field, so a filled editText4 keeps focus, and its
                // edit is usually the one that triggers login.
                if (s.length() > 1) {
                    editText4.setText(s.subSequence(0, 1));
                }
                if (editText4.getText().length() == 0) {
                    editText3.requestFocus();
                }
                if (isGetMsg) {
                    return;
                }
                login();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Only fields two to four get a DEL handler, because editText1 has no earlier field to
        // step back to. Returning true consumes the key, so the default deletion does not also
        // run.
        editText2.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
                keyCancel(editText2);
                return true;
            }
            return false;
        });

        editText3.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
                keyCancel(editText3);
                return true;
            }
            return false;
        });

        editText4.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
                keyCancel(editText4);
                return true;
            }
            return false;
        });

        // Back or an outside touch can cancel it. No cancel listener is set, so dismissing it
        // leaves any login request running.
        dialog = new LoadingDailog.Builder(this)
            .setMessage("正在登录...")
            .setCancelable(true)
            .setCancelOutside(true)
            .create();
    }

    /**
     * Backspace on an empty field clears the previous field and moves focus there; on a filled
     * field it only clears that field. For example, with "12" typed and focus on the empty
     * editText3, DEL empties editText2 and focuses it.
     */
    private void keyCancel(EditText editText) {
        if (editText.getText().length() == 0) {
            if (editText == editText2) {
                editText1.setText("");
                editText1.requestFocus();
            }
            if (editText == editText3) {
                editText2.setText("");
                editText2.requestFocus();
            }
            if (editText == editText4) {
                editText3.setText("");
                editText3.requestFocus();
            }
        } else {
            editText.setText("");
        }
    }


    /**
     * Returning true consumes BACK, so the activity closes only when the dialog is confirmed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new MaterialDialog.Builder(this)
                .content("验证码已发送是否返回?")
                .negativeText("取消")
                .positiveText("确认")
                .onPositive((dialog, which) -> SMSLoginStep2Activity.this.finish())
                .build()
                .show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        // Every exit reports RESULT_OK with the launching intent to the caller, whether it comes
        // from a confirmed back, the toolbar back or a successful login.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    private SmsObserver mSmsObserver;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the loading dialog from staying attached to a destroyed window.
        if (dialog != null) {
            dialog.dismiss();
        }
        // the observer is only registered when SMS permission was granted
        if (mSmsObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsObserver);
        }
        super.onDestroy();
    }

    /**
     * 重新获取
     */
    @OnClick(R.id.btn_get_code)
    void getCode() {
        // isCoding is true while the countdown runs, so taps during those 60 seconds are ignored.
        if (isCoding) {
            return;
        }
        // The countdown restarts before the request is sent, so a failed send still blocks another
        // try for 60 seconds.
        startThread();
        Toast.makeText(SMSLoginStep2Activity.this, "请求验证码...", Toast.LENGTH_SHORT).show();

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);

        OKHttpHelper.post("https://api.example:8888/send_code", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                // A code of 0 means the server accepted the send; any other value is shown in the
                // toast.
                if (statusResult.getCode() == 0) {
                    Toast.makeText(SMSLoginStep2Activity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(SMSLoginStep2Activity.this, "发送验证码失败: " + statusResult.getCode() + "", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(SMSLoginStep2Activity.this, "发送验证码失败: " + "", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Written on the UI thread and read by the countdown thread's loop. It starts true, so getCode
     * does nothing until a countdown has finished.
     */
    private boolean isCoding = true;
    /**
     * True while input is disabled by setInputEnabled(false); while it is set, the text watchers
     * skip their login calls.
     */
    private boolean isGetMsg = false;

    /**
     * Seconds left on the resend button. Only the UI thread changes it, through startThread and
     * the posted ticks.
     */
    private int time;

    /**
     * 60秒的倒计时
     */
    private void startThread() {
        // For example, time starts at 60, and each second the UI tick decrements it and shows
        // "重新发送59s" down to "重新发送0s". The 61st tick finds 0, restores plain "重新发送" and clears
        // isCoding. The loop checks isCoding after each sleep, so it ends on the first check after
        // the UI thread clears the flag.
        isCoding = true;
        time = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCoding) {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (time <= 0) {
                                    btnGetCode.setText("重新发送");
                                    isCoding = false;
                                } else {
                                    time--;
                                    btnGetCode.setText("重新发送" + time + "s");
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @OnClick(R.id.next_step)
    void nextStep() {
        // A combined length of 4 means every field holds one character, since the watchers trim
        // each field to at most one.
        if ((editText1.getText().toString() + editText2.getText().toString() +
            editText3.getText().toString() + editText4.getText().toString()).length() != 4) {
            Toast.makeText(SMSLoginStep2Activity.this, "请先输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        login();
    }

    /**
     * 登录
     */

    public void login() {

        // Every watcher and the SMS path call this guard, so nothing is sent until each field
        // holds exactly one character.
        if (editText1.getText().length() != 1) {
            return;
        }
        if (editText2.getText().length() != 1) {
            return;
        }
        if (editText3.getText().length() != 1) {
            return;
        }
        if (editText4.getText().length() != 1) {
            return;
        }

        SoftInputView.clearSoftView(SMSLoginStep2Activity.this, editText1);
        SoftInputView.clearSoftView(SMSLoginStep2Activity.this, editText2);
        SoftInputView.clearSoftView(SMSLoginStep2Activity.this, editText3);
        SoftInputView.clearSoftView(SMSLoginStep2Activity.this, editText4);

        // The code is read before editReset clears the fields below.
        String code = editText1.getText().toString() +
            editText2.getText().toString() +
            editText3.getText().toString() +
            editText4.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("_brand", PhoneUtil.getPhoneBrand() + "");
        params.put("_model", PhoneUtil.getPhoneModel() + "");
        params.put("_uuid", PhoneUtil.getAndroidId(SMSLoginStep2Activity.this) + "");
        params.put("_systemVersion", PhoneUtil.getSystemVersion() + "");
        try {
            // If the chat manager cannot supply a client id, login stops with a toast before the
            // dialog appears, and the typed code stays in place.
            params.put("clientId", ChatManagerHolder.gChatManager.getClientId());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SMSLoginStep2Activity.this, "网络出来问题了。。。", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        // Clearing the fields fires the watchers, whose login calls return at once because the
        // fields are now empty. If login fails, the user retypes from editText1.
        editReset();
        OKHttpHelper.post("https://api.example:8888/login", params, new SimpleCallback<LoginResult>() {
            @Override
            public void onUiSuccess(LoginResult loginResult) {
                // The result can arrive after the user has confirmed leaving, so a finishing
                // activity ignores it.
                if (isFinishing()) {
                    return;
                }

                // Connects the chat manager with the returned user id and token, then saves both
                // with the phone in the "config" preferences before opening MainActivity.
                ChatManagerHolder.gChatManager.connect(loginResult.getUserId(), loginResult.getToken());


                getSharedPreferences("config", Activity.MODE_PRIVATE)
                    .edit()
                    .putString("id", loginResult.getUserId())
                    .putString("token", loginResult.getToken())
                    .putString("phone", SMSLoginStep2Activity.this.phone)
                    .apply();

                Intent intent = new Intent(SMSLoginStep2Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // The dialog is dismissed a second after finish(), so it stays visible while
                // MainActivity opens.
                new Handler().postDelayed(() -> {
                    dialog.dismiss();
                }, 1000);
            }


            @Override
            public void onUiFailure(int code, String msg) {

                if (isFinishing()) {
                    return;
                }
                Toast.makeText(SMSLoginStep2Activity.this, "登录失败：" + msg + " ",
                    Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Re-enabling input also clears isGetMsg, so a failed SMS-filled attempt falls
                // back to manual entry.
                setInputEnabled(true);
            }
        });
    }

    private void editReset() {
        editText1.setText("");
        editText2.setText("");
        editText3.setText("");
        editText4.setText("");
        editText1.requestFocus();
    }

    /**
     * Disabling also sets isGetMsg, so text changes made while disabled never start login from the
     * watchers. Both buttons are disabled along with the fields.
     */
    private void setInputEnabled(boolean enabled) {

        isGetMsg = !enabled;

        editText1.setEnabled(enabled);
        editText2.setEnabled(enabled);
        editText3.setEnabled(enabled);
        editText4.setEnabled(enabled);

        btnGetCode.setEnabled(enabled);
        nextStep.setEnabled(enabled);
    }
}
