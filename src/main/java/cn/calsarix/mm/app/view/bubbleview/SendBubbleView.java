/*
 * Builds the long-press action panel for one chat message. It inflates view_send_long_action and
 * wires six option rows to actions on the given UiMessage: copying text, forwarding, recalling
 * within a ten-minute window, deleting, and two rows that only show a toast. Callers use the
 * four-argument constructor and then call setSendContent or setReceiveContent. Those set the type
 * field that the recall row checks, restyle the rows, and return the view. Every row handler first
 * calls dismissBubble on the adapter. Recall and delete go through the activity-scoped
 * ConversationViewModel. Forwarding a video can instead publish it through shareVideo and
 * onShareDiscaver, which may download the file first.
 */
package cn.calsarix.mm.app.view.bubbleview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.Config;
import cn.calsarix.mm.app.main.dynamic.ShortPlayActivity;
import cn.calsarix.mm.app.utils.MediaUtil;
import cn.calsarix.mm.app.utils.VideoUtil;
import cn.calsarix.mm.kit.conversation.ConversationMessageAdapter;
import cn.calsarix.mm.kit.conversation.ConversationViewModel;
import cn.calsarix.mm.kit.conversation.forward.ForwardActivity;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.conversation.message.viewholder.VoipMessageViewHolder;
import cn.calsarix.mm.kit.third.utils.UIUtils;
import cn.calsarix.mm.kit.utils.DownloadManager;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.VideoMessageContent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendBubbleView extends RelativeLayout {

    private View contentView;
    private LinearLayout copyLinear;
    private LinearLayout zhuanfaLinear;
    private LinearLayout huifuLinear;
    private LinearLayout faverLinear;
    private LinearLayout deleteLinear;
    private LinearLayout selLinear;
    /**
     * The message the panel acts on. Its content type decides how copy and forward behave, and its
     * serverTime sets the recall window.
     */
    private UiMessage message;
    private ImageView iv1;
    private TextView tv1;
    private ImageView iv2;
    private TextView tv2;
    private ImageView iv3;
    private TextView tv3;
    private ImageView iv4;
    private TextView tv4;
    private ImageView iv5;
    private TextView tv5;
    private ImageView iv6;
    private TextView tv6;

    /**
     * Read from the private "config" preferences in the four-argument constructor. The value is
     * null when the key is absent or when an XML constructor is used.
     */
    private String id;
    private String token;

    private ConversationMessageAdapter conversationMessageAdapter;
    private RecyclerView.ViewHolder holder;
    /**
     * Stays 0 until setSendContent sets it to 1 or setReceiveContent sets it to 2. Only 1 lets the
     * recall row open its confirm dialog.
     */
    private int type;//1:发送 2：接收

    private ConversationViewModel conversationViewModel;

    /**
     * The context must be a FragmentActivity because of the cast below. The view model is scoped
     * to that activity, so this is the same ConversationViewModel instance that other code gets
     * from the same activity.
     */
    public SendBubbleView(Context context, UiMessage message, ConversationMessageAdapter conversationMessageAdapter, RecyclerView.ViewHolder holder) {
        super(context);

        conversationViewModel = ViewModelProviders
                .of((FragmentActivity) context)
                .get(ConversationViewModel.class);

        this.message = message;
        this.holder = holder;
        this.conversationMessageAdapter = conversationMessageAdapter;

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);

        // holder must be assigned before initView, because the VoIP check at the end of initView
        // reads it once. The click handlers read message and the adapter only when tapped.
        initView();
    }

    /**
     * The XML constructors leave message, holder, the adapter and the view model null. A null
     * holder fails the instanceof VoipMessageViewHolder check, so all six rows stay visible.
     */
    public SendBubbleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendBubbleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // The view is inflated without a parent, so the layout root's layout_ attributes are
        // ignored and addView applies default RelativeLayout params.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_send_long_action, null);
        addView(contentView);

        copyLinear = contentView.findViewById(R.id.copyLinear);//复制
        zhuanfaLinear = contentView.findViewById(R.id.zhuanfaLinear);//转发
        huifuLinear = contentView.findViewById(R.id.huifuLinear);//回复
        faverLinear = contentView.findViewById(R.id.faverLinear);//收藏
        deleteLinear = contentView.findViewById(R.id.deleteLinear);//删除
        selLinear = contentView.findViewById(R.id.selLinear);//多选

        iv1 = contentView.findViewById(R.id.iv1);
        tv1 = contentView.findViewById(R.id.tv1);

        iv2 = contentView.findViewById(R.id.iv2);
        tv2 = contentView.findViewById(R.id.tv2);

        iv3 = contentView.findViewById(R.id.iv3);
        tv3 = contentView.findViewById(R.id.tv3);

        iv4 = contentView.findViewById(R.id.iv4);
        tv4 = contentView.findViewById(R.id.tv4);

        iv5 = contentView.findViewById(R.id.iv5);
        tv5 = contentView.findViewById(R.id.tv5);

        iv6 = contentView.findViewById(R.id.iv6);
        tv6 = contentView.findViewById(R.id.tv6);

        // The cast to TextMessageContent throws for any other content type, and the catch turns
        // that into the not-supported toast. If the clipboard service is null, the handler returns
        // without a toast after the bubble is already dismissed.
        copyLinear.setOnClickListener(v -> {

            //复制文字
            conversationMessageAdapter.dismissBubble();
            try {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb == null) {
                    return;
                }
                cmb.setPrimaryClip(ClipData.newPlainText("messageContent", ((TextMessageContent) message.message.content).getContent()));
                Toast.makeText(getContext(), "复制成功", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getContext(), "该内容不支持复制", Toast.LENGTH_LONG).show();
            }
        });

        zhuanfaLinear.setOnClickListener(v -> {
            conversationMessageAdapter.dismissBubble();

            // Video messages get a two-item chooser: index 0 opens ForwardActivity like any other
            // message, and index 1 publishes the video through shareVideo. All other content goes
            // straight to ForwardActivity with the messageId under the "message" extra.
            if (message.message.content instanceof VideoMessageContent) {

                List<String> data = new ArrayList<>();
                data.add("转发给他人");
                data.add("转发到发现");

                new MaterialDialog.Builder(getContext())
                        .items(data)
                        .itemsCallback((dialog, view, which, text) -> {
                            if (which == 0) {
                                Intent intent = new Intent(getContext(), ForwardActivity.class);
                                intent.putExtra("message", message.message.messageId);
                                getContext().startActivity(intent);
                            }

                            if (which == 1) {
                                shareVideo((VideoMessageContent) message.message.content);
                            }
                        }).build().show();

            } else {
                Intent intent = new Intent(getContext(), ForwardActivity.class);
                intent.putExtra("message", message.message.messageId);
                getContext().startActivity(intent);
            }
        });

        huifuLinear.setOnClickListener(v -> {
            //回复
            conversationMessageAdapter.dismissBubble();
            Toast.makeText(getContext(), "未开放功能", Toast.LENGTH_LONG).show();
        });

        faverLinear.setOnClickListener(v -> {
            //撤回
            conversationMessageAdapter.dismissBubble();
            //判断是否在10分钟以内
            long messageServiceMinute = (message.message.serverTime / 1000) / 60;//消息的分钟数
            long currentServiceMinute = (System.currentTimeMillis() / 1000) / 60;
            long minus = currentServiceMinute - messageServiceMinute;
            // Both times are floored to whole minutes of epoch milliseconds before subtracting, so
            // the window counts minute boundaries. Example: a message at 600,000 ms (minute 10)
            // can still be recalled at 1,259,999 ms (minute 20, minus 10), almost eleven real
            // minutes later. At 1,260,000 ms (minute 21) minus is 11, so the toast shows and the
            // handler returns.
            if (minus > 10) {
                Toast.makeText(getContext(), "十分钟之后不能撤回", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only a panel prepared with setSendContent reaches recallMessage, and only after the
            // user confirms. The activity context is passed along with the message.
            if (type == 1) {
                new MaterialDialog.Builder(getContext())
                        .content("确认撤回?")
                        .negativeText("取消")
                        .positiveText("确认")
                        .onPositive((dialog, which) -> {
                            conversationViewModel.recallMessage(message.message, getContext());
                        }).build().show();
            } else {
                Toast.makeText(getContext(), "未开放功能", Toast.LENGTH_LONG).show();
            }

        });

        deleteLinear.setOnClickListener(v -> {
            //删除
            conversationMessageAdapter.dismissBubble();

            // Deletion also waits for confirmation. The negative button just closes the dialog, so
            // nothing is deleted on cancel.
            new MaterialDialog.Builder(getContext())
                    .content("确认删除?")
                    .negativeText("取消")
                    .positiveText("确认")
                    .onPositive((dialog, which) -> {
                        conversationViewModel.deleteMessage(message.message);
                    }).build().show();

        });

        selLinear.setOnClickListener(v -> {
            //多选
            conversationMessageAdapter.dismissBubble();
            Toast.makeText(getContext(), "未开放功能", Toast.LENGTH_LONG).show();
        });

        // Runs once at construction and leaves only the delete row for VoIP holders.
        // setSendContent and setReceiveContent only set rows to GONE and never back to VISIBLE, so
        // these rows stay hidden.
        if (holder instanceof VoipMessageViewHolder) {

            copyLinear.setVisibility(GONE);

            zhuanfaLinear.setVisibility(GONE);

            huifuLinear.setVisibility(GONE);

            faverLinear.setVisibility(GONE);

            selLinear.setVisibility(GONE);
        }
    }

    private void shareVideo(VideoMessageContent content) {
        if (TextUtils.isEmpty(content.localPath)) {
            File videoFile = new File(Config.VIDEO_SAVE_DIR, message.message.messageUid + ".mp4");
            if (!videoFile.exists()) {

                //下载视频
                LoadingDailog loadingDailog = new LoadingDailog.Builder(getContext())
                        .setMessage("正在下载 ...")
                        .setCancelable(false)
                        .setCancelOutside(false)
                        .create();

                // The dialog cannot be cancelled or dismissed by tapping outside, so it stays up
                // until onSuccess or onFail dismisses it.
                loadingDailog.show();

                DownloadManager.get().download(content.remoteUrl, Config.VIDEO_SAVE_DIR, message.message.messageUid + ".mp4", new DownloadManager.OnDownloadListener() {
                    @Override
                    public void onSuccess(File file) {

                        // Dismissing the dialog, sending the scanner broadcast and starting the
                        // share flow all run inside the task given to UIUtils.postTaskSafely.
                        UIUtils.postTaskSafely(() -> {

                            loadingDailog.dismiss();

                            //通知图库更新
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoFile.getPath())));

                            onShareDiscaver(file.getPath());
                        });
                    }

                    // Progress is not reported, so the dialog keeps its fixed text for the whole
                    // download.
                    @Override
                    public void onProgress(int progress) {
                    }

                    // On failure the dialog is dismissed and a toast is shown. There is no retry
                    // and no share.
                    @Override
                    public void onFail() {
                        loadingDailog.dismiss();
                        Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                //通知图库更新
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoFile.getPath())));

                onShareDiscaver(videoFile.getPath());
            }
        } else {

            //通知图库更新
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + content.localPath)));

            onShareDiscaver(content.localPath);
        }
    }

    /**
     * Accepts a video only if its length from MediaUtil.getLenthOfVideo, compared in milliseconds,
     * lies in 1000..120000 inclusive. For example, 999 ms or 120001 ms gets a toast and stops,
     * while 120000 ms passes. An accepted video goes through VideoUtil.onVideoTransfer, whose
     * callback opens ShortPlayActivity with the original videoPath under the "path" extra. The
     * thumbnail path the callback receives is not added to the intent.
     */
    public void onShareDiscaver(String videoPath) {
        //判断视频长度：
        //大于两分钟，不能发发现；
        //小于1秒钟，不能发发现；
        int videoTime = MediaUtil.getLenthOfVideo(videoPath);
        if (videoTime < 1000) {
            Toast.makeText(getContext(), "视频时长应大于1秒钟哦...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (videoTime > 2 * 60 * 1000) {
            Toast.makeText(getContext(), "只能发布短于两分钟的视频哦...", Toast.LENGTH_SHORT).show();
            return;
        }

        VideoUtil.onVideoTransfer(getContext(), videoPath, videoThumbPath -> {
            Intent intent = new Intent(getContext(), ShortPlayActivity.class);
            intent.putExtra("path", videoPath);
            getContext().startActivity(intent);
        });
    }

    /**
     * Styles the panel for a sent message. It sets type 1 so the recall row can act, loads the
     * sent-style icons into iv1..iv6, colors every label colorCommonGreen, sets tv4's text and
     * hides huifuLinear. It returns this so the caller can use it directly as the bubble content.
     */
    public View setSendContent() {
        this.type = 1;

        // Glide loads each mipmap into its ImageView through a request bound to this view's
        // context.
        Glide.with(getContext()).load(R.mipmap.fuzhim1).into(iv1);
        Glide.with(getContext()).load(R.mipmap.zhuafam1).into(iv2);
        Glide.with(getContext()).load(R.mipmap.huifum1).into(iv3);
        Glide.with(getContext()).load(R.mipmap.cehuim1).into(iv4);
        Glide.with(getContext()).load(R.mipmap.qingchum1).into(iv5);
        Glide.with(getContext()).load(R.mipmap.duoxuanm1).into(iv6);
        tv4.setText("撤回");

        tv1.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));
        tv2.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));
        tv3.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));
        tv4.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));
        tv5.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));
        tv6.setTextColor(getContext().getResources().getColor(R.color.colorCommonGreen));

        huifuLinear.setVisibility(GONE);

        return this;
    }

    /**
     * Styles the panel for a received message. It sets type 2, loads the received-style icons,
     * colors every label colorTextGray5 and sets tv4's text. Because faverLinear, which carries
     * the recall handler, is hidden here, recall cannot be reached from a received-message panel.
     * It returns this.
     */
    public View setReceiveContent() {
        this.type = 2;

        Glide.with(getContext()).load(R.mipmap.fuzhim2).into(iv1);
        Glide.with(getContext()).load(R.mipmap.zhuanfam2).into(iv2);
        Glide.with(getContext()).load(R.mipmap.huifum2).into(iv3);
        Glide.with(getContext()).load(R.mipmap.shoucangm2).into(iv4);
        Glide.with(getContext()).load(R.mipmap.qingchum2).into(iv5);
        Glide.with(getContext()).load(R.mipmap.duoxuanm2).into(iv6);

        tv1.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));
        tv2.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));
        tv3.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));
        tv4.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));
        tv5.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));
        tv6.setTextColor(getContext().getResources().getColor(R.color.colorTextGray5));

        faverLinear.setVisibility(GONE);

        tv4.setText("收藏");
        return this;
    }
}
