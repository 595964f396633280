/*
 * Shows an image message in a bubble sized from its thumbnail, with each side capped at 200 dp. It
 * loads the local file when one exists. Otherwise it loads the remote URL, with the thumbnail or
 * an error image as placeholder. A tap gathers every image and video message in the adapter and
 * opens the previewer at this message. setSendStatus overlays upload progress and a shadow on an
 * outgoing image while it sends.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.GlideRequest;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.annotation.ReceiveLayoutRes;
import cn.calsarix.mm.kit.annotation.SendLayoutRes;
import cn.calsarix.mm.kit.conversation.ConversationMessageAdapter;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.preview.MMPreviewActivity;
import cn.calsarix.mm.kit.third.utils.UIUtils;
import cn.calsarix.mm.kit.widget.BubbleImageView;
import cn.wildfirechat.message.ImageMessageContent;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessageStatus;

import java.util.ArrayList;
import java.util.List;

@EnableContextMenu
@MessageContentType(ImageMessageContent.class)
@ReceiveLayoutRes(resId = R.layout.conversation_item_image_receive)
@SendLayoutRes(resId = R.layout.conversation_item_image_send)
public class ImageMessageContentViewHolder extends MediaMessageContentViewHolder {
    @Bind(R.id.imageView)
    BubbleImageView imageView;

    public ImageMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
        ImageMessageContent imageMessageContent = ((ImageMessageContent) message.message.content);
        Bitmap thumb = imageMessageContent.getThumbnail();
        // Without a thumbnail the box defaults to 200 x 200. Sides are capped separately, so a 320
        // x 180 thumbnail gives 200 x 180 dp.
        int imageHeight = thumb != null ? thumb.getHeight() : 200;
        int imageWidth = thumb != null ? thumb.getWidth() : 200;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        lp.width = UIUtils.dip2Px(imageWidth > 200 ? 200 : imageWidth);
        lp.height = UIUtils.dip2Px(imageHeight > 200 ? 200 : imageHeight);

        // A local file wins and is loaded with no placeholder.
        if (!TextUtils.isEmpty(imageMessageContent.localPath)) {
            GlideApp.with(context)
                    .load(imageMessageContent.localPath)
                    .centerCrop()
                    .into(imageView);
        } else {
            GlideRequest<Drawable> thumbnail = GlideApp.with(context)
                    .load(imageMessageContent.remoteUrl);
            if (thumb != null) {
                // The thumbnail stays visible until the full remote image arrives.
                thumbnail = thumbnail.placeholder(new BitmapDrawable(context.getResources(), imageMessageContent.getThumbnail()));
            } else {
                thumbnail = thumbnail.placeholder(R.mipmap.img_error);
            }

            thumbnail
                    .centerCrop()
                    .into(imageView);
        }

    }

    @OnClick(R.id.imageView)
    void preview() {
        // The adapter must be a ConversationMessageAdapter for this cast to hold.
        List<UiMessage> messages = ((ConversationMessageAdapter) adapter).getMessages();
        List<UiMessage> imageMessages = new ArrayList<>();
        for (UiMessage msg : messages) {
            // 只预览图片(3)和视频(6)类型的消息
            if (msg.message.content.getType() == 3 || msg.message.content.getType() == 6) {
                imageMessages.add(msg);
            }
        }
        if (imageMessages.isEmpty()) {
            return;
        }

        // Matched by messageId. If this message is not found, the previewer opens at the first
        // item.
        int position = 0;
        for (int i = 0; i < imageMessages.size(); i++) {
            UiMessage msg = imageMessages.get(i);
            if (this.message.message.messageId == msg.message.messageId) {
                position = i;
                break;
            }
        }
        MMPreviewActivity.startActivity(context, imageMessages, position);
    }

    @Override
    protected void setSendStatus(Message message) {
        // The base status display runs first and the image overlay is layered on it.
        super.setSendStatus(message);
        if (message.content instanceof ImageMessageContent) {
            boolean isSend = message.direction == MessageDirection.Send;
            if (isSend) {
                if (message.status == MessageStatus.Sending) {
                    // The percent comes from the bound UiMessage's progress, not from the Message
                    // passed in.
                    imageView.setPercent(this.message.progress);
                    imageView.setProgressVisible(true);
                    imageView.showShadow(true);
                } else if (message.status == MessageStatus.Send_Failure) {
                    imageView.setProgressVisible(false);
                    imageView.showShadow(false);
                } else if (message.status == MessageStatus.Sent) {
                    imageView.setProgressVisible(false);
                    imageView.showShadow(false);
                }
            } else {
                // Received images never show progress or shadow.
                imageView.setProgressVisible(false);
                imageView.showShadow(false);
            }
        }
    }
}
