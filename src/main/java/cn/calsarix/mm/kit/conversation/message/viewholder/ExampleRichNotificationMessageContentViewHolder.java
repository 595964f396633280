/*
 * Shows a sticker message in a box capped at 150 dp on each side. It loads the local file when a
 * path exists, and otherwise the remote URL with a spinning placeholder. path remembers the last
 * local file loaded so a rebind with the same file skips the load. The context menu offers
 * forwarding, which hands the message to ForwardActivity in an intent extra.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.annotation.EnableContextMenu;
import cn.calsarix.mm.kit.annotation.LayoutRes;
import cn.calsarix.mm.kit.annotation.MessageContentType;
import cn.calsarix.mm.kit.annotation.MessageContextMenuItem;
import cn.calsarix.mm.kit.conversation.forward.ForwardActivity;
import cn.calsarix.mm.kit.conversation.message.model.UiMessage;
import cn.calsarix.mm.kit.third.utils.UIUtils;
import cn.wildfirechat.message.StickerMessageContent;

@EnableContextMenu
@LayoutRes(resId = R.layout.conversation_item_sticker_send)
@MessageContentType(StickerMessageContent.class)
public class ExampleRichNotificationMessageContentViewHolder extends NotificationMessageContentViewHolder {
    @Bind(R.id.stickerImageView)
    ImageView imageView;

    private String path;

    public ExampleRichNotificationMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message, int position) {
        StickerMessageContent stickerContent = ((StickerMessageContent) message.message.content);
        // Each side is capped on its own; for example 240 x 80 becomes 150 x 80 dp before
        // conversion to pixels.
        imageView.getLayoutParams().width = UIUtils.dip2Px(stickerContent.width > 150 ? 150 : stickerContent.width);
        imageView.getLayoutParams().height = UIUtils.dip2Px(stickerContent.height > 150 ? 150 : stickerContent.height);

        if (!TextUtils.isEmpty(stickerContent.localPath)) {
            // The size is updated above even when this early return skips reloading the same local
            // file.
            if (stickerContent.localPath.equals(path)) {
                return;
            }
            GlideApp.with(context).load(stickerContent.localPath).into(imageView);
            path = stickerContent.localPath;
        } else {
            // A spinning progress drawable is shown until the remote image arrives. A remote load
            // clears path, so a local sticker shown next is loaded again.
            path = null;
            CircularProgressDrawable cpd = new CircularProgressDrawable(context);
            cpd.setStyle(CircularProgressDrawable.DEFAULT);
            cpd.start();
            GlideApp.with(context)
                    .load(stickerContent.remoteUrl)
                    .placeholder(cpd)
                    .into(imageView);
        }
    }

    @OnClick(R.id.stickerImageView)
    public void onClick(View view) {
        Toast.makeText(context, "TODO", Toast.LENGTH_SHORT).show();
    }

    @MessageContextMenuItem(tag = "forward", title = "转发", priority = 11)
    public void forwardMessage(View itemView, UiMessage uiMessage) {
        // The whole message object travels under the "message" extra.
        Intent forwardIntent = new Intent(context, ForwardActivity.class);
        forwardIntent.putExtra("message", uiMessage.message);
        context.startActivity(forwardIntent);
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage uiMessage, String tag) {

        return false;
    }
}
