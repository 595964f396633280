// Stand-in for the Ximalaya OpenSDK, which no registry serves: a list of adverts (the stand-in plays none).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
