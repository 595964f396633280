/*
 * Keeps one text to be spoken as numbered pieces, fetches a voice URL for each piece in turn and
 * hands the URLs out for playback in the same order. onStartBuffer resets the counters and the map
 * and starts the first GET; each success stores the URL, notifies FirstGetterOk after piece 0 and
 * requests the next piece. onStartPlay is then called repeatedly to take the next URL, and
 * onClear, or isRunning going false, makes late callbacks do nothing. A null content or a failed
 * first piece clears XiaoDaoSpeakVoicGetter.isSpeaking.
 */
package cn.calsarix.mm.app.audioheler.audiohelper.util;

import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.DataResult;

import java.util.HashMap;
import java.util.Map;

public class VoiceGetterBuffer {

    /**
     * maxCount is the number of pieces, requestCount the index of the piece being fetched,
     * playCount the index of the next piece to hand out; all three index dataMap.
     */
    private int maxCount = 0;
    private int requestCount = 0;
    private int playCount = 0;
    private Map<Integer, VoiceResult> dataMap;
    private static VoiceGetterBuffer voiceGetterBuffer = null;
    public boolean isRunning = false;


    /**
     * 单例模式
     */
    public static VoiceGetterBuffer getInstance() {
        if (voiceGetterBuffer == null) {
            synchronized (VoiceGetterBuffer.class) {
                if (voiceGetterBuffer == null) {
                    voiceGetterBuffer = new VoiceGetterBuffer();
                }
            }
        }
        return voiceGetterBuffer;
    }


    private FirstGetterOk firstGetterOk;
    private String content;
    private String id;
    private String token;

    /**
     * 开始请求并解析到缓冲区
     * 并将第一次请求单独分离出来控制
     *
     * @param content  解析的数据
     */
    public void onStartBuffer(String content, String id, String token, FirstGetterOk listener) {
        this.firstGetterOk = listener;
        this.content = content;
        this.id = id;
        this.token = token;

        maxCount = 0;
        requestCount = 0;
        playCount = 0;
        dataMap = new HashMap<>();
        if (content == null) {
            XiaoDaoSpeakVoicGetter.isSpeaking = false;
            return;
        }

        // Both branches store the whole text as piece 0, so maxCount ends at 1 here.
        if (content.length() > 20) {
            // 暂不拆分，整段内容作为一个片段
            String[] strings = {content};
            for (int i = 0; i < strings.length; i++) {
                dataMap.put(i, new VoiceResult(true, strings[i]));
                maxCount++;
            }
        } else {
            dataMap.put(0, new VoiceResult(true, content));
            maxCount++;
        }

        isRunning = true;
        onRequestStart();

    }


    /**
     * Returns null when every piece is handed out or the piece failed (its content set to null),
     * an empty string for an empty piece, and otherwise its url, which is only filled once its
     * request has succeeded; only the last two cases advance playCount.
     */
    public String onStartPlay() {
        if (playCount < maxCount) {
            if (dataMap.get(playCount).content == null) {  //判断获取到数据了吗
                return null;
            }
            if (dataMap.get(playCount).content.length() == 0) { // 判断是不是要识别的文字(可能是标识符)
                playCount++;
                return "";
            } else {
                String site = dataMap.get(playCount).url;
                playCount++;
                return site;
            }
        }
        return null;
    }

    private void onRequestStart() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", id);
        map.put("token", token);
        map.put("content", dataMap.get(requestCount).content); // 获取到要请求的数据
        OKHttpHelper.get("https://app.voice-service.example:8282/doctctts", map, new SimpleCallback<DataResult>() {
            @Override
            public void onUiSuccess(DataResult result) {
                // A callback arriving after onClear or a failure is dropped here, before dataMap,
                // which onClear sets to null, is touched.
                if (!isRunning) return;
                String url = result.getResult().get("voiceUrl").getAsString();
                VoiceResult voiceResult = dataMap.get(requestCount);
                if (voiceResult == null) {
                    return;
                }
                voiceResult.url = url == null ? "" : url;
                dataMap.put(requestCount, voiceResult);
                // Only the first piece triggers the listener, so playback can begin while later
                // pieces are still being fetched.
                if (requestCount == 0) {
                    firstGetterOk.onSuccess();
                }
                requestCount++;
                if (requestCount < maxCount) {
                    if (isRunning)
                        onRequestStart();
                }

            }

            @Override
            public void onUiFailure(int code, String msg) {
                if (!isRunning) return;
                // A failed piece is stored with null content, which makes onStartPlay return null
                // at that index and stop there.
                dataMap.put(requestCount, new VoiceResult(false, null));
                // Nothing was fetched to speak: the speech ends as for a null content.
                if (requestCount == 0) {
                    isRunning = false;
                    XiaoDaoSpeakVoicGetter.isSpeaking = false;
                }
            }
        });
    }


    public void onClear() {
        maxCount = 0;
        requestCount = 0;
        dataMap = null;
        isRunning = false;
    }


    public interface FirstGetterOk {
        void onSuccess();
    }

    public class VoiceResult {
        public boolean success;
        public String content;
        public String url;

        public VoiceResult(boolean success, String content) {
            this.success = success;
            this.content = content;
        }


    }
}
