/*
 * Records a short video of up to 60000 counter ticks in sections, showing progress and animating
 * the record button, then joins the sections into one file and opens ShortPlayActivity with its
 * path. The record button starts a section and a background counter thread; a second tap, or the
 * counter reaching its maximum, ends the section and concatenates. The isRecord flag and the
 * current counter are shared by the click handlers, the counter thread, the lifecycle methods and
 * the save listener.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.main.dynamic.recordhelper.RecordHelper;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.utils.ViewSizeChangeAnimation;
import cn.calsarix.mm.kit.WfcBaseActivity;

import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

public class ShortRecordActivity extends WfcBaseActivity {

    @Bind(R.id.recordReal)
    RelativeLayout recordReal;
    @Bind(R.id.surfaceView)
    GLSurfaceView surfaceView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.centerIv)
    ImageView centerIv;

    //------------短视频录制
    private PLShortVideoRecorder shortVideoRecorder;
    /**
     * Each setting is filled by RecordHelper and passed to the recorder in initRecord.
     */
    private PLCameraSetting cameraSetting;
    private PLMicrophoneSetting microphoneSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioEncodeSetting;
    private PLFaceBeautySetting faceBeautySetting;
    private PLRecordSetting recordSetting;

    /**
     * Counter thread of the current section; pauseRecord and onPause stop it by interrupt.
     */
    private Thread thread;

    @Override
    protected int contentLayout() {
        return R.layout.activity_short_record;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setHeader();
        setToolbarHidden(View.GONE);
        initRecord();

    }

    private void initRecord() {
        // All settings are built before prepare, which ties the recorder to the surface view.
        shortVideoRecorder = new PLShortVideoRecorder();
        cameraSetting = new PLCameraSetting();
        RecordHelper.camaraSetting(cameraSetting);

        microphoneSetting = new PLMicrophoneSetting();
        videoEncodeSetting = new PLVideoEncodeSetting(this);
        RecordHelper.videoEncodeSetting(videoEncodeSetting);


        audioEncodeSetting = new PLAudioEncodeSetting();
        RecordHelper.audioEncodeSetting(audioEncodeSetting);

        faceBeautySetting = new PLFaceBeautySetting(0.3f, 0.0f, 0.0f);
        recordSetting = new PLRecordSetting();
        RecordHelper.recordSetting(recordSetting);


        shortVideoRecorder.prepare(surfaceView,
                cameraSetting,
                microphoneSetting,
                videoEncodeSetting,
                audioEncodeSetting,
                faceBeautySetting,
                recordSetting);

        // The bar's maximum equals the counter's, so each tick moves it by one unit.
        progressBar.setMax(maxProgress);
    }

