/*
 * Sets the webView field of a SelfWebActivity from its layout after the base binder runs, and sets
 * it back to null on unbind after the base clears its fields.
 */
package cn.calsarix.mm.app.main;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class SelfWebActivity$$ViewBinder<T extends SelfWebActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    target.webView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.webView = null;
  }
}
