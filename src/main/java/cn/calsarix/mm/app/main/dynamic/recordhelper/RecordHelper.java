/*
 * Fills short-video SDK setting objects passed in by the caller with fixed values: front camera at
 * 16:9, 720P hardware video encoding at 25 fps, hardware audio encoding, a one-minute recording
 * cap, and output paths under one cache directory. Each method changes the given object in place
 * and returns nothing, except getPLUploadSetting, which builds a new default upload setting.
 * Recording writes FILE_PATH, and editing reads the caller's source path and writes
 * FILE_PATH_EDIT, so editing the recording produces a second file beside it.
 */
package cn.calsarix.mm.app.main.dynamic.recordhelper;

import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;

/*
    视频录制设置  如既有录制又有编辑, 会有两个PLRecordSetting PLVideoEditSetting
 */
public class RecordHelper {

    /**
     * Directory shared by the recording cache and both output files, which sit inside it.
     */
    public static final String CACHE_DIR = "/sdcard/daosheng";
    public static final String FILE_PATH = "/sdcard/daosheng/record.mp4";
    public static final String FILE_PATH_EDIT = "/sdcard/daosheng/record_edit.mp4";

    public static void camaraSetting(PLCameraSetting cameraSetting){
        // 前置
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        // 尺寸因素
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        // 尺寸等级, 与上需对应
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P);
    }


    public static void videoEncodeSetting(PLVideoEncodeSetting videoEncodeSetting){

        // 视频大小720P
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3);
        // 码率
        videoEncodeSetting.setEncodingBitrate(1024 * 1000);
        // 帧率
        videoEncodeSetting.setEncodingFps(25);
        // 硬编
        videoEncodeSetting.setHWCodecEnabled(true);
    }

    public static void audioEncodeSetting(PLAudioEncodeSetting audioEncodeSetting){
        audioEncodeSetting.setHWCodecEnabled(true);
    }

    public static void recordSetting(PLRecordSetting recordSetting){
        // 最大一分钟
        recordSetting.setMaxRecordDuration(60 * 1000);
        // 存放缓存file
        recordSetting.setVideoCacheDir(CACHE_DIR);
        // 录制path
        recordSetting.setVideoFilepath(FILE_PATH);
    }


    public static void videoEditSetting(PLVideoEditSetting videoEditSetting, String sourcePath){
        // 设置待变换视频的绝对路径
        videoEditSetting.setSourceFilepath(sourcePath);
        //设置视频合成变换后的输出路径
        videoEditSetting.setDestFilepath(FILE_PATH_EDIT);
        // true 时, trans 时不删除原文件
        videoEditSetting.setKeepOriginFile(true);
    }

    //上传设置
    public static PLUploadSetting getPLUploadSetting(){
        // A new object is made on each call, and no field is customised before it is returned.
        return new PLUploadSetting();

    }
}
