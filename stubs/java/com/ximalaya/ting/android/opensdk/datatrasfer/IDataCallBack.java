// Stand-in for the Ximalaya OpenSDK, which no registry serves: the answer to a catalogue request, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
