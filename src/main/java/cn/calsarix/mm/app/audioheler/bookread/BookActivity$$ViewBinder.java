/*
 * Connects the views of BookActivity's layout to its fields and click methods. bind looks each
 * view up by id through the finder and casts it to the field's type. For introTv and directoryTv
 * it also attaches a click listener that calls introAcion or directoryAcion, and unbind sets the
 * same fields back to null. Both methods first run the WfcBaseActivity binder for the base class's
 * own fields.
 */
package cn.calsarix.mm.app.audioheler.bookread;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity$$ViewBinder;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class BookActivity$$ViewBinder<T extends BookActivity> extends WfcBaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The description names the field and method so that ButterKnife's error message can point to
    // them if the view is missing or of the wrong type.
    view = (View) finder.findRequiredView(source, R.id.introTv, "field 'introTv' and method 'introAcion'");
    target.introTv = (TextView) finder.castView(view, R.id.introTv, "field 'introTv'");
    // DebouncingOnClickListener ignores a further click until the current one has been handled, so
    // a fast double tap calls introAcion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.introAcion();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.directoryTv, "field 'directoryTv' and method 'directoryAcion'");
    target.directoryTv = (TextView) finder.castView(view, R.id.directoryTv, "field 'directoryTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.directoryAcion();
      }
    });
    target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.titleTv, "field 'titleTv'"), R.id.titleTv, "field 'titleTv'");
    target.authorTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.authorTv, "field 'authorTv'"), R.id.authorTv, "field 'authorTv'");
    target.chapterTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.chapterTv, "field 'chapterTv'"), R.id.chapterTv, "field 'chapterTv'");
    target.wordNumTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.wordNumTv, "field 'wordNumTv'"), R.id.wordNumTv, "field 'wordNumTv'");
    target.imgIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imgIv, "field 'imgIv'"), R.id.imgIv, "field 'imgIv'");
    target.recyclerView = (PullLoadMoreRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields drops the activity's references to the views once they are no longer
    // needed.
    target.introTv = null;
    target.directoryTv = null;
    target.titleTv = null;
    target.authorTv = null;
    target.chapterTv = null;
    target.wordNumTv = null;
    target.imgIv = null;
    target.recyclerView = null;
  }
}
