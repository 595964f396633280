/*
 * Drives the main personal page. It inflates the page, shows the current user's name and mobile
 * number from UserViewModel, and passes taps on settings, four shortcut entries and the QR code
 * area to the owning MineView or to QRCodeActivity. The four entries, linear1 to linear4, start
 * hidden. showAnim slides them up one after another, and change4Line and change1Line animate them
 * between a row of four equal columns and a stack of 45dp rows. The shared isAnim flag and the
 * orientation of animLinear decide whether a switch may start, and dissMiss returns everything to
 * the hidden four-column state.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.qrcode.QRCodeActivity;
import cn.calsarix.mm.kit.user.UserViewModel;
import cn.wildfirechat.model.UserInfo;

public class MineMainView {
    private Context context;
    /**
     * Owner that receives the navigation callbacks and supplies the drag touch listener. It is
     * public, so code outside this class can reach it.
     */
    public MineView baseView;
    private UserViewModel userViewModel;
    private ImageView settingIv, qrCodeIv;
    private RelativeLayout bigDrag;
    private RelativeLayout codeRel;

    private View contentView;

    private TextView nameTv, numberTv;
    private TextView tv1, tv2, tv3, tv4;
    private LinearLayout linear1, linear2, linear3, linear4, animLinear;
    private ImageView iv1, iv2, iv3, iv4;
    /**
     * Set when an animation starts and cleared by an end callback; change4Line and change1Line
     * return early while it is true. With three animations running at once, the first one to end
     * clears it.
     */
    private boolean isAnim;


    public MineMainView(Context context, MineView baseView) {
        this.context = context;
        this.baseView = baseView;
        userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
    }

    /**
     * Unlike MineFaverView, this inflates and binds a new view on every call, replacing
     * contentView and every stored child reference.
     */
    public View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_mine_main, null);
        initView();
        return contentView;
    }

    private void initView() {
        settingIv = (ImageView) contentView.findViewById(R.id.setting_iv);
        qrCodeIv = (ImageView) contentView.findViewById(R.id.qr_code_iv);
        nameTv = (TextView) contentView.findViewById(R.id.name_tv);
        numberTv = (TextView) contentView.findViewById(R.id.number_tv);
        bigDrag = (RelativeLayout) contentView.findViewById(R.id.bigDrag);
        codeRel = (RelativeLayout) contentView.findViewById(R.id.codeRel);
        settingIv.setOnClickListener(settingAction);
        codeRel.setOnClickListener(qrCodeAciton);
        linear1 = (LinearLayout) contentView.findViewById(R.id.linear1);
        linear2 = (LinearLayout) contentView.findViewById(R.id.linear2);
        linear3 = (LinearLayout) contentView.findViewById(R.id.linear3);
        linear4 = (LinearLayout) contentView.findViewById(R.id.linear4);
        animLinear = (LinearLayout) contentView.findViewById(R.id.animLinear);
        iv1 = (ImageView) contentView.findViewById(R.id.iv1);
        iv2 = (ImageView) contentView.findViewById(R.id.iv2);
        iv3 = (ImageView) contentView.findViewById(R.id.iv3);
        iv4 = (ImageView) contentView.findViewById(R.id.iv4);
        tv1 = (TextView) contentView.findViewById(R.id.my_faver_tv1);
        tv2 = (TextView) contentView.findViewById(R.id.my_faver_tv2);
        tv3 = (TextView) contentView.findViewById(R.id.my_faver_tv3);
        tv4 = (TextView) contentView.findViewById(R.id.my_faver_tv4);
        linear1.setOnClickListener(listener1);
        linear2.setOnClickListener(listener2);
        linear3.setOnClickListener(listener3);
        linear4.setOnClickListener(listener4);
        // Widths are fixed before the entries are hidden. The four entries stay GONE until
        // showAnim makes each one visible as its slide begins.
        setbottomWidth();
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        // Runs after nameTv is bound, so the null guard in updateInfo passes and the labels are
        // filled as the page is created.
        updateInfo();
        // Touches on bigDrag go to the listener that MineView exposes, so the drag handling lives
        // in the owner.
        bigDrag.setOnTouchListener(baseView.dragListener);

    }

    /**
     * Does nothing until createView has bound nameTv. It reads the current user with the boolean
     * argument false and shows displayName, or name when displayName is null, together with the
     * mobile number.
     */
    public void updateInfo() {
        if (nameTv != null) {
            UserInfo userInfo = userViewModel.getUserInfo(userViewModel.getUserId(), false);
            nameTv.setText(userInfo.displayName == null ? userInfo.name : userInfo.displayName);
            numberTv.setText(userInfo.mobile);
        }
    }

    /**
     * Each shortcut entry calls its own MineView action: linear1 calls daoSetAciton, linear2
     * faverAction, linear3 cloudAction and linear4 dynamicAction.
     */
    View.OnClickListener listener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.daoSetAciton();
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.faverAction();
        }
    };

    View.OnClickListener listener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.cloudAction();
        }
    };

    View.OnClickListener listener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.dynamicAction();
        }
    };

    /**
     * Gives each of the four entries a quarter of the screen width through its LinearLayout
     * params; on a 1080 px wide screen each entry becomes 270 px wide. The casts assume each
     * entry's parent is a LinearLayout.
     */
    private void setbottomWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linear1.getLayoutParams();
        layoutParams.width = MesureScreen.getScreenWidth(context) / 4;
        linear1.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) linear2.getLayoutParams();
        layoutParams1.width = MesureScreen.getScreenWidth(context) / 4;
        linear2.setLayoutParams(layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) linear3.getLayoutParams();
        layoutParams2.width = MesureScreen.getScreenWidth(context) / 4;
        linear3.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) linear4.getLayoutParams();
        layoutParams3.width = MesureScreen.getScreenWidth(context) / 4;
        linear4.setLayoutParams(layoutParams3);

    }

    View.OnClickListener settingAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.mineSetAciton();
        }
    };

    /**
     * Slides one entry up over 400 ms, from 135dp below its place to its place, after a delay of
     * startOffset ms. Visibility and isAnim are set in onAnimationStart, so the entry stays hidden
     * during its delay and appears only when it starts to move.
     */
    private void showLinear1(final LinearLayout linear, int startOffset) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, MesureScreen.dip2px(context, 135), 0);
        translateAnimation.setDuration(400);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
                linear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        linear.startAnimation(translateAnimation);
    }

    /**
     * Starts the entries 100 ms apart: linear1 begins at 100 ms, and linear4 begins at 400 ms and
     * finishes at 800 ms.
     */
    public void showAnim() {
        showLinear1(linear1, 100);
        showLinear1(linear2, 200);
        showLinear1(linear3, 300);
        showLinear1(linear4, 400);
    }

    /**
     * Switches from the stacked rows to the row of four columns. It returns while an animation
     * runs or when animLinear is already horizontal. linear1 is not animated; only entries two to
     * four move, each by its index.
     */
    public void change4Line() {
        if (isAnim) return;
        if (animLinear.getOrientation() == LinearLayout.HORIZONTAL) return;

        set4lineAnim(linear2, iv2, tv2, 1);
        set4lineAnim(linear3, iv3, tv3, 2);
        set4lineAnim(linear4, iv4, tv4, 3);

    }

    /**
     * Moves an entry right by index quarter-widths and up by index rows of 45dp. This carries the
     * entry at stack position index to column index of the top row. Example: on a 1080 px screen
     * where dip2px(45) gives 135 px, index 2 moves 540 px right and 270 px up.
     */
    private void set4lineAnim(final LinearLayout linear, final ImageView iv, final TextView tv, int index) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, MesureScreen.getScreenWidth(context) / 4 * index, 0, -MesureScreen.dip2px(context, 45) * index);
        translateAnimation.setDuration(400);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
                animLinear.setOrientation(LinearLayout.HORIZONTAL);
                set4line(linear1, iv1, tv1);
                set4line(linear2, iv2, tv2);
                set4line(linear3, iv3, tv3);
                set4line(linear4, iv4, tv4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        linear.startAnimation(translateAnimation);
    }

    /**
     * Lays out one entry as a column cell: 100dp tall and a quarter of the screen wide, with its
     * children centred, a 32dp square icon with no margins, and the label centred horizontally
     * below the icon.
     */
    private void set4line(LinearLayout linear, ImageView iv, TextView tv) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linear.getLayoutParams();
        layoutParams.height = MesureScreen.dip2px(context, 100);
        linear.setOrientation(LinearLayout.VERTICAL);
        layoutParams.width = MesureScreen.getScreenWidth(context) / 4;

        linear.setGravity(Gravity.CENTER);
        linear.setHorizontalGravity(Gravity.CENTER);
        linear.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams iv_layoutParams = new LinearLayout.LayoutParams(MesureScreen.dip2px(context, 32), MesureScreen.dip2px(context, 32));
        iv_layoutParams.setMargins(0, 0, 0, 0);
        iv.setLayoutParams(iv_layoutParams);

        LinearLayout.LayoutParams tv_lparams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        tv_lparams.setMargins(0, 0, 0, 0);
        tv_lparams.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(tv_lparams);
        linear.invalidate();
        iv.invalidate();
        tv.invalidate();
    }

    /**
     * Reverse of change4Line. It returns while an animation runs or when animLinear is already
     * vertical, then moves entries two to four back into stacked rows.
     */
    public void change1Line() {
        if (isAnim) return;
        if (animLinear.getOrientation() == LinearLayout.VERTICAL) return;
        set1lineAnim(linear2, iv2, tv2, 1);
        set1lineAnim(linear3, iv3, tv3, 2);
        set1lineAnim(linear4, iv4, tv4, 3);
    }

    /**
     * Lays out one entry as a full-width row 45dp tall, horizontal and vertically centred. The
     * 22dp icon is indented 15dp, and the label sits 15dp after it with a 10 px bottom margin.
     */
    private void set1line(LinearLayout linear, ImageView iv, TextView tv) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linear.getLayoutParams();
        layoutParams.height = MesureScreen.dip2px(context, 45);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER_VERTICAL);
        linear.setVerticalGravity(Gravity.CENTER_VERTICAL);
        linear.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams iv_layoutParams = new LinearLayout.LayoutParams(MesureScreen.dip2px(context, 22), MesureScreen.dip2px(context, 22));
        iv_layoutParams.setMargins(MesureScreen.dip2px(context, 15), 0, 0, 0);
        iv_layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(iv_layoutParams);

        LinearLayout.LayoutParams tv_lparams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        tv_lparams.setMargins(MesureScreen.dip2px(context, 15), 0, 0, 10);
        tv_lparams.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(tv_lparams);
        linear.invalidate();
        iv.invalidate();
        tv.invalidate();
    }

    private void set1lineAnim(final LinearLayout linear, final ImageView iv, final TextView tv, int index) {
        // The x target brings the entry's left edge to 15dp from its parent's left. Example: an
        // entry at getX 540 px, with a 15dp inset of 45 px, shifts by -495 px. The y target moves
        // it down by index rows of 45dp.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, MesureScreen.dip2px(context, 15) - linear.getX(), 0, MesureScreen.dip2px(context, 45) * index);
        translateAnimation.setDuration(400);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnim = false;
                animLinear.setOrientation(LinearLayout.VERTICAL);
                set1line(linear1, iv1, tv1);
                set1line(linear2, iv2, tv2);
                set1line(linear3, iv3, tv3);
                set1line(linear4, iv4, tv4);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        linear.startAnimation(translateAnimation);
    }

    /**
     * Passes the tapped view to ButtonUtil.setUnenable, then opens QRCodeActivity for the current
     * user. It passes a title literal, the user's portrait, and a user URI made by appending uid
     * to a fixed scheme prefix.
     */
    View.OnClickListener qrCodeAciton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ButtonUtil.setUnenable(view);
            UserInfo userInfo = userViewModel.getUserInfo(userViewModel.getUserId(), false);
            String userUri = "wildfirechat://user/" + userInfo.uid;
            context.startActivity(QRCodeActivity.buildQRCodeIntent(context, "二维码", userInfo.portrait, userUri));
        }
    };

    /**
     * Resets to the state initView leaves: all four entries hidden, quarter widths and the column
     * layout restored, isAnim cleared and animLinear horizontal, so a later showAnim starts from
     * the row of four. It uses the bound views, so it must run after createView.
     */
    public void dissMiss() {
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        setbottomWidth();
        set4line(linear1, iv1, tv1);
        set4line(linear2, iv2, tv2);
        set4line(linear3, iv3, tv3);
        set4line(linear4, iv4, tv4);
        isAnim = false;
        animLinear.setOrientation(LinearLayout.HORIZONTAL);
    }
}
