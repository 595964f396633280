// Stand-in for the PLDroidShortVideo SDK, which no registry serves: the uploader's settings (defaults only).
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
}
