/*
 * Collects an avatar image and a name for a new group. Tapping the avatar opens the image picker,
 * and the first picked image is compressed, shown in the avatar, and its path kept. The menu's
 * complete item checks that both an image and a name are present. It then stores them, with this
 * activity, on the GroupController singleton and opens AddToActivity, which reads them from there.
 */
package cn.calsarix.mm.kit.conversation;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.conversation.controller.GroupController;
import cn.calsarix.mm.kit.user.UserViewModel;

import com.bumptech.glide.Glide;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.nanchen.compresshelper.CompressHelper;
import com.qiniu.android.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ChangeGroupMsgActivity extends WfcBaseActivity {

    @Bind(R.id.headIv)
    CircleImageView headIv;
    @Bind(R.id.nameEdit)
    EditText nameEdit;

    private UserViewModel userViewModel;
    private String imgPath = null;
    /**
     * Matched in onActivityResult to tell the picker's result apart from other results.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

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
        nameEdit.setHint("设置群名称（最多七个字符）");
        userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
    }

    @Override
    protected void afterMenus(Menu menu) {
        super.afterMenus(menu);
        menu.findItem(R.id.complete).setOnMenuItemClickListener(completeAciton);
    }

    /**
     * The avatar is checked before the name, so with neither set only the avatar prompt shows; the
     * listener returns false on every path.
     */
    MenuItem.OnMenuItemClickListener completeAciton = item -> {

        if (StringUtils.isBlank(imgPath)) {
            Toast.makeText(ChangeGroupMsgActivity.this, "请先选择头像", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(nameEdit.getText().toString())) {
            Toast.makeText(ChangeGroupMsgActivity.this, "请输入群名称", Toast.LENGTH_SHORT).show();
            return false;
        }

        complete();
        return false;
    };

    private void complete() {
        // The values pass through the singleton rather than intent extras; AddToActivity reads
        // imgPath and groupName from it when it creates the group.
        GroupController.getInstance().changeGroupMsgActivity = this;
        GroupController.getInstance().imgPath = imgPath;
        GroupController.getInstance().groupName = nameEdit.getText().toString();

        startActivity(new Intent(this, AddToActivity.class));
    }

    @OnClick(R.id.headIv)
    void changeHeadAciton() {
        ImagePicker.picker()
                .pick(this,
                        REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {

            // The picker returns its selection as a serializable list under this key, and only the
            // first item is used.
            Serializable serializableExtra = data.getSerializableExtra("extra_result_items");
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) serializableExtra;

            // The picked file is compressed first, and the compressed file's path, not the
            // original one, is shown and stored.
            String filePath = CompressHelper.getDefault(ChangeGroupMsgActivity.this).compressToFile(new File(images.get(0).path)).getPath();

            Glide.with(this).load(filePath).into(headIv);

            imgPath = filePath;
        } else {
            // Other request codes and cancelled picks go to the base handler, leaving imgPath
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
