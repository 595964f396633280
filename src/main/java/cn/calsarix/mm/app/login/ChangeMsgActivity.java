/*
 * Lets the user change their avatar and display name. Tapping the avatar opens an image picker.
 * The first chosen image is compressed and uploaded through UserViewModel, it is shown on success,
 * and its path is kept in imgPath. The complete menu item requires that path and a non-blank name.
 * It then submits only the display-name change behind a progress dialog and closes the screen.
 */
package cn.calsarix.mm.app.login;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.common.OperateResult;
import cn.calsarix.mm.kit.user.UserViewModel;
import cn.wildfirechat.model.ModifyMyInfoEntry;
import cn.wildfirechat.model.ModifyMyInfoType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.nanchen.compresshelper.CompressHelper;
import com.qiniu.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeMsgActivity extends WfcBaseActivity {

    /**
     * Must match the check in onActivityResult; results with any other code go to super.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    private UserViewModel userViewModel;
    @Bind(R.id.headIv)
    CircleImageView headIv;
    @Bind(R.id.nameEdit)
    EditText nameEdit;
    @Override
    protected int contentLayout() {
        return R.layout.activity_change_msg;
    }

    @Override
    protected int menu() {
        return R.menu.menu_change_msg;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("编辑资料");
        userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        menu.findItem(R.id.complete).setOnMenuItemClickListener(completeAciton);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private String imgPath = null;
    /**
     * Every branch returns false, which leaves the item unconsumed, so normal menu handling still
     * runs.
     */
    MenuItem.OnMenuItemClickListener completeAciton = item -> {
        if(StringUtils.isBlank(imgPath)){
            Toast.makeText(this,"请先选择头像",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(StringUtils.isBlank(nameEdit.getText().toString())){
            Toast.makeText(this,"请输入昵称",Toast.LENGTH_SHORT).show();
            return false;
        }
        complete();
        return false;
    };
    private void complete(){
        MaterialDialog dialog = new MaterialDialog.Builder(ChangeMsgActivity.this)
                .content("修改中...")
                .progress(true, 100)
                .build();
        dialog.show();
        // The name is trimmed before sending, so surrounding spaces are not stored.
        String name = nameEdit.getText().toString().trim();
        ModifyMyInfoEntry entry = new ModifyMyInfoEntry(ModifyMyInfoType.Modify_DisplayName,name);
        // Observed with this activity as lifecycle owner, so the callback is dropped once the
        // activity is destroyed.
        userViewModel.modifyMyInfo(Collections.singletonList(entry)).observe(ChangeMsgActivity.this, new Observer<OperateResult<Boolean>>() {
            @Override
            public void onChanged(@Nullable OperateResult<Boolean> booleanOperateResult) {
                if (booleanOperateResult.isSuccess()) {
                    Toast.makeText(ChangeMsgActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangeMsgActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed and the screen finished on success and failure alike, so
                // a failed rename also closes it.
                dialog.dismiss();
                finish();
            }
        });
    }

    @OnClick(R.id.headIv)
    void changeHeadAciton(){
        ImagePicker.picker().pick(this,REQUEST_CODE_PICK_IMAGE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            // The picker returns its selection as a serializable list under this key; only the
            // first item is used.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // The compressed copy, not the original file, is uploaded and later shown.
            String path = CompressHelper.getDefault(this).compressToFile(new File(images.get(0).path)).getPath();
            userViewModel.updateUserPortrait(path).observe(this, result -> {
                if (result.isSuccess()) {
                    Toast.makeText(ChangeMsgActivity.this, "更新头像成功", Toast.LENGTH_SHORT).show();
                    Glide.with(ChangeMsgActivity.this).load(path).into(headIv);
                } else {
                    Toast.makeText(ChangeMsgActivity.this, "更新头像失败: " + result.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
            });
            // imgPath is set as soon as the upload starts, not when it succeeds, so the complete
            // check only proves that an image was picked and compressed.
            imgPath = path;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
