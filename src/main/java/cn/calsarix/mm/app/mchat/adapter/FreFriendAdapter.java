/*
 * Shows FreFrend entries in a RecyclerView. Each row has a Glide-loaded avatar, the name, and an
 * icon that shows whether chat is open. The caller supplies the context, the backing list and an
 * OnItemCheckListener when constructing the adapter. onBindViewHolder passes each item to its
 * holder's setData, which fills the views and attaches a click handler. Tapping a row whose
 * is_chat is 1 passes the friend to the listener; any other value only shows a long toast.
 */
package cn.calsarix.mm.app.mchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.mchat.model.FreFrend;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;

import java.util.List;

public class FreFriendAdapter extends RecyclerView.Adapter<FreFriendAdapter.FreFriendHolder> {


    private Context context;
    /**
     * Held by reference. getItemCount reads its size on every call, so the caller must follow
     * changes to it with a RecyclerView notify call.
     */
    private List<FreFrend> users;
    private   OnItemCheckListener onItemCheckListener;

    public FreFriendAdapter(Context context, List<FreFrend> users, OnItemCheckListener onItemCheckListener) {
        this.context=context;
        this.users=users;
        this.onItemCheckListener=onItemCheckListener;
    }


    @NonNull
    @Override
    public FreFriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_share_frefriend,null);
        return  new FreFriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreFriendHolder holder, int position) {
        // RecyclerView supplies a position within 0 to getItemCount minus one, so the list index
        // stays in range while the list is not changed behind the adapter.
        holder.setData(users.get(position),position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class FreFriendHolder extends RecyclerView.ViewHolder{

        private CircleImageView headIv;
        private TextView nameTv;
        private ImageView onChatIv;

        public FreFriendHolder(@NonNull View itemView) {
            super(itemView);
            headIv=itemView.findViewById(R.id.headIv);
            nameTv=itemView.findViewById(R.id.nameTv);
            onChatIv=itemView.findViewById(R.id.onChatIv);
        }
        public void setData(FreFrend friend, final int position){
            GlideApp.with(context)
                    .load(friend.portrait)
                    .placeholder(R.mipmap.avatar_def)
                    .into(headIv);
            nameTv.setText(friend.name);

          // Only the value 1 counts as chat-enabled. For example, is_chat 0 or 2 both load
          // fre_share_no.
          if(friend.is_chat==1){
              GlideApp.with(context).load(R.mipmap.fre_share_can).into(onChatIv);
          }else{
              GlideApp.with(context).load(R.mipmap.fre_share_no).into(onChatIv);
          }

          // Set again on every bind because holders are recycled. The lambda captures this bind's
          // friend, so a reused row reports the item it now shows.
          itemView.setOnClickListener(v -> {
              if(friend.is_chat!=1){
                  Toast.makeText(context,"分享更多好友，才可以解锁更多朋友",Toast.LENGTH_LONG).show();
              }else{
                  onItemCheckListener.onCheck(friend);
              }

          });

        }
    }


    /**
     * Receives the friend from a tapped row whose is_chat is 1; locked rows never reach it.
     */
    public interface OnItemCheckListener {
        void onCheck(FreFrend friend);
    }


}
