// Stand-in for the PLDroidShortVideo SDK, which no registry serves: the beauty filter's levels (beauty, whiten, redden).
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
    final float beauty, whiten, redden;

    public PLFaceBeautySetting(float beauty, float whiten, float redden) {
        this.beauty = beauty;
        this.whiten = whiten;
        this.redden = redden;
    }
}
