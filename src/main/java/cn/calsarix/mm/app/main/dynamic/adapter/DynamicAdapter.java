/*
 * Shows a list of posts in a RecyclerView that uses a single row layout, filling each card with
 * its author, counts, text, cover image and avatar. Cards get side margins that alternate with the
 * index, and a tap is forwarded to DynamicItemAction together with the post and its position.
 */
package cn.calsarix.mm.app.main.dynamic.adapter;

import android.content.Context;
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
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.view.circleview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DynamicAdapter extends RecyclerView.Adapter<DynamicAdapter.DynamicViewHolder> {
    private List<Dynamic> list;
    private Context context;
    private DynamicItemAction dynamicItemAction;
    public DynamicAdapter(Context context, List<Dynamic> list,DynamicItemAction dynamicItemAction){
        this.context = context;
        this.list = list;
        this.dynamicItemAction = dynamicItemAction;
    }
    @NonNull
    @Override
    public DynamicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adpater_dynamic,null);
        return new DynamicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicViewHolder dynamicViewHolder, int i) {
        dynamicViewHolder.setData(list.get(i),i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView name_tv,play_count_tv,good_count_tv,title_tv;
        private ImageView main_img_iv;
        private CircleImageView header_iv;
        private RelativeLayout baseReal;

        public DynamicViewHolder(@NonNull View itemView) {
            super(itemView);
            main_img_iv = itemView.findViewById(R.id.main_img_iv);
            header_iv = itemView.findViewById(R.id.header_iv);
            name_tv = itemView.findViewById(R.id.name_tv);
            play_count_tv = itemView.findViewById(R.id.play_count_tv);
            good_count_tv = itemView.findViewById(R.id.good_count_tv);
            title_tv = itemView.findViewById(R.id.title_tv);
            baseReal = itemView.findViewById(R.id.baseReal);
        }

        /**
         * Even and odd indices get mirrored margins: even rows take 1dp on the right, odd rows 1dp
         * on the left, and both take 2dp at the bottom. For example, index 4 gets right margin 1dp
         * and index 5 gets left margin 1dp, so the pair is 2dp apart when placed side by side.
         */
        public void setData(Dynamic d,int i){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)baseReal.getLayoutParams();
            if(i%2 == 0){
                params.setMargins(0,0,MesureScreen.dip2px(context,1),MesureScreen.dip2px(context,2));
            }else{
                params.setMargins(MesureScreen.dip2px(context,1),0,0,MesureScreen.dip2px(context,2));
            }
            baseReal.setLayoutParams(params);
            name_tv.setText(d.get_display_name());
            // The counts are turned into strings so setText does not treat the int as a resource
            // id.
            play_count_tv.setText(d.getPlay_number()+"");
            good_count_tv.setText(d.getThumbup_number()+"");
            title_tv.setText(d.getContent());
            Glide.with(context).load(d.getImgpath()).into(main_img_iv);
            // The default header image is shown while the avatar loads and also when loading
            // fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_header)
                    .error(R.mipmap.default_header);
            Glide.with(context).load(d.get_portrait())
                    .apply(options)
                    .into(header_iv);
            // The card is passed to ButtonUtil.setUnenable before the callback runs. The post is
            // then looked up again using the position captured at bind time, not a position read
            // at click time.
            baseReal.setOnClickListener((c)->{
                ButtonUtil.setUnenable(baseReal);
                dynamicItemAction.onClick(list.get(i),i);
            });
        }
    }
    public interface DynamicItemAction{
        void onClick(Dynamic dynamic,int position);
    }
}
