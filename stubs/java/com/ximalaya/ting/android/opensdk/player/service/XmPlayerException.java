// Stand-in for the Ximalaya OpenSDK, which no registry serves: a playback failure.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
