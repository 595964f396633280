// Stand-in for the PLDroidShortVideo SDK, which no registry serves: the microphone the recorder opens (defaults only).
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
}
