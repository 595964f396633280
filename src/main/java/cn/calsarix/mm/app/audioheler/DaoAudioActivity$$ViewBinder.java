/*
 * Binds the activity's views and click handlers through ButterKnife after the parent binder has
 * bound its own. bind looks up each required view by id in source, casts it to its field's type
 * and stores it on the target. The inputIv, completeTv, moreIv and closeIv views also get a
 * debouncing click listener that calls the matching activity method. unbind calls the parent's
 * unbind and then clears the same eleven fields, so the activity keeps no references to these
 * views.
 */
package cn.calsarix.mm.app.audioheler;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.siriview.SiriWaveView;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

public class DaoAudioActivity$$ViewBinder<T extends DaoAudioActivity> extends WfcBaseActivity$$ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // The parent binds first, so base-class views are already set before this class's views are
    // looked up.
    super.bind(finder, target, source);
    // findRequiredView fails when the id is not in the inflated layout. The description string
    // names the field in that error.
    target.blackalpha = finder.castView(finder.findRequiredView(source, R.id.rootView, "field 'blackalpha'"), R.id.rootView, "field 'blackalpha'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
    target.siriWaveView = finder.castView(finder.findRequiredView(source, R.id.siri_view, "field 'siriWaveView'"), R.id.siri_view, "field 'siriWaveView'");
    // One lookup serves both the field and the click handler, so the description names both of
    // them.
    View view = finder.findRequiredView(source, R.id.inputIv, "field 'inputIv' and method 'inputIvAction'");
    target.inputIv = finder.castView(view, R.id.inputIv, "field 'inputIv'");
    // DebouncingOnClickListener drops a click that comes right after another one, so a quick
    // double tap calls inputIvAction only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputIvAction();
      }
    });
    target.inputLinear = finder.castView(finder.findRequiredView(source, R.id.inputLinear, "field 'inputLinear'"), R.id.inputLinear, "field 'inputLinear'");
    target.editTitle = finder.castView(finder.findRequiredView(source, R.id.editTitle, "field 'editTitle'"), R.id.editTitle, "field 'editTitle'");
    View view1 = finder.findRequiredView(source, R.id.completeTv, "field 'completeTv' and method 'completeAction'");
    target.completeTv = finder.castView(view1, R.id.completeTv, "field 'completeTv'");
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completeAction();
      }
    });
    target.webViewReal = finder.castView(finder.findRequiredView(source, R.id.webViewReal, "field 'webViewReal'"), R.id.webViewReal, "field 'webViewReal'");
    View view2 = finder.findRequiredView(source, R.id.moreIv, "field 'moreIv' and method 'moreAction'");
    target.moreIv = finder.castView(view2, R.id.moreIv, "field 'moreIv'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreAction();
      }
    });
    target.fullVideoFrame = finder.castView(finder.findRequiredView(source, R.id.fullVideoFrame, "field 'fullVideoFrame'"), R.id.fullVideoFrame, "field 'fullVideoFrame'");
    target.recordIv = finder.castView(finder.findRequiredView(source, R.id.recordIv, "field 'recordIv'"), R.id.recordIv, "field 'recordIv'");
    // closeIv has no field, only a listener, so unbind has nothing to clear for it.
    View view3 = finder.findRequiredView(source, R.id.closeIv, "method 'closeActivity'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Fields are nulled after the parent unbinds. The activity's callbacks test recyclerView for
    // null to detect this state.
    super.unbind(target);
    target.blackalpha = null;
    target.recyclerView = null;
    target.siriWaveView = null;
    target.inputIv = null;
    target.inputLinear = null;
    target.editTitle = null;
    target.completeTv = null;
    target.webViewReal = null;
    target.moreIv = null;
    target.fullVideoFrame = null;
    target.recordIv = null;
  }
}
