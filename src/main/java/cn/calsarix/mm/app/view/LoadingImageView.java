/*
 * Image view that runs the rotation animation R.anim.anim_roat while shown and drops it when
 * hidden. Each constructor loads the animation into a field. setVisibility then clears or
 * reattaches that animation before passing the visibility on.
 */
package cn.calsarix.mm.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.calsarix.mm.R;

@SuppressLint("AppCompatCustomView")
public class LoadingImageView extends ImageView {

    private Animation rotate;

    public LoadingImageView(Context context) {
        super(context);
        initView();
    }

    public LoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_roat);
        // Attaching and then immediately clearing leaves the view still after construction, until
        // setVisibility is called.
        setAnimation(rotate);
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only INVISIBLE clears the animation; GONE falls into the else branch and reattaches it,
        // as VISIBLE does.
        if (visibility == View.INVISIBLE) {
            clearAnimation();
        } else {
            setAnimation(rotate);
        }
        super.setVisibility(visibility);
    }
}
