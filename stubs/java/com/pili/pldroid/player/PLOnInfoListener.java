// Stand-in for the PLDroidPlayer SDK, which no registry serves: the player's info callback (701/702: buffering starts/ends).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void onInfo(int what, int extra);
}
