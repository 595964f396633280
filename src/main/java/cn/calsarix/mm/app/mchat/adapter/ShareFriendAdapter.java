/*
 * Renders a selectable list of ShareFriend entries. Each row shows an avatar, a name and a
 * checkbox. Friends whose is_share is 1 get a white background, a box checked from is_select, and
 * clicks that report the position and new checked state to the OnItemCheckListener. Other friends
 * get the shar_back background and a box forced unchecked; clicking one shows a toast and reports
 * false. The adapter never writes is_select, so any selection change belongs to the listener.
 */
package cn.calsarix.mm.app.mchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.mchat.model.ShareFriend;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;

import java.util.List;

public class ShareFriendAdapter extends RecyclerView.Adapter<ShareFriendAdapter.ShareFriendHolder> {


    private Context context;
    private List<ShareFriend> users;
    private OnItemCheckListener onItemCheckListener;

    public ShareFriendAdapter(Context context, List<ShareFriend> users, OnItemCheckListener onItemCheckListener) {
        this.context = context;
        this.users = users;
        this.onItemCheckListener = onItemCheckListener;
    }


    @NonNull
    @Override
    public ShareFriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_share_friend, null);
        return new ShareFriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareFriendHolder holder, int position) {
        holder.setData(users.get(position), position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ShareFriendHolder extends RecyclerView.ViewHolder {

        private CircleImageView headIv;
        private TextView nameTv;
        private CheckBox selectCb;
        private LinearLayout itemLinear;

        public ShareFriendHolder(@NonNull View itemView) {
            super(itemView);
            headIv = itemView.findViewById(R.id.headIv);
            nameTv = itemView.findViewById(R.id.nameTv);
            selectCb = itemView.findViewById(R.id.selectAllCb);
            itemLinear = itemView.findViewById(R.id.itemLinear);
        }

        public void setData(ShareFriend friend, final int position) {
            GlideApp.with(context)
                    .load(friend.portrait)
                    .placeholder(R.mipmap.avatar_def)
                    .into(headIv);

            nameTv.setText(friend.name);

            // Only 1 enables sharing, and ShareFriend starts is_share at 0, so a friend whose
            // value is never set shows as disabled.
            if (friend.is_share == 1) {
                itemLinear.setBackgroundResource(R.color.white);
                // setChecked does not fire the OnClickListener, so restoring the state from
                // is_select on bind reports nothing to the listener.
                selectCb.setChecked(friend.is_select == 1 ? true : false);

                selectCb.setOnClickListener(view -> {
                    // The CheckBox has already toggled itself when onClick runs, so isChecked
                    // gives the new state. For example, an unchecked box that is tapped reports
                    // onCheck(position, true).
                    onItemCheckListener.onCheck(position,selectCb.isChecked());
                });
            } else {
                itemLinear.setBackgroundResource(R.color.shar_back);
                // Cleared on every bind because a recycled holder may still carry a checked box
                // from an enabled row.
                selectCb.setChecked(false);
                selectCb.setOnClickListener(view -> {
                    Toast.makeText(context,"该好友未开启共享好友功能",Toast.LENGTH_LONG).show();
                    selectCb.setChecked(false);
                    // The box that the click checked is cleared, and the listener still hears
                    // false, so it can drop this position from any selection.
                    onItemCheckListener.onCheck(position,false);
                });
            }
        }
    }

    /**
     * Receives the bind-time position and the checkbox state after a click; the adapter itself
     * keeps no selection.
     */
    public interface OnItemCheckListener {
        void onCheck(int position, boolean checked);
    }

}
