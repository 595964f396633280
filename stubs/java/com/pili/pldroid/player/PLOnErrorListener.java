// Stand-in for the PLDroidPlayer SDK, which no registry serves: the player's error callback.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
