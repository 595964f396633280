/*
 * Runs a spoken dialogue that collects a contact's name and phone number and then asks whether to
 * save them. The step field tracks which answer is awaited. onStepChoise picks the first empty
 * field (1 name, 2 phone, 3 confirm) and speaks its prompt. speekInput writes the given text into
 * the field for the current step and moves on, and onSave stores the contact through PhoneUtil.
 * The buttons let the user re-record one field, finish early or close, and after each spoken reply
 * the audio controller is reset through DaoAudioController.
 */
package cn.calsarix.mm.app.audioheler;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;

import java.util.regex.Pattern;

/***
 * 联系人保存界面
 *
 */
public class SaveConstantsActivity extends WfcBaseActivity {

    @Bind(R.id.nameInputEdit)
    EditText nameInputEdit;
    @Bind(R.id.phoneInputEdit)
    EditText phoneInputEdit;
    @Bind(R.id.phoneRecord)
    ImageView phoneRecord;
    @Bind(R.id.nameRecord)
    ImageView nameRecord;


    /**
     * Static handle to the showing instance. It is set in afterViews and cleared in finish, and it
     * is null before any instance has been shown.
     */
    public static SaveConstantsActivity saveConstantsActivity;
    /**
     * Starts at 1, but afterViews recomputes it at once. The re-record buttons change it without
     * speaking a prompt.
     */
    private int step=1;
    @Override
    protected int contentLayout() {
        return R.layout.activity_save_constants;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        saveConstantsActivity=this;
        setHeader();
        setToolbarHidden(View.GONE);
        onStepChoise();
    }

    @Override
    public void finish() {
        super.finish();
        saveConstantsActivity=null;
    }

    /**
     * Each answer fills the field of the current step and then re-runs onStepChoise, which moves
     * to the next empty field and reaches step 3 once both are filled. For example, after
     * onNameReset with both fields filled, a new name replaces the old one and the flow jumps
     * straight to the confirmation.
     */
    public void speekInput(String inputContent) {
        if (step==1){
            nameInputEdit.setText(inputContent);
            onStepChoise();
        }else if (step==2){
            if (phoneTrue(inputContent)){
                phoneInputEdit.setText(inputContent);
                onStepChoise();
            }else {
                onSay("输入手机号非法,请重新输入");
            }
        }else if (step==3){
            // "不保存" contains "保存" and "不是" contains "是", so the refusal words must be tested
            // before the save words, or a refusal would save the contact.
            if (inputContent.contains("否")||inputContent.contains("不保存")||inputContent.contains("不是")){
                onSave(false);
            }else if (inputContent.contains("是")||inputContent.contains("保存")){
                onSave(true);
            }else {
                onStepChoise();
            }
        }
    }

    private boolean phoneTrue(String inputContent) {
        // Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 9. For
        // example, 13812345678 passes, while 12812345678 fails on its second digit. On a failure
        // step stays at 2 and the user is asked to say the number again.
        return Pattern.compile("^((13[0-9])|(14[0-9])|(15([0-9]))|(17[0-9])|(18[0-9])|(19[0-9])|(16[0-9]))\\d{8}$")
                        .matcher(inputContent).matches()
                && inputContent.length() == 11;
    }

    private void onSave(boolean save) {
        String saySuccess;
        if (save){
            PhoneUtil.insertConstans(this,nameInputEdit.getText().toString(),phoneInputEdit.getText().toString());
            saySuccess="为您保存联系人";
        }else {
            saySuccess="为您退出保存联系人";
        }
        // finish and the controller reset wait for the announcement to end, so the screen stays up
        // while it speaks.
        XiaoDaoSpeakerHelper.getInstance(this).speek(saySuccess, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, new XiaoDaoSpeakerHelper.XiaoDaoSpeakerHelperListener() {
            @Override
            public void onSeapkFinish() {
                finish();
                DaoAudioController.getInstance().resetXiaoDao();
            }
        });
    }

    private void onStepChoise() {
        if (nameInputEdit.getText()==null||nameInputEdit.getText().length()<=0){
            step = 1;
        }else if (phoneInputEdit.getText()==null||phoneInputEdit.getText().length()<=0){
            step = 2;
        }else {
            step=3;
        }
        onStepSay();
    }

    private void onStepSay() {
        switch (step){
            case 1:
                onSay("请输入姓名");
                break;
            case 2:
                if (nameInputEdit.getText()==null||nameInputEdit.getText().length()<=0){
                    onSay("请输入手机号");
                }else {
                    onSay(String.format("您输入的姓名为:%s,请输入手机号",nameInputEdit.getText().toString()));
                }
                break;
            case 3:
                onSay(String.format("您输入的姓名为:%s,手机号为:%s,是否保存？",nameInputEdit.getText().toString(),phoneInputEdit.getText().toString()));
                break;
        }
    }

    private void onSay(String say){
        XiaoDaoSpeakerHelper.getInstance(this).speek(say, XiaoDaoModel.CONTENT_TYPE.XIAODAO_SUGEST, new XiaoDaoSpeakerHelper.XiaoDaoSpeakerHelperListener() {
            @Override
            public void onSeapkFinish() {
                DaoAudioController.getInstance().resetXiaoDao();
            }
        });
    }

    @OnClick(R.id.completeTv)
    void onComplete() {
        // Cuts off any speech still playing before prompting or saving.
        if (XiaoDaoSpeakVoicGetter.isSpeaking){
            XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
        }
        // Saving from this button skips the spoken yes/no confirmation of step 3. If a field is
        // still empty, the button only re-prompts for it.
        if (nameInputEdit.getText()==null||nameInputEdit.getText().length()<=0){
            step = 1;
            onStepSay();
        }else if (phoneInputEdit.getText()==null||phoneInputEdit.getText().length()<=0){
            step=2;
            onStepSay();
        }else {
            onSave(true);
        }
    }

    @OnClick(R.id.phoneRecord)
    void onPhoneReset() {
        if (XiaoDaoSpeakVoicGetter.isSpeaking){
            XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
        }
        // Only step changes here and no prompt is spoken; the sound from playAssetMusic serves as
        // the cue. The next answer overwrites the phone field.
        step=2;
        PhoneUtil.playAssetMusic(this);
        DaoAudioController.getInstance().resetXiaoDao();
    }

    @OnClick(R.id.nameRecord)
    void onNameReset() {
        if (XiaoDaoSpeakVoicGetter.isSpeaking){
            XiaoDaoSpeakerHelper.getInstance(this).onFinishSpeake();
        }
        step=1;
        PhoneUtil.playAssetMusic(this);
        DaoAudioController.getInstance().resetXiaoDao();
    }

    @OnClick(R.id.closeIv)
    void xClose() {
        finish();
    }

}
