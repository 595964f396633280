/*
 * Binds a list of GroupInfo objects into RecyclerView rows using the contact item layout, and
 * forwards row taps to an optional listener. setGroupInfos only swaps the reference and does not
 * notify the adapter, so callers must refresh it themselves.
 */
package cn.calsarix.mm.kit.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.wildfirechat.model.GroupInfo;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupViewHolder> {
    private Fragment fragment;
    private List<GroupInfo> groupInfos;
    private OnGroupItemClickListener onGroupItemClickListener;

    public GroupListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    @Override
    public @NonNull
    GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_contact, parent, false);
        GroupViewHolder holder = new GroupViewHolder(fragment, this, itemView);

        // The listener is attached once for each holder and reads the holder's GroupInfo at click
        // time, so a recycled row reports the group it is bound to at that moment. With no
        // listener set, taps do nothing.
        itemView.findViewById(R.id.contactLinearLayout).setOnClickListener(v -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onGroupClick(holder.getGroupInfo());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.onBind(groupInfos.get(position));
    }

    @Override
    public int getItemCount() {
        // Before setGroupInfos is called, or if it is given null, the adapter reports zero rows,
        // so onBindViewHolder is never reached with a null list.
        return groupInfos == null ? 0 : groupInfos.size();
    }
}
