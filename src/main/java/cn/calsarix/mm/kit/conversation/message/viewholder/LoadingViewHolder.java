/*
 * Wraps a row view for the RecyclerView, with no fields or behaviour of its own.
 */
package cn.calsarix.mm.kit.conversation.message.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
