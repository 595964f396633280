package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.kit.conversation.message.model.UiMessage;

/**
 * A message that carries a file (image, voice...): its subclasses show the file.
 */
public abstract class MediaMessageContentViewHolder extends NormalMessageContentViewHolder {

    public MediaMessageContentViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
    }

    @Override
    public void onBind(UiMessage message) {
    }
}
