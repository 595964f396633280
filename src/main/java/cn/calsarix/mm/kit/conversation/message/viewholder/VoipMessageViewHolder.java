package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of a call record's view holder. Calls are not among this app's jobs, so the IM client sends no call
 * records and no holder extends this; the long-press bar keeps only "delete" for one.
 */
public abstract class VoipMessageViewHolder extends NormalMessageContentViewHolder {

    public VoipMessageViewHolder(FragmentActivity fragmentActivity, RecyclerView.Adapter adapter, View itemView) {
        super(fragmentActivity, adapter, itemView);
    }
}
