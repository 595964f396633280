// Stand-in for the wildfirechat IM client SDK, which no registry serves: the outcome of a request, on the main thread.
package cn.wildfirechat.remote;

public interface GeneralCallback {
    void onSuccess();

    void onFail(int errorCode);
}
