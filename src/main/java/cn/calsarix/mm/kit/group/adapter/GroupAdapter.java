/*
 * Drives a collapsible list of contact groups where each open `Group` header is followed by its
 * `GroupDetail` rows in one flat `groups` list. Tapping a header adds or removes its details.
 * Tapping a detail opens that group's conversation. Long-pressing a detail records it in
 * `dragDetail` and asks the hosting context, which must implement `OnDragStartListener`, to start
 * a drag. Each `onItemMove` step takes the detail out of the group owning its old row and inserts
 * it into the group above its new row. `onItemSwiped` then sends the move to the server.
 * `isChangeing` blocks new drags until the reply arrives, and a failed reply reloads the data
 * through the hosting `GroupDevideActivity`.
 */
package cn.calsarix.mm.kit.group.adapter;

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
import cn.calsarix.mm.app.model.Group;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.group.GroupDevideActivity;
import cn.calsarix.mm.kit.group.adapter.touchhelper.ItemThouchHelperAdapterCallback;
import cn.calsarix.mm.kit.group.adapter.touchhelper.OnDragStartListener;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> implements ItemThouchHelperAdapterCallback {

    private Context context;
    private List<Object> groups;
    /**
     * Filled from the context in the constructor, so the adapter must be created with a context
     * that implements `OnDragStartListener`; anything else throws `ClassCastException`.
     */
    private final OnDragStartListener startdraglistener;
    /**
     * fromGroup, toGroup and dragDetail hold the state of the drag in progress; dragDetail is set
     * by a long-press, and commitChange clears toGroup.
     */
    private Group fromGroup;
    private Group toGroup;
    private Group.GroupDetail dragDetail;
    /**
     * Static, so every adapter instance shares one id and token, and each new instance overwrites
     * them from preferences.
     */
    private static String id;
    private static String token;

    public GroupAdapter(Context context, List<Object> groups) {
        this.context = context;
        this.groups = groups;

        startdraglistener = (OnDragStartListener) context;


        // Missing keys give null, and the null is sent as-is in the request map.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 0 is a group header and 1 is a detail row, matching `getItemViewType`.
        if (viewType == 0)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_group, null);
        else
            view = LayoutInflater.from(context).inflate(R.layout.adapter_group_detail, null);
        return new GroupHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.setData(groups.get(position),position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a `Group` is treated as a detail, and `setData` casts it to
        // `Group.GroupDetail`.
        return groups.get(position) instanceof Group ? 0 : 1;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {//拖动时改变数据源顺序
        // Nothing is moved onto the top row. The method returns true when it moves nothing and
        // false after a move or an error.
        if (toPosition == 0)
            return true;
        try {
            // A drag that did not begin with a long-press on a detail row has no `dragDetail` and
            // changes nothing.
            if (dragDetail == null)
                return true;

            //找到fromgroup
            for (int i = fromPosition; i >= 0; i--) {
                Object data = groups.get(i);
                if (data instanceof Group) {
                    fromGroup = (Group) data;
                    fromGroup.list2.remove(dragDetail);
                    groups.set(i, fromGroup);

                    // Only the first step of a drag records the starting group; `commitChange`
                    // resets it, so later steps keep the original group as `primaryid`.
                    if (inStartId == null)
                        inStartId = fromGroup.id;

                    break;
                }
            }

            //找到togroup
            int searchFrom = toPosition > fromPosition ? toPosition : toPosition - 1;
            for (int i = searchFrom; i >= 0; i--) {
                Object data = groups.get(i);
                if (data instanceof Group) {
                    toGroup = (Group) data;
                    // The detail's `id` is rewritten to its new owning group, so the model already
                    // records the move before the server confirms it.
                    dragDetail.id = toGroup.id;
                    if (toGroup.list2 == null)
                        toGroup.list2 = new ArrayList<>();
                    // A target equal to the header's own row (moving down onto a header) appends
                    // the detail to the end of that group's list.
                    if (toPosition - i == 0)
                        toGroup.list2.add(dragDetail);
                    else
                        toGroup.list2.add(toPosition - i - 1, dragDetail);
                    groups.set(i, toGroup);
                    break;
                }
            }

            Log.e("fromgroup++++++++++++", new Gson().toJson(fromGroup));
            Log.e("togroup++++++++++++", new Gson().toJson(toGroup));

            //移动返回到view中
            Collections.swap(groups, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Ends the drag. If a target group was found and it is collapsed, the detail row is taken out
     * of the flat list, since a closed group shows no children. The change is then committed. A
     * full refresh redraws the counts on every header.
     */
    @Override
    public void onItemSwiped(int position) {
        try {
            //标记交换好的数据
            if (toGroup != null) {
                if (!toGroup.isOpen)
                    groups.remove(dragDetail);

                commitChange();
            }
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private String inStartId = null;

    /**
     * Sends the target group (`id`), the moved item (`gid`) and the starting group (`primaryid`).
     * The per-drag state is cleared before the request so the next drag starts fresh.
     * `isChangeing` stays true until a reply arrives, and long-presses are ignored while it is
     * set.
     */
    private void commitChange() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("id", toGroup.id);
        params.put("gid", dragDetail.gid);
        params.put("primaryid", inStartId);
        inStartId = null;
        toGroup = null;
        isChangeing = true;

        OKHttpHelper.post("https://app.example:8888/groupupd", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult bean) {
                isChangeing = false;
                // A reply with a non-zero code is handled like a network failure, so both paths
                // end in the same reload.
                if (bean.getCode() != 0) {
                    onUiFailure(bean.getCode(), bean.getMessage());
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                // Requires the context to be a `GroupDevideActivity`, which is asked to reload the
                // groups.
                isChangeing = false;
                // the move was not saved: the list is shown again as the server keeps it
                Toast.makeText(context, "移动失败," + msg, Toast.LENGTH_SHORT).show();
                ((GroupDevideActivity) context).groupDataGetter();
            }
        });
    }

    private boolean isChangeing = false;

    /**
     * Looks up the views of both layouts; only those in the inflated layout exist, and `setData`
     * touches only the set that matches the row's type.
     */
    class GroupHolder extends RecyclerView.ViewHolder {
        //        组
        private TextView groupHeadName;
        private TextView countTv;
        private ImageView rightIv;

        //        组内
        private TextView groupName;
        private CircleImageView groupHead;

        public GroupHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            groupHeadName = itemView.findViewById(R.id. groupHeadName);
            countTv = itemView.findViewById(R.id. countTv);
            rightIv = itemView.findViewById(R.id. rightIv);
            groupHead = itemView.findViewById(R.id. groupHead);
            groupName = itemView.findViewById(R.id. groupName);
        }

        public void setData(Object data, int position) {
            if (data instanceof Group) {
                //组
                Group group = (Group) data;

                groupHeadName.setText(group.name);

                // The count is the size of the group's detail list, shown as "(0)" when that list
                // is null.
                List list = group.list2;
                if (list == null)
                    countTv.setText("(0)");
                else
                    countTv.setText("(" + list.size() + ")");

                // The arrow icon follows `isOpen`, so a header must be rebound after toggling.
                if (group.isOpen)
                    Glide.with(context).load(R.mipmap.top_row).into(rightIv);
                else
                    Glide.with(context).load(R.mipmap.down_row).into(rightIv);

            } else {
                //组内
                Group.GroupDetail groupDetail = (Group.GroupDetail) data;
                groupName.setText(groupDetail._name);
                Glide.with(context).load(groupDetail._portrait).apply(new RequestOptions().placeholder(R.mipmap.avatar_def).centerCrop()).into(groupHead);
            }

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Still returns true, so a long-press during a pending commit is consumed and
                    // does nothing.
                    if (isChangeing)
                        return true;

                    if (data instanceof Group.GroupDetail) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_bigger_anim);
                        // `FillAfter` keeps the row enlarged after the animation ends, until the
                        // row is rebound.
                        animation.setFillAfter(true);
                        itemView.startAnimation(animation);

                        dragDetail = (Group.GroupDetail) data;
                        startdraglistener.onStartDrag(GroupHolder.this);
                    }
                    return true;
                }
            });

            // The listener keeps the position from bind time, which is why the click handler
            // refreshes the rows after the header.
            itemView.setOnClickListener(new IndexListener(position));
        }
    }

    /**
     * Handles a tap on a row. A tap on a header toggles that group open or closed, and a tap on a
     * detail opens its group conversation.
     */
    class IndexListener implements View.OnClickListener {
        private int position;

        public IndexListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (groups.get(position) instanceof Group) {
                    Group group = (Group) groups.get(position);
                    if (group.isOpen) {
                        group.isOpen = !group.isOpen;

                        if (group.list2 == null) {
                            notifyDataSetChanged();
                            return;
                        }

                        // Collapsing removes the group's detail objects from the flat list by
                        // equality, then reports the removed range just below the header.
                        groups.removeAll(group.list2);
                        notifyItemRangeRemoved(position + 1, group.list2.size());
                    } else {
                        group.isOpen = !group.isOpen;

                        // Expanding inserts the group's details directly after its header, in
                        // `list2` order.
                        groups.addAll(position + 1, group.list2);
                        notifyItemRangeInserted(position + 1, group.list2.size());
                    }
                    //更新显示的图标
                    notifyItemRangeChanged(position + 1, groups.size());
                    notifyItemChanged(position);
                } else {
                    Group.GroupDetail groupDetail = (Group.GroupDetail) groups.get(position);

                    // Builds a group conversation keyed by the detail's `gid` and passes both the
                    // conversation and its info to `ConversationActivity`.
                    Conversation conversation = new Conversation(Conversation.ConversationType.Group, groupDetail.gid);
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
