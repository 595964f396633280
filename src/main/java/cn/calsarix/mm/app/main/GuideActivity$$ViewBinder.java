/*
 * Fills the three view fields of a GuideActivity from its layout, and clears them again, each time
 * after the base activity binder has handled its own fields.
 */
package cn.calsarix.mm.app.main;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class GuideActivity$$ViewBinder<T extends GuideActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    // castView checks the found view against the field type, so a layout whose viewpager id is not
    // a ViewPager fails here rather than on first use.
    target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
    target.leftTobIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.leftTobIv, "field 'leftTobIv'"), R.id.leftTobIv, "field 'leftTobIv'");
    target.bottomRightTv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.bottomRightTv, "field 'bottomRightTv'"), R.id.bottomRightTv, "field 'bottomRightTv'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.viewPager = null;
    target.leftTobIv = null;
    target.bottomRightTv = null;
  }
}
