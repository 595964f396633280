/*
 * Lists nearby people in a RecyclerView. Each row shows a Glide-loaded avatar with a default
 * placeholder, a name, a distance text and a greeting icon. The adapter keeps the context, the
 * data list and an OnItemChatListener given at construction. Binding passes each NearbyFriend to
 * its holder, which fills the views and routes taps on the greeting icon to the listener's
 * onCheck. Only that icon, not the whole row, is clickable.
 */
package cn.calsarix.mm.app.mchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.mchat.model.NearbyFriend;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;

import java.util.List;

public class NearbyFriendAdapter extends RecyclerView.Adapter<NearbyFriendAdapter.NearbyFriendAdpHolder> {


    private Context context;
    /**
     * Kept by reference; getItemCount and onBindViewHolder both read it live, so the caller must
     * follow any change to it with a notify call.
     */
    private List<NearbyFriend> datas;
    private OnItemChatListener onItemChatListener;

    public NearbyFriendAdapter(Context context, List<NearbyFriend> datas, OnItemChatListener onItemChatListener) {
        this.context=context;
        this.datas=datas;
        this.onItemChatListener= onItemChatListener;
    }

    @NonNull
    @Override
    public NearbyFriendAdpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_nearby_friend,null);
        return  new NearbyFriendAdpHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyFriendAdpHolder holder, int position) {
        holder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class NearbyFriendAdpHolder extends RecyclerView.ViewHolder{

        private ImageView hiIv;
        private TextView nameTv;
        private TextView distanceTv;
        private CircleImageView headIv;

        public NearbyFriendAdpHolder(@NonNull View itemView) {
            super(itemView);
            hiIv=itemView.findViewById(R.id.hiIv);
            nameTv=itemView.findViewById(R.id.nameTv);
            distanceTv=itemView.findViewById(R.id.distanceTv);
            headIv=itemView.findViewById(R.id.headIv);
        }
        public void setData(NearbyFriend friend){
           GlideApp.with(context).load(friend.image).placeholder(R.mipmap.avatar_def).into(headIv);
          nameTv.setText(""+friend.name);
          // Shows the preformatted distance_show text rather than the raw distance value.
          distanceTv.setText(""+friend.distance_show);

          // Reattached on each bind so a recycled holder reports the friend it currently displays.
          hiIv.setOnClickListener(v -> {
              onItemChatListener.onCheck(friend);
          });
        }

    }


    /**
     * Called with the NearbyFriend whose greeting icon was tapped.
     */
    public interface OnItemChatListener {
        void onCheck(NearbyFriend nearbyFriend);
    }



}
