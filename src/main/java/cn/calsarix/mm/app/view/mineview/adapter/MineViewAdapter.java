/*
 * Shows the mine menu as a grid of tiles or a list of rows, both from adpter_mine_view, reshaping
 * each row in code at bind time. type selects the mode: 1 gives a 135dp vertical tile with a
 * centred 32dp icon. Any other value gives a 45dp horizontal row with a 22dp icon and text
 * indented 15dp. Sizes are in dp and converted through MesureScreen.dip2px, and each tap reports
 * the row's index to the MineViewAdpaterAction.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.MineModel;
import cn.calsarix.mm.app.utils.MesureScreen;

import com.bumptech.glide.Glide;

import java.util.List;

public class MineViewAdapter extends RecyclerView.Adapter<MineViewAdapter.MineViewAdapterHolder>{
    private Context context;
    private List<MineModel> list;
    private MineViewAdpaterAction mineViewAdpaterAction=null;
    /**
     * Read on every bind and returned as the view type; a change reaches a row only when that row
     * is bound again.
     */
    private int type=1;//1:网格 其他:列表

    public MineViewAdapter(Context context, List<MineModel> list,MineViewAdpaterAction mineViewAdpaterAction) {
        this.context = context;
        this.list = list;
        this.mineViewAdpaterAction = mineViewAdpaterAction;
    }
    /**
     * Only stores the mode; rows already shown keep their shape until they are rebound.
     */
    public void setType(int type){
        this.type=type;
    }

    @NonNull
    @Override
    public MineViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adpter_mine_view,null);
        return new MineViewAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MineViewAdapterHolder mineViewAdapterHolder, int i) {

        mineViewAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type that follows the mode, so RecyclerView pools holders
        // separately per mode.
        return type;
    }

    class MineViewAdapterHolder extends RecyclerView.ViewHolder{

        private ImageView iv;
        private TextView tv;
        private LinearLayout linearLayout;
        public MineViewAdapterHolder(@NonNull View itemView) {
            super(itemView);

            iv = itemView.findViewById(R.id.iv);
            tv = itemView.findViewById(R.id.my_faver_tv);
            linearLayout = itemView.findViewById(R.id.linear);

        }

        public void setData(MineModel mineModel, int i) {

            Glide.with(context).load(mineModel.getImgId()).into(iv);

            tv.setText(mineModel.getName());

            if(type==1){
                // The cast requires the linear layout's parent in adpter_mine_view to be a
                // RelativeLayout, otherwise it throws ClassCastException.
                RelativeLayout.LayoutParams linearlayoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();//取控件linearLayout当前的布局参数
                linearlayoutParams.height = MesureScreen.dip2px(context,135);// 控件的高强制设成135dp，dip2px把dip转换成px
                // Grid tiles stack the icon above the text and centre both.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);

                linearLayout.setLayoutParams(linearlayoutParams);

                // A new params object fixes the icon at 32dp square with no margins, replacing
                // what list mode set on a reused holder.
                LinearLayout.LayoutParams iv_layoutParams=new LinearLayout.LayoutParams(MesureScreen.dip2px(context,32), MesureScreen.dip2px(context,32));
                iv_layoutParams.setMargins(0,0,0,0);
                iv.setLayoutParams(iv_layoutParams);


                LinearLayout.LayoutParams text_layoutParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
                // Margins are cleared because a holder last bound in list mode still carries the
                // 15dp text indent.
                text_layoutParams.setMargins(0,0,0,0);
                tv.setLayoutParams(text_layoutParams);

            }else {

                RelativeLayout.LayoutParams linearlayoutParams = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();//取控件linearLayout当前的布局参数
                linearlayoutParams.height = MesureScreen.dip2px(context,45);// 控件的高强制设成45dp，dip2px把dip转换成px
                // List rows place the icon and text side by side, centred vertically.
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

                linearLayout.setLayoutParams(linearlayoutParams);

                LinearLayout.LayoutParams iv_layoutParams=new LinearLayout.LayoutParams(MesureScreen.dip2px(context,22), MesureScreen.dip2px(context,22));
                // The 15dp left margin indents the 22dp icon from the row edge.
                iv_layoutParams.setMargins(MesureScreen.dip2px(context,15),0,0,0);
                iv_layoutParams.gravity=Gravity.CENTER_VERTICAL;
                iv.setLayoutParams(iv_layoutParams);


                LinearLayout.LayoutParams text_layoutParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
                // The text starts 15dp after the icon. Its bottom margin of 10 is raw pixels, not
                // converted from dp.
                text_layoutParams.setMargins(MesureScreen.dip2px(context,15),0,0,10);
                text_layoutParams.gravity=Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(text_layoutParams);


            }

            linearLayout.setOnClickListener(v->{
                // Passes the index captured at bind time; it changes only when the row is bound
                // again.
                mineViewAdpaterAction.onItemClick(i);
            });


        }
    }



    public interface  MineViewAdpaterAction{

        public void onItemClick(int position);

    }
}
