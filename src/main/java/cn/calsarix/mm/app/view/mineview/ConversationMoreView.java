/*
 * A full-size overlay that slides a panel of actions for one conversation up from the bottom and
 * back down. The host must call setConversationInfo, setConversationViewModel and
 * setConversationMoreViewAciton before any action is tapped, because the click handlers read those
 * fields without checks. The silence and mark-unread actions call ChatManager and the view model
 * directly, while delete and pin are passed out through the ConversationMoreViewAciton callbacks.
 * show and dissMiss both animate animLinear over the view's current height, and isAniming makes
 * both ignore calls while a hide animation is running.
 */
package cn.calsarix.mm.app.view.mineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.conversation.ConversationViewModel;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;

import com.bumptech.glide.Glide;

public class ConversationMoreView extends RelativeLayout {

    private View contentView;
    private LinearLayout animLinear;
    private LinearLayout noCallLinear;
    private LinearLayout notSeeLinear;
    private ImageView zhidingIv;
    private LinearLayout deleteLinear;
    private LinearLayout topLinear;
    private ImageView silenceIv;
    private TextView silenceTv;
    private ConversationMoreViewAciton conversationMoreViewAciton;
    private TextView mTopTest;
    /**
     * True only between the start and end of a hide animation; show never sets it, so it guards
     * only against overlapping a dismissal.
     */
    private boolean isAniming = false;

    public void setConversationMoreViewAciton(ConversationMoreViewAciton conversationMoreViewAciton) {
        this.conversationMoreViewAciton = conversationMoreViewAciton;
    }

    public ConversationMoreView(Context context) {
        super(context);
        initView();
    }

    public ConversationMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConversationMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ConversationInfo conversationInfo;

    /**
     * Labels and icons offer the opposite of the current state: a pinned conversation gets the
     * unpin text and the arrow turned 180 degrees, and a silent one gets the cancel-silence icon.
     * The info is stored last and is what later taps act on.
     */
    public void setConversationInfo(ConversationInfo conversationInfo) {
        if (conversationInfo.isTop) {
            mTopTest.setText("取消置顶");
            zhidingIv.setRotation(180);
        } else {
            mTopTest.setText("置顶");
            zhidingIv.setRotation(0);
        }

        if (conversationInfo.isSilent) {
            Glide.with(getContext()).load(R.mipmap.cancel_miandarao).into(silenceIv);
            silenceTv.setText("取消免打扰");
        } else {
            Glide.with(getContext()).load(R.mipmap.miandarao).into(silenceIv);
            silenceTv.setText("免打扰");
        }
        this.conversationInfo = conversationInfo;
    }

    private ConversationViewModel conversationViewModel;

    public void setConversationViewModel(ConversationViewModel conversationViewModel) {
        this.conversationViewModel = conversationViewModel;
    }

    private void initView() {
        // Inflated with no parent and then added as the only child, so the root layout params from
        // the XML are not applied; a tap on the backdrop itself hides the panel.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_conversation_more, null);
        addView(contentView);
        contentView.setOnClickListener(view -> {
            dissMiss();
        });
        animLinear = (LinearLayout) contentView.findViewById(R.id.animLinear);
        noCallLinear = (LinearLayout) contentView.findViewById(R.id.noCallLinear);
        notSeeLinear = (LinearLayout) contentView.findViewById(R.id.notSeeLinear);
        zhidingIv = (ImageView) contentView.findViewById(R.id.zhidingIv);
        deleteLinear = (LinearLayout) contentView.findViewById(R.id.delete_linear);
        topLinear = (LinearLayout) contentView.findViewById(R.id.topLinear);
        mTopTest = (TextView) contentView.findViewById(R.id.mTopTest);
        silenceTv = (TextView) contentView.findViewById(R.id.silenceTv);
        silenceIv = (ImageView) contentView.findViewById(R.id.silenceIv);
        noCallLinear.setOnClickListener((view) -> {
            // Clears the unread marker first, then flips the silent flag through the view model
            // using the stored state. For example, isSilent false requests silent true.
            ChatManager.Instance().clearUnreadStatus(conversationInfo.conversation);
            conversationViewModel.setConversationSilent(conversationInfo.conversation, !conversationInfo.isSilent);
            dissMiss();
        });
        notSeeLinear.setOnClickListener((view) -> {
            ChatManager.Instance().addUnreadStatus(conversationInfo.conversation);
            dissMiss();
        });
        deleteLinear.setOnClickListener((view) -> {
            dissMiss();
            conversationMoreViewAciton.onDelete();
        });
        // Passes the inverse of the stored pin state, so the receiver gets the state to apply, not
        // the current one.
        topLinear.setOnClickListener((view) -> {
            dissMiss();
            conversationMoreViewAciton.onTop(!conversationInfo.isTop);
        });
    }

    public void show() {
        if (isAniming) {
            return;
        }
        // Moves from a Y offset equal to the view's height down to zero, so the panel rises from
        // below. getHeight is 0 before the first layout, and then there is no visible slide.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getHeight(),
                Animation.ABSOLUTE, 0
        );
        translateAnimation.setDuration(400);
        animLinear.startAnimation(translateAnimation);
        this.setVisibility(View.VISIBLE);
    }

    public void dissMiss() {
        if (isAniming) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, getHeight()
        );
        translateAnimation.setDuration(400);
        animLinear.startAnimation(translateAnimation);
        // Set in the same call as startAnimation, before the animation is drawn, so its start and
        // end callbacks fire for this run.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only after the slide ends keeps the panel visible while it moves down.
                // Clearing the flag here lets show and dissMiss work again.
                ConversationMoreView.this.setVisibility(View.GONE);
                isAniming = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Callbacks for the two actions this view does not carry out itself; onTop receives the pin
     * state to apply.
     */
    public interface ConversationMoreViewAciton {
        void onDelete();

        void onTop(boolean top);
    }
}
