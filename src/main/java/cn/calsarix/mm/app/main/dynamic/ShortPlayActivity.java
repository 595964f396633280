/*
 * Plays back a just-recorded short video from the "path" intent extra on a full-screen editor
 * surface, lets the user type a title of at most 15 characters, and uploads the title and video
 * when the complete button is tapped. The path is read in beforeViews so it is set before
 * afterViews starts playback, and the editor created there is then paused, resumed and stopped by
 * the lifecycle methods. A global layout listener measures the soft keyboard and moves the input
 * row above it.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.dynamic.controller.DynamicFragController;
import cn.calsarix.mm.app.main.dynamic.recordhelper.RecordHelper;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.utils.OkHttpUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;

import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;

public class ShortPlayActivity extends WfcBaseActivity {


    //------------短视频剪辑
    private PLShortVideoEditor shortVideoEditor;

    @Bind(R.id.playReal)
    RelativeLayout playReal;
    @Bind(R.id.surfaceView2)
    GLSurfaceView surfaceView2;
    @Bind(R.id.editTitle)
    EditText editTitle;
    @Bind(R.id.completeTv)
    TextView completeTv;
    @Bind(R.id.inputLinear)
    LinearLayout inputLinear;


    //===========参数===========
    private String path;

    @Override
    protected int contentLayout() {
        return R.layout.activity_short_play_view;
    }

    @Override
    protected void beforeViews() {
        super.beforeViews();
        // ShortRecordActivity puts the saved file path under this key after a successful save.
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // Adjust-resize lets the window shrink when the keyboard opens, which the layout listener
        // in startPlay relies on to detect it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHeader();

        setToolbarHidden(View.GONE);
        startPlay(path);

        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Worked case: pasting 20 characters gives length 20, so the text is replaced by
                // its first 15 and the cursor is put after them; that setText fires this callback
                // again with length 15, which stops the loop.
                int length = s.length();
                if (length > 15) {

                    CharSequence charSequence = s.subSequence(0, 15);
                    editTitle.setText(charSequence);
                    editTitle.setSelection(15);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.completeTv)
    void commitAction() {
        // Playback stops first, and the button is passed to ButtonUtil.setUnenable before the
        // upload is sent with the title text and the video path.
        shortVideoEditor.stopPlayback();
        ButtonUtil.setUnenable(findViewById(R.id.completeTv));
        OkHttpUtil.getInstance(this)
                .upload(this, "https://api.example:8888/dynamics/dynamicsUp",
                        editTitle.getText().toString(),
                        s -> {
                            // After a successful upload the screen closes, the dynamic list
                            // fragment is reset, and the user's own dynamics screen is refreshed
                            // only when its static reference is set and not finishing.
                            finish();
                            DynamicFragController.getInstance()
                                    .getDynamicFragment()
                                    .resetData();
                            if (MyDynamicActivity.activity != null && !MyDynamicActivity.activity.isFinishing())
                                MyDynamicActivity.activity.refresh();
                        },
                        path);
    }

    @OnClick(R.id.xIvPlay)
    void playCancelAction() {
        finish();
    }

    private void startPlay(String path) {

        PLVideoEditSetting setting = new PLVideoEditSetting();
        // RecordHelper fills the setting from the path before the editor is built from it.
        RecordHelper.videoEditSetting(setting, path);

        // The editor is created once; a later call would reuse the existing one with its original
        // setting.
        if (shortVideoEditor == null)
            shortVideoEditor = new PLShortVideoEditor(surfaceView2, setting);
        shortVideoEditor.setDisplayMode(PLDisplayMode.FULL);
        shortVideoEditor.startPlayback();
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    // 屏幕高度
                    int screenHeight = decorView.getHeight();
                    // 可见区域高度
                    int visibleHeight = rect.bottom - rect.top;
                    // Example: a 2000 px tall decor view with a 1200 px visible frame gives 0.6,
                    // below 0.8, so the keyboard counts as shown.
                    boolean isKeyboardShow = (visibleHeight / (double) screenHeight) < 0.8;
                    int statusBarHeight = 0;// 状态栏高度
                    int softKeyBoardHeight = 0;// 软键盘高度
                    try {
                        // The status bar height comes from the platform's internal dimen resource
                        // by reflection; if any step throws, it stays 0.
                        Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                        Object dimenInstance = dimenClass.newInstance();
                        int statusBarId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                        statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Continuing the example with a 60 px status bar: 2000 - 1200 - 60 gives a
                    // keyboard height of 740 px.
                    softKeyBoardHeight = screenHeight - visibleHeight - statusBarHeight;
                    onSoftKeyBoardVisible(isKeyboardShow, softKeyBoardHeight);
                });
    }

    private int keyboardHeight;

    private void onSoftKeyBoardVisible(boolean isKeyboardShow, int softKeyBoardHeight) {
        // Repeated layout passes with an unchanged height return here, so the layout params are
        // only set when the height changes; because the field starts at 0, a first pass that
        // measures 0 changes nothing.
        if (keyboardHeight == softKeyBoardHeight) return;
        keyboardHeight = softKeyBoardHeight;
        if (isKeyboardShow) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputLinear.getLayoutParams();
            // With the keyboard up, the input row keeps 15 dp side margins and its bottom margin
            // becomes the keyboard height minus the current navigation bar height, which lifts it
            // above the keyboard.
            lp.setMargins(MesureScreen.dip2px(this, 15), 0, MesureScreen.dip2px(this, 15), softKeyBoardHeight - MesureScreen.getCurrentNavigationBarHeight(this));
            inputLinear.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputLinear.getLayoutParams();
            // With the keyboard down, the bottom margin returns to 15 dp.
            lp.setMargins(MesureScreen.dip2px(this, 15), 0, MesureScreen.dip2px(this, 15), MesureScreen.dip2px(this, 15));
            inputLinear.setLayoutParams(lp);
        }

    }


    @Override
    protected void onDestroy() {
        // Playback is stopped and the reference dropped before the base teardown runs.
        shortVideoEditor.stopPlayback();
        shortVideoEditor = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // These lifecycle calls rely on startPlay having already created the editor.
        shortVideoEditor.startPlayback();
        super.onResume();
    }

    @Override
    protected void onPause() {
        shortVideoEditor.pausePlayback();
        super.onPause();
    }


}