//----------------------------------------------点击事件---------------------------------------------//


    @OnClick(R.id.xIv)
    void xIvAction() {
        finish();
    }

    @OnClick(R.id.right1Iv)
    void right1IvAction() {

    }

    @OnClick(R.id.right2Iv)
    void right2IvAction() {

    }

    @OnClick(R.id.right3Iv)
    void right3IvAction() {

    }

    @OnClick(R.id.right4Iv)
    void right4IvAction() {
        // The camera can only be switched while no section is being recorded.
        if (isRecord) {
            return;
        }

        shortVideoRecorder.switchCamera();
    }

    @OnClick(R.id.btmIv1)
    void btmIv1IvAction() {

    }

    @OnClick(R.id.btmIv2)
    void btmIv2IvAction() {
        // Worked cases: at 0 the first tap starts recording; at 1500 a tap only shows a toast and
        // recording goes on; at 2000 or more the tap ends the section. With a sleep of 1 ms per
        // tick, 2000 ticks take at least two seconds.
        if (current == 0) {
            startRecord();
        } else if (current < 2000) {
            Toast.makeText(this, "录制时间过短", Toast.LENGTH_SHORT).show();
            return;
        } else {

            pauseRecord();
        }
    }

    @OnClick(R.id.btmIv3)
    void btmIv3IvAction() {
    }

    @SuppressLint("NewApi")
    private void startRecord() {


        // The background colour changes 200 ms after the tap, while the 400 ms resize to 30 dp
        // runs.
        new Handler().postDelayed(() -> {
            centerIv.setBackgroundColor(Color.parseColor("#D54A47"));
        }, 200);

        Animation animation = new ViewSizeChangeAnimation(centerIv, MesureScreen.dip2px(this, 30), MesureScreen.dip2px(this, 30));
        animation.setDuration(400);
        centerIv.startAnimation(animation);


        thread = new Thread(() -> {
            try {
                // Each tick adds one, posts the value to the bar and sleeps; the posted lambda
                // reads current when it runs, not when it was posted. Reaching 60000 ticks takes
                // at least 60 seconds.
                while (current < maxProgress) {
                    current +=1;
                    runOnUiThread(() -> progressBar.setProgress(current));
                    Thread.sleep(sleep);
                }
                // At the maximum, the thread hands pauseRecord to the UI thread, which ends and
                // saves the recording.
                runOnUiThread(this::pauseRecord);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();
        // The section begins after the counter thread starts, and isRecord is set last.
        shortVideoRecorder.beginSection();
        isRecord = true;
    }

    private void pauseRecord() {
        DaoAudioController.getInstance().stopXiaoDao(null);
        isRecord = false;

        new Handler().postDelayed(() -> {
            centerIv.setBackgroundColor(Color.TRANSPARENT);
        }, 200);

        // The button resizes back to 40 dp and turns transparent after 200 ms.
        Animation animation = new ViewSizeChangeAnimation(centerIv, MesureScreen.dip2px(this, 40), MesureScreen.dip2px(this, 40));
        animation.setDuration(400);
        centerIv.startAnimation(animation);


        // The counter stops first, then the section ends and all sections are joined; the result
        // arrives in saveListener.
        thread.interrupt();
        shortVideoRecorder.endSection();
        shortVideoRecorder.concatSections(saveListener);
    }

    @Override
    protected void onResume() {
        XiMaLaYaPlayer.getInstance().pause();
        shortVideoRecorder.resume();
        // A recording that onPause broke off goes on: its counter and a new section start again.
        if (isRecord) {
            startRecord();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The counter stops with the recorder, which ends the section (also before onDestroy).
        if (isRecord) {
            thread.interrupt();
        }
        shortVideoRecorder.pause();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        shortVideoRecorder.destroy();
        DaoAudioController.getInstance().resetXiaoDao();
        super.onDestroy();
    }

    //---------------------保存视频-------------------//
    PLVideoSaveListener saveListener = new PLVideoSaveListener() {
        // On success, the joined file's path goes to ShortPlayActivity under the "path" key it
        // reads in beforeViews, and this screen closes.
        @Override
        public void onSaveVideoSuccess(String filePath) {
            Intent intent = new Intent(ShortRecordActivity.this, ShortPlayActivity.class);
            intent.putExtra("path", filePath);
            startActivity(intent);
            finish();
        }

        @Override
        public void onSaveVideoFailed(int i) {
            // The toast is posted to the UI thread and skipped when this activity is finishing.
            // The counter starts over, so the next tap records anew.
            runOnUiThread(() -> {
                current = 0;
                if (ShortRecordActivity.this != null && !ShortRecordActivity.this.isFinishing())
                    Toast.makeText(ShortRecordActivity.this, "录制出现问题,请重试", Toast.LENGTH_LONG).show();
            });
        }

        @Override
        public void onSaveVideoCanceled() {

        }

        @Override
        public void onProgressUpdate(float v) {

        }
    };
    //--------------------------------------------------------------------------------------------//
    private boolean isRecord = false;
    /**
     * Counter in ticks, shared by the UI thread and the counter thread; a tap compares it against
     * 0 and 2000, and a failed save sets it back to 0.
     */
    private int current = 0;
    /**
     * 60 * 1000 ticks; the progress bar uses the same maximum.
     */
    private int maxProgress = 60 * 1000;
    /**
     * Milliseconds the counter thread sleeps per tick.
     */
    private int sleep = 1;
}
