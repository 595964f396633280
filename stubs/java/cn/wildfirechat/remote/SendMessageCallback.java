// Stand-in for the wildfirechat IM client SDK, which no registry serves: the outcome of sending a message.
package cn.wildfirechat.remote;

/** onPrepare runs at once on the calling thread; onSuccess or onFail later on the main thread. */
public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);

    void onPrepare(long messageId, long savedTime);
}
