/*
 * Drives a bottom panel of the user area. The panel is added to a RelativeLayout root, slides in
 * and out, and can be dragged between a short 235 dp and a tall 555 dp height. It hosts a
 * ViewPager whose first page is the main view; the subviews get this object and call its actions.
 * Those actions push a page when the panel is short and start an activity when it is tall. The
 * isShowing, isAniming and isSmaller flags, shared by show, dismiss, setSmaller and the drag
 * listener, decide which of them may act.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.collection.MyCollectionActivity;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.main.mine.MineSettingActivity;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.main.mine.MyPromoteActivity;
import cn.calsarix.mm.app.main.mine.XiaoDaoSetActivity;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.view.mineview.adapter.MinePagerAdapter;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.user.UserInfoActivity;
import cn.calsarix.mm.kit.user.UserViewModel;
import cn.wildfirechat.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MineView {
    private RelativeLayout rootView;
    private View contentView;
    private Context context;
    private RelativeLayout dragRela;
    private ImageView portraitIv;

    private ViewPager viewPager;
    private MinePagerAdapter pagerAdapter;
    /**
     * Index 0 is the main view added in initView; addItem appends a pushed page after it and
     * removeItem deletes index 1.
     */
    private List<View> pagerViews = new ArrayList<>();
    /**
     * Becomes true only when show's slide-in ends and false only when dismiss's slide-out ends.
     */
    private boolean isShowing = false;
    public DynamicView dynamicView;

    private MineMainView mineMainView;
    private MineFaverView mineFaverView;
    private MineSetView mineSetView;
    private DaoSetView daoSetView;
    private CloudView cloudView;

    public MineView(Context context, RelativeLayout root) {
        this.context = context;
        this.rootView = root;
        instance();
    }

    /**
     * contentView is inflated only once, but initView runs on every call, creating fresh subviews
     * and appending another main page.
     */
    public View instance() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_mine, null);
        }
        initView();
        return contentView;
    }

    private void initView() {
        dragRela = contentView.findViewById(R.id.drag_real);
        drag_real2 = contentView.findViewById(R.id.drag_real2);
        // Only this handle takes drag gestures; dragListener resizes the whole contentView from
        // them.
        dragRela.setOnTouchListener(dragListener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MesureScreen.getScreenWidth(context), MesureScreen.getScreenHeight(context) - MesureScreen.dip2px(context, 235));

        portraitIv = contentView.findViewById(R.id.portrait_iv);

        // Each subview receives this MineView so its cells can call the actions below and backSet.
        mineMainView = new MineMainView(context, this);
        mineSetView = new MineSetView(context, this);
        daoSetView = new DaoSetView(context, this);
        mineFaverView = new MineFaverView(context, this);
        cloudView = new CloudView(context, this);
        dynamicView = new DynamicView(context, this);


        // Only the main view is a page at first; the other subviews are pushed on demand through
        // addItem.
        pagerViews.add(mineMainView.createView());


        viewPager = contentView.findViewById(R.id.view_pager);
        pagerAdapter = new MinePagerAdapter(context, pagerViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Runs last because updateUser calls mineMainView.updateInfo, which must already be
        // created.
        updateUser();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any return to the main page drops the pushed page, so each addItem is undone by the
            // next visit to page 0.
            if (position == 0) {
                removeItem();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * True while the panel is short (at or below 350 dp); starts true because show opens it at 235
     * dp.
     */
    private Boolean isSmaller = true;
    private RelativeLayout drag_real2;

    private UserViewModel userViewModel;

    {
        // Instance initializers and field initializers run before the constructor body, so
        // userViewModel, dragListener and pageChangeListener are already set when the constructor
        // calls instance.
        userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
    }

    public void updateUser() {
        // Skipped until initView has found the portrait view.
        if (portraitIv != null) {
            UserInfo userInfo = userViewModel.getUserInfo(userViewModel.getUserId(), false);
            // When no user info is available yet, the current image and click listener stay and
            // mineMainView is not refreshed.
            if (userInfo == null) {
                return;
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_header)
                    .error(R.mipmap.default_header);
            Glide.with(context).load(userInfo.portrait).apply(options).into(portraitIv);

            // The listener captures this userInfo and is replaced on each call, so a tap opens the
            // latest fetched profile.
            portraitIv.setOnClickListener(v -> {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userInfo", userInfo);
                context.startActivity(intent);
            });

            mineMainView.updateInfo();

        }
    }

    /**
     * Y of the ACTION_DOWN in the touched view's coordinates; every move is measured against it.
     */
    private float lastY = 0.0f;

    //修正大小的手势处理
    public View.OnTouchListener dragListener = (v, event) -> {
        //当前布局参数
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                drag_real2.setBackgroundColor(Color.parseColor("#1A000000"));
                break;
            case MotionEvent.ACTION_MOVE:

                // Stops resizing when a downward move meets exactly 235 dp or an upward move meets
                // exactly 555 dp, the heights set by show and by the snap on release.
                if ((event.getY() > 0 && params.height == MesureScreen.dip2px(context, 235))
                        || (event.getY() < 0 && params.height == MesureScreen.dip2px(context, 555))) {
                    contentView.invalidate();
                    return true;
                }
                params.width = MesureScreen.getScreenWidth(context);
                // Height changes by the finger's offset from the down point: down at y=40 and a
                // move at y=10 grows the panel by 30 px.
                params.height -= event.getY() - lastY;
                // Top margin equals root height minus panel height, keeping the bottom edge on the
                // root's bottom; with a 2000 px root and a 700 px panel the margin is 1300 px.
                params.setMargins(0, rootView.getMeasuredHeight() - params.height, 0, 0);
                contentView.setLayoutParams(params);
                // Crossing 350 dp switches the main view's layout once per crossing; isSmaller
                // stops repeated change calls while the finger stays on one side.
                if (params.height > MesureScreen.dip2px(context, 350)) {
                    if (!isSmaller) {
                        return true;
                    }
                    mineMainView.change1Line();
                    isSmaller = false;
                } else {
                    if (isSmaller) {
                        return true;
                    }
                    mineMainView.change4Line();
                    isSmaller = true;
                }
                contentView.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag_real2.setBackgroundColor(Color.TRANSPARENT);
                // On release the panel snaps to 555 dp with the one-line layout if above 350 dp,
                // otherwise to 235 dp with the four-line layout.
                if (params.height > MesureScreen.dip2px(context, 350)) {
                    params.width = MesureScreen.getScreenWidth(context);
                    params.height = MesureScreen.dip2px(context, 555);
                    params.setMargins(0, rootView.getMeasuredHeight() - params.height, 0, 0);
                    contentView.setLayoutParams(params);
                    mineMainView.change1Line();
                    isSmaller = false;
                } else {
                    params.width = MesureScreen.getScreenWidth(context);
                    params.height = MesureScreen.dip2px(context, 235);
                    params.setMargins(0, rootView.getMeasuredHeight() - params.height, 0, 0);
                    contentView.setLayoutParams(params);
                    mineMainView.change4Line();
                    isSmaller = true;
                }
                break;
            default:
                break;
        }
        contentView.invalidate();
        return true;
    };


    public void show() {
        // Refreshes the portrait even when the panel is already shown or animating.
        updateUser();
        if (isShowing) {
            return;
        }
        if (isAniming) {
            return;
        }
        // The panel joins the root only here; dismiss removes it when its slide-out ends.
        rootView.addView(contentView);
        // Slides up from a full screen height below to its laid-out position over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, MesureScreen.getScreenHeight(context), -MesureScreen.dip2px(context, 0));
        animation.setDuration(400);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
                MainController.getMainController().getMineBackView().setVisibility(View.VISIBLE);
                mineMainView.showAnim();

                // Lays the panel out short and bottom-anchored as the slide begins, matching the
                // initial true value of isSmaller.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.width = MesureScreen.getScreenWidth(context);
                layoutParams.height = MesureScreen.dip2px(context, 235);
                layoutParams.setMargins(0, rootView.getMeasuredHeight() - MesureScreen.dip2px(context, 235), 0, 0);
                contentView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAniming = false;
                contentView.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                contentView.setLayoutParams(layoutParams);
                isShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True from start to end of show's or dismiss's animation, during which both refuse to begin;
     * setSmaller neither checks nor sets it.
     */
    private boolean isAniming = false;

    public void dismiss() {
        if (!isShowing) {
            return;
        }
        if (isAniming) {
            return;
        }

        // Slides down by a full screen height over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, MesureScreen.dip2px(context, 0), MesureScreen.getScreenHeight(context));
        animation.setDuration(400);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAniming = false;
                contentView.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                contentView.setLayoutParams(layoutParams);
                isShowing = false;
                // Resets state so the next show opens short, on the main page, with the back view
                // hidden.
                isSmaller = true;
                rootView.removeView(contentView);
                backSet();
                drag_real2.setBackgroundColor(Color.TRANSPARENT);
                mineMainView.dissMiss();
                MainController.getMainController().getMineBackView().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 恢复默认状态
     */
    public void setSmaller(SmallListner small) {
        // Already short: the callback runs at once without animation.
        if (isSmaller) {
            small.isSmall();
            return;
        }

        // Slides down by screen height minus 380 dp, then snaps to the short layout when the
        // animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, MesureScreen.dip2px(context, 0), MesureScreen.getScreenHeight(context) - MesureScreen.dip2px(context, 380));
        animation.setDuration(400);
        contentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation1) {
            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                contentView.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.width = MesureScreen.getScreenWidth(context);
                layoutParams.height = MesureScreen.dip2px(context, 235);
                layoutParams.setMargins(0, rootView.getMeasuredHeight() - MesureScreen.dip2px(context, 235), 0, 0);
                contentView.setLayoutParams(layoutParams);
                mineMainView.change4Line();
                isSmaller = true;
                // The callback fires only after the panel is back to 235 dp and isSmaller is true.
                small.isSmall();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Callback that setSmaller invokes once the panel is short.
     */
    interface SmallListner {
        void isSmall();
    }


    /**
     * Each action here follows one rule: a short panel pushes the subview as a pager page, a tall
     * one starts the matching activity.
     */
    public void mineSetAciton() {
        if (isSmaller) {
            addItem(mineSetView.createView());
            return;
        }
        Intent intent = new Intent(context, MineSettingActivity.class);
        context.startActivity(intent);
    }

    public void daoSetAciton() {
        if (isSmaller) {
            addItem(daoSetView.createView());
            return;
        }
        Intent intent = new Intent(context, XiaoDaoSetActivity.class);
        context.startActivity(intent);
    }

    public void faverAction() {
        if (isSmaller) {
            addItem(mineFaverView.createView());
            return;
        }
        Intent intent = new Intent(context, MyCollectionActivity.class);
        context.startActivity(intent);
    }

    public void cloudAction() {
        if (isSmaller) {
            addItem(cloudView.createView());
            return;
        }
        Intent intent = new Intent(context, MyPromoteActivity.class);
        context.startActivity(intent);
    }

    public void dynamicAction() {
        if (isSmaller) {
            addItem(dynamicView.createView());
            return;
        }

        // Started for a result with request code 200 through MainActivity, so context must be a
        // MainActivity or the cast throws ClassCastException.
        Intent intent = new Intent(context, MyDynamicActivity.class);
        ((MainActivity) context).startActivityForResult(intent, 200);
    }

    /**
     * Shows the page after the main view, in place of the portrait; going back to page 0 removes it again. The small
     * panel's cells open their pages here, the large panel's open their screens.
     */
    private void addItem(View page) {
        pagerViews.add(page);
        pagerAdapter.notifyDataSetChanged();
        // Index 1 is the page just appended, given only the main page sat before it.
        viewPager.setCurrentItem(1, true);
        showUserUi(View.GONE);
    }

    public void backSet() {
        viewPager.setCurrentItem(0, true);
    }

    private void removeItem() {
        // Handler() binds to the calling thread's looper; the removal runs 100 ms later instead of
        // inside the page-selected callback.
        new Handler().postDelayed(() -> {
            pagerViews.remove(1);
            pagerAdapter.notifyDataSetChanged();
            showUserUi(View.VISIBLE);
        }, 100);
    }

    /**
     * Despite the parameter name, any View visibility constant is passed straight to the portrait.
     */
    public void showUserUi(int gone) {
        portraitIv.setVisibility(gone);
    }


}
