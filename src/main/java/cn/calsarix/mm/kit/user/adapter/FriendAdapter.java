/*
 * Shows friend groups as one flat list in which each Friend header row is followed, while it is
 * open, by its FriendDetail member rows, and lets the user drag a member into another group.
 * Clicking a header expands or collapses it by splicing its list2 into or out of groups, and
 * clicking a member opens a one-to-one chat. A long press on a member stores it in dragDetail and
 * asks the host to start the drag. Each onItemMove step then keeps the list2 of the source and
 * target headers in step with the flat list, and onItemSwiped posts the resulting move to the
 * server through commitChange.
 */
package cn.calsarix.mm.kit.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Friend;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.group.adapter.touchhelper.ItemThouchHelperAdapterCallback;
import cn.calsarix.mm.kit.group.adapter.touchhelper.OnDragStartListener;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.calsarix.mm.kit.user.FrendDevideActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> implements ItemThouchHelperAdapterCallback {
    private Context context;
    private List<Object> groups;
    /**
     * Target group found by the latest onItemMove step; while it is non-null a move is pending for
     * onItemSwiped to commit, and commitChange clears it.
     */
    private Friend toFriend;
    private Friend fromFriend;
    private Friend.FriendDetail dragDetail;
    /**
     * Id of the group the dragged member started in, set only on the first move step of a drag so
     * later steps keep it; sent as primaryid and cleared in commitChange.
     */
    private String inStartId = null;
    /**
     * True while a move request is in flight; long presses start no drag until the server answers.
     */
    private boolean isChangeing = false;
    private final OnDragStartListener startdraglistener;
    /**
     * Static, so every adapter instance shares the values read by the most recent constructor.
     */
    private static String id;
    private static String token;

    public FriendAdapter(Context context, List<Object> groups) {
        this.context = context;
        this.groups = groups;
        // The host context must implement OnDragStartListener or this cast throws
        // ClassCastException; commitChange's failure path also casts it to FrendDevideActivity.
        this.startdraglistener = (OnDragStartListener) context;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 is a group header and any other type is a member row, matching getItemViewType.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_group, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_group_detail, null);
        }
        return new FriendHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        holder.setData(groups.get(position), position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (groups.get(position) instanceof Friend) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move to index 0 is ignored, leaving both the flat list and every list2 unchanged.
        if (toPosition == 0) {
            return true;
        }
        try {
            // Walk up from the dragged row to the nearest header, which owns dragDetail, and take
            // the member out of that group's list2.
            for (int i = fromPosition; i >= 0; i--) {
                Object o = groups.get(i);
                if (o instanceof Friend) {
                    fromFriend = (Friend) o;
                    fromFriend.list2.remove(dragDetail);
                    groups.set(i, fromFriend);
                    if (inStartId == null) {
                        inStartId = fromFriend.id;
                    }
                    break;
                }
            }
            int searchFrom;
            // The swap below puts the row at toPosition where the dragged row was. Moving down, a
            // header at toPosition ends above the member and so can own the drop. Moving up, the
            // row at toPosition ends below the member, so the search starts one row higher.
            if (toPosition > fromPosition) {
                searchFrom = toPosition;
            } else {
                searchFrom = toPosition - 1;
            }
            for (int i = searchFrom; i >= 0; i--) {
                Object o = groups.get(i);
                if (o instanceof Friend) {
                    toFriend = (Friend) o;
                    // The member's id follows the group it now sits in.
                    dragDetail.id = toFriend.id;
                    if (toFriend.list2 == null) {
                        toFriend.list2 = new ArrayList<>();
                    }
                    // item is the distance from the target header to the drop row. For example, a
                    // header at 3 and toPosition 5 give item 2, so the member is inserted at index
                    // 1 of list2; distance 0 appends it at the end.
                    int item = toPosition - i;
                    if (item == 0) {
                        toFriend.list2.add(dragDetail);
                    } else {
                        toFriend.list2.add(item - 1, dragDetail);
                    }
                    groups.set(i, toFriend);
                    break;
                }
            }
            Log.e("fromgroup++++++++++++", new Gson().toJson(fromFriend));
            Log.e("togroup++++++++++++", new Gson().toJson(toFriend));
            // The flat list changes only through this one-row swap per step, matching the move
            // reported to RecyclerView.
            Collections.swap(groups, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onItemSwiped(int position) {
        try {
            if (toFriend != null) {
                // A collapsed target group has no rows in groups, so the member row is taken out
                // of the flat list too before the move is posted and the whole list redrawn.
                if (!toFriend.isOpen) {
                    groups.remove(dragDetail);
                }
                commitChange();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交拖动变化
     */
    private void commitChange() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("id", dragDetail.userid);
        params.put("gid", toFriend.id);
        params.put("primaryid", inStartId);
        // Drag state is cleared before the request goes out, so the next drag starts fresh
        // whatever the server answers.
        inStartId = null;
        toFriend = null;
        isChangeing = true;
        OKHttpHelper.post("https://app.example:8888/userGroupUpd", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                isChangeing = false;
                // A non-zero code counts as failure and takes the same path as a network error.
                if (statusResult.getCode() != 0) {
                    onUiFailure(statusResult.getCode(), statusResult.getMessage());
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                isChangeing = false;
                // the move was not saved: the list is shown again as the server keeps it
                Toast.makeText(context, "移动失败," + msg, Toast.LENGTH_SHORT).show();
                ((FrendDevideActivity) context).groupDataGetter();
            }
        });
    }

    class FriendHolder extends RecyclerView.ViewHolder {
        private TextView groupHeadName;
        private TextView countTv;
        private ImageView rightIv;
        private CircleImageView groupHead;
        private TextView groupName;

        public FriendHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            groupHeadName = itemView.findViewById(R.id.groupHeadName);
            countTv = itemView.findViewById(R.id.countTv);
            rightIv = itemView.findViewById(R.id.rightIv);
            groupHead = itemView.findViewById(R.id.groupHead);
            groupName = itemView.findViewById(R.id.groupName);
        }

        /**
         * Runs on every bind; position is the adapter index at bind time and is captured by the
         * click listener set below.
         */
        public void setData(Object o, int position) {
            if (o instanceof Friend) {
                Friend data = (Friend) o;
                groupHeadName.setText(data.name);
                List<Friend.FriendDetail> list = data.list2;
                // A group with no list2 shows a count of (0).
                if (list == null) {
                    countTv.setText("(" + 0 + ")");
                } else {
                    countTv.setText("(" + list.size() + ")");
                }
                if (data.isOpen) {
                    Glide.with(context).load(R.mipmap.top_row).into(rightIv);
                } else {
                    Glide.with(context).load(R.mipmap.down_row).into(rightIv);
                }
            } else {
                Friend.FriendDetail detail = (Friend.FriendDetail) o;
                // The member's name comes from ChatManager's user info for its userid, and the
                // portrait URL loads with a default avatar as placeholder.
                UserInfo userInfo = ChatManager.Instance().getUserInfo(detail.userid, false);
                groupName.setText(TextUtil.getNameShow(userInfo));
                Glide.with(context).load(detail._portrait).apply(new RequestOptions().placeholder(R.mipmap.avatar_def).centerCrop()).into(groupHead);
            }
            // A long press starts a drag only on member rows and only while no move request is
            // pending; the press is consumed in every case.
            itemView.setOnLongClickListener(v -> {
                if (isChangeing) {
                    return true;
                }
                if (o instanceof Friend.FriendDetail) {
                    Animation item_bigger_anim = AnimationUtils.loadAnimation(context, R.anim.item_bigger_anim);
                    // Fill-after keeps the enlarged scale once the animation ends, marking the row
                    // being dragged.
                    item_bigger_anim.setFillAfter(true);
                    v.startAnimation(item_bigger_anim);
                    dragDetail = (Friend.FriendDetail) o;
                    startdraglistener.onStartDrag(FriendHolder.this);
                }
                return true;
            });
            itemView.setOnClickListener(new IndexListener(position));
        }
    }

    class IndexListener implements View.OnClickListener {
        /**
         * Adapter index captured at bind time; it is only correct until rows before it are
         * inserted or removed and the row is rebound.
         */
        private int position;

        public IndexListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (groups.get(position) instanceof Friend) {
                    Friend data = (Friend) groups.get(position);
                    if (data.isOpen) {
                        data.isOpen = !data.isOpen;
                        if (data.list2 == null) {
                            notifyDataSetChanged();
                            return;
                        }
                        // Collapsing removes the member rows from the flat list by equality and
                        // reports them as one range directly under the header.
                        groups.removeAll(data.list2);
                        notifyItemRangeRemoved(position + 1, data.list2.size());
                    } else {
                        data.isOpen = !data.isOpen;
                        // Expanding splices list2 back in right after the header.
                        groups.addAll(position + 1, data.list2);
                        notifyItemRangeInserted(position + 1, data.list2.size());
                    }
                    // Every row after the header has shifted, so they are rebound to give their
                    // IndexListeners new positions, and the header is redrawn for its new arrow
                    // icon.
                    notifyItemRangeChanged(position + 1, groups.size());
                    notifyItemChanged(position);
                } else {
                    Friend.FriendDetail detail = (Friend.FriendDetail) groups.get(position);
                    // A member click opens the one-to-one conversation with that user, passing
                    // both the Conversation and its ConversationInfo.
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, detail.userid);
                    ConversationInfo conversationInfo = ChatManager.Instance().getConversation(conversation);
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("conversation", conversationInfo.conversation);
                    intent.putExtra("conversationInfo", conversationInfo);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
