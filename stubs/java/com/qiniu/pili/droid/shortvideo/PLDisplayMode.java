// Stand-in for the PLDroidShortVideo SDK, which no registry serves: how the editor fits the clip to its surface.
package com.qiniu.pili.droid.shortvideo;

public enum PLDisplayMode { FIT, FULL }
