// Stand-in for the Ximalaya OpenSDK, which no registry serves: an advert (the stand-in plays none).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
