/*
 * Shows one user's profile from the parcelled "userInfo" extra and picks its actions by whether
 * that user is the signed-in one. Another user gets a button that opens a one-to-one conversation.
 * The signed-in user instead gets entries for his QR code and his own info screen.
 */
package cn.calsarix.mm.kit.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.qrcode.QRCodeActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.UserInfo;

/**
 * A user's info (extra "userInfo"): portrait, name, account, mobile. Another user's has 发消息, which opens the
 * conversation with him; the signed-in user's own has his QR code and his SelfInfoActivity.
 */
public class UserInfoActivity extends WfcBaseActivity {

    @Override
    protected int contentLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("详细资料");
        UserInfo userInfo = getIntent().getParcelableExtra("userInfo");
        // Before login getUserId returns null, and uid.equals(null) is false, so at that point
        // every profile counts as another user's.
        boolean self = userInfo.uid.equals(WfcUIKit.getAppScopeViewModel(UserViewModel.class).getUserId());
        Glide.with(this).load(userInfo.portrait).apply(new RequestOptions().placeholder(R.mipmap.default_header)
                .error(R.mipmap.default_header)).into((ImageView) findViewById(R.id.portraitImageView));
        ((TextView) findViewById(R.id.nameTextView)).setText(TextUtil.getNameShow(userInfo));
        ((TextView) findViewById(R.id.accountTextView)).setText("账号：" + userInfo.uid);
        ((TextView) findViewById(R.id.mobileTextView)).setText("手机：" + (userInfo.mobile == null ? "" : userInfo.mobile));
        // Only one group shows: the chat button for another user, or the QR code and self-info
        // entries for oneself.
        View chat = findViewById(R.id.chatButton), qrCode = findViewById(R.id.qrCodeTextView), more = findViewById(R.id.selfInfoTextView);
        chat.setVisibility(self ? View.GONE : View.VISIBLE);
        qrCode.setVisibility(self ? View.VISIBLE : View.GONE);
        more.setVisibility(self ? View.VISIBLE : View.GONE);
        chat.setOnClickListener(v -> {
            startActivity(ConversationActivity.buildConversationIntent(this, Conversation.ConversationType.Single, userInfo.uid, 0));
            // Finishing here means backing out of the conversation does not come back to this
            // profile.
            finish();
        });
        qrCode.setOnClickListener(v -> startActivity(QRCodeActivity.buildQRCodeIntent(this, "二维码", userInfo.portrait,
                "wildfirechat://user/" + userInfo.uid)));
        more.setOnClickListener(v -> startActivity(new Intent(this, SelfInfoActivity.class)));
    }
}
