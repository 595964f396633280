/*
 * Renders a comment thread as one flat list in a RecyclerView, where top-level comments have
 * num_id "0" and each reply's num_id equals its parent's id. Each parent keeps all of its replies
 * in list2 plus an isOpen flag. A collapsed parent has only its first reply in the flat list and
 * an expanded one has all of them, and setOpenCLose rewrites the list to switch between the two.
 * Thumb taps post the stored id and token to the server and, on success, flip the comment's like
 * state and refresh. Row taps are passed to the DiscussClickAction.
 */
package cn.calsarix.mm.app.main.dynamic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Discuss;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscussAdapter extends RecyclerView.Adapter<DiscussAdapter.DiscussHolder> {
    private List<Discuss> list;
    private Context context;
    private DiscussClickAction discussClickAction;
    /**
     * Static, so every adapter built overwrites the id and token read by every other instance;
     * both are null if the config preferences lack them.
     */
    private static String id; //我的ID，在config文件中存储
    private static String token;//验证token
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public DiscussAdapter(Context context, List<Discuss> list, DiscussClickAction discussClickAction){
        this.context = context;
        this.list = list;
        this.discussClickAction = discussClickAction;
        SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        id = sp.getString("id",null);
        token = sp.getString("token",null);
    }
    @NonNull
    @Override
    public DiscussHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // View type 1 (top-level comment) and type 2 (reply) get different row layouts; the type
        // is kept in the holder so setData knows which views exist.
        if(viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_discuss1, null);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.adapter_discuss2, null);
        }
        return new DiscussHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscussHolder discussHolder, int i) {
        discussHolder.setData(list.get(i),i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A num_id of "0" marks a top-level comment; any other value is the id of the parent it
        // belongs to.
        if(list.get(position).getNum_id().equals("0")){
            return 1;
        }else{
            return 2;
        }
    }

    class DiscussHolder extends RecyclerView.ViewHolder {
        private LinearLayout backView,moreLinear,thumbLinear;//整个背景，查看其他回复 和点赞的背景
        private TextView nameTv,contentTv,timeTv,thumbTv,mTv;
        private ImageView thumbIv;
        private CircleImageView headIv;
        private int viewType;
        public DiscussHolder(@NonNull View itemView,int viewType) {
            super(itemView);
            this.viewType = viewType;
            backView = itemView.findViewById(R.id.backView);
            nameTv = itemView.findViewById(R.id.nameTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            timeTv = itemView.findViewById(R.id.timeTv);
            thumbTv = itemView.findViewById(R.id.thumbTv);
            thumbIv = itemView.findViewById(R.id.thumbIv);
            headIv = itemView.findViewById(R.id.headIv);
            mTv = itemView.findViewById(R.id.mTv);
            thumbIv = itemView.findViewById(R.id.thumbIv);
            thumbLinear = itemView.findViewById(R.id.thumbLinear);
            // Only reply layouts are searched for moreLinear, so it stays null in top-level
            // holders and setData touches it only when viewType is not 1.
            if(viewType != 1){
                moreLinear = itemView.findViewById(R.id.moreLinear);
            }
        }

        public void setData(Discuss discuss,int position) {
            Glide.with(context).load(discuss.getSend_portrait()).into(headIv);
            timeTv.setText(discuss.getTime());
            nameTv.setText(discuss.getSend_display_name());
            backView.setOnClickListener((view)-> discussClickAction.onClick(discuss));
            // The count is concatenated with an empty string so setText gets text rather than an
            // int resource id.
            thumbTv.setText(discuss.getThumbsup_number()+"");
            // A thumbs_up value of "1" means the current user already liked this comment; any
            // other value shows the un-liked icon.
            if(discuss.getThumbs_up().equals("1")){
                Glide.with(context).load(R.mipmap.is_zan).into(thumbIv);
            }else{
                Glide.with(context).load(R.mipmap.no_zan).into(thumbIv);
            }
            if(viewType == 1){ //父评论
                contentTv.setText(discuss.getContent());
            }else{//子评论
                // The toggle row appears only on the last reply of a group. For example, a parent
                // with three replies, collapsed as [P, R1], shows it on R1; expanded as [P, R1,
                // R2, R3], it is hidden on R1 and R2 and shown on R3.
                if(getParentDiscuss(discuss).getList2().size() == 1){ //如果只有一个子评论，隐藏
                    moreLinear.setVisibility(View.GONE);
                }else{
                    // The size check keeps the look-ahead inside the list when this reply is the
                    // final row.
                    if((position+1)<list.size() && !list.get(position+1).getNum_id().equals("0")){ //后面还有子评论时隐藏
                        moreLinear.setVisibility(View.GONE);
                    }else{
                        moreLinear.setVisibility(View.VISIBLE);
                    }
                }
                // The label follows the parent's isOpen flag, so every reply of the same parent
                // shows the same collapse or expand text.
                if(getParentDiscuss(discuss).isOpen){
                    mTv.setText("收起回复");
                }else{
                    mTv.setText("查看其他回复");
                }
                moreLinear.setOnClickListener((view)-> setOpenCLose(discuss,mTv));
                // When num_id differs from parent_id, the text is prefixed with the display name
                // being replied to; otherwise it is shown as is.
                if(!discuss.getNum_id().equals(discuss.getParent_id())){
                    contentTv.setText("回复："+discuss.get_display_name()+" "+discuss.getContent());
                }else{
                    contentTv.setText(discuss.getContent());
                }
            }
            thumbLinear.setOnClickListener((view)-> oncThumbAction(discuss));
        }
    }

    private void oncThumbAction(Discuss discuss) {
        String url;
        // The current thumbs_up value picks the endpoint: "0" sends a like, anything else
        // withdraws it.
        if(discuss.getThumbs_up().equals("0")){
            url = "https://app.example:8888/dynamics/dynamicsforwardup"; //加 1
        }else{
            url = "https://app.example:8888/dynamics/dynamicsforwarddown";//减 1
        }
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("userid",id);
        params.put("id",discuss.getId());
        OKHttpHelper.post(url, params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                // A result code of 0 is the only one treated as success; any other code is shown
                // to the user in a toast and the local state is left untouched.
                if(statusResult.getCode() == 0){
                    if(discuss.getThumbs_up().equals("0")){
                        discuss.setThumbs_up("1");
                        // The local count is adjusted by one to match the server rather than being
                        // refetched.
                        discuss.setThumbsup_number(discuss.getThumbsup_number()+1);
                    }else{
                        discuss.setThumbs_up("0");
                        discuss.setThumbsup_number(discuss.getThumbsup_number()-1);
                    }
                    // The updated object is written back at the flat-list position whose id
                    // matches. For a reply, it is also written into the parent's list2, so a later
                    // collapse or expand, which copies rows from list2, keeps the new like state.
                    for(int i=0;i<list.size();i++){
                        Discuss d = list.get(i);
                        if(d.getId().equals(discuss.getId())){
                            list.set(i,discuss);
                            if(!discuss.getNum_id().equals("0")){ //是子评论
                                for(int j=0;j<getParentDiscuss(discuss).getList2().size();j++){
                                    Discuss m = getParentDiscuss(discuss).getList2().get(j);
                                    if(m.getId().equals(discuss.getId())){
                                        getParentDiscuss(discuss).getList2().set(j,discuss);
                                    }
                                }
                            }
                            // Ids are assumed unique, so the scan stops at the first match.
                            break;
                        }
                    }
                    DiscussAdapter.this.notifyDataSetChanged();
                }else{
                    Toast.makeText(context,"点赞失败"+statusResult.getCode(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(context, "点赞失败,请检查网络"+code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closing removes every row whose num_id is the parent's id, then puts list2's first reply
     * back right after the parent. Opening removes the single reply that was shown and inserts all
     * of list2 after the parent. Both paths flip isOpen and redraw the whole list.
     */
    private void setOpenCLose(Discuss discuss,TextView tv) {//展开或收起其他回复
        // The parent is found by matching its id against the reply's num_id, so p is the parent's
        // current row.
        int p = getParentPosition(discuss);
        Discuss parent = list.get(p);
        if(parent.isOpen){//闭合
            Iterator<Discuss> iterator = list.iterator();
            while(iterator.hasNext()){
                Discuss m = iterator.next();
                if(m.getNum_id().equals(parent.getId())){
                    iterator.remove();
                }
            }
            list.add(p+1,parent.getList2().get(0));//只保留第一个子评论
            parent.isOpen = false;
        }else{//展开
            list.remove(discuss);
            list.addAll(p+1,parent.getList2());//子评论全部添加进去
            parent.isOpen = true;
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the index of the row whose id equals the given comment's num_id, and falls back to 0
     * when no row matches.
     */
    private int getParentPosition(Discuss discuss){
        for(int i=0;i<list.size();i++){
            Discuss d = list.get(i);
            if(d.getId().equals(discuss.getNum_id())){
                return i;
            }
        }
        return 0;
    }
    /**
     * Same lookup as getParentPosition, but returns the parent object itself, or null when no row
     * matches.
     */
    private Discuss getParentDiscuss(Discuss discuss){
        for(int i=0;i<list.size();i++){
            Discuss d = list.get(i);
            if(d.getId().equals(discuss.getNum_id())){
                return d;
            }
        }
        return null;
    }
    public interface DiscussClickAction{
        void onClick(Discuss discuss);//点击事件，传递当前评论
    }
}
