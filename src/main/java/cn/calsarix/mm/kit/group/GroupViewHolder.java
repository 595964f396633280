/*
 * Shows one group's name and portrait in the shared contact row layout, hiding that layout's
 * category and share views. It keeps the bound group so a click handler can read it back with
 * getGroupInfo.
 */
package cn.calsarix.mm.kit.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.calsarix.mm.R;
import cn.wildfirechat.model.GroupInfo;

/**
 * A group's row of a GroupListAdapter (layout contact_item_contact): its portrait and name. The host fragment, if
 * any, is found from the row's view.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    private GroupInfo groupInfo;

    public GroupViewHolder(Fragment fragment, GroupListAdapter adapter, View itemView) {
        super(itemView);
    }

    public void onBind(GroupInfo groupInfo) {
        // Kept for getGroupInfo, which returns null until the first bind.
        this.groupInfo = groupInfo;
        ((TextView) itemView.findViewById(R.id.nameTextView)).setText(groupInfo.name);
        // The contact layout's category header and share views do not apply to a group, so they
        // are hidden.
        itemView.findViewById(R.id.categoryTextView).setVisibility(View.GONE);
        itemView.findViewById(R.id.shareLinear).setVisibility(View.GONE);
        // Glide is tied to whatever fragment or activity holds this view. The default avatar is
        // shown while loading and also on error.
        Glide.with(itemView).load(groupInfo.portrait).apply(new RequestOptions().placeholder(R.mipmap.avatar_def)
                .error(R.mipmap.avatar_def)).into((ImageView) itemView.findViewById(R.id.portraitImageView));
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }
}
