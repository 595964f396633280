/*
 * Takes the string passed in the codeMsg extra and loads it in a WebView when it is an http or
 * https address. beforeViews reads the extra so that afterViews can use it.
 */
package cn.calsarix.mm.app.main;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class SelfWebActivity extends WfcBaseActivity {

    @Bind(R.id.webView)
    WebView webView;
    private String codeMsg;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        Intent intent = getIntent();
        codeMsg = intent.getStringExtra("codeMsg");
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("扫描信息");
        if (isWebUrl(codeMsg)) {
            webView.loadUrl(codeMsg);
        }
        setTitle(webView.getTitle());
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }



    @Override
    protected int contentLayout() {
        return R.layout.activity_self_web;
    }
}
