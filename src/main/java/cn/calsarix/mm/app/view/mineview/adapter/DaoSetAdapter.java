/*
 * Shows settings rows in adapter_mine_set, where positions 0 to 2 are on/off switches backed by
 * the "config" preferences and later positions are icon rows. setData chooses the row style by
 * position and binds each switch from its stored flag. It also installs a click handler that flips
 * and commits that flag. Position 2 additionally resets or stops DaoAudioController playback to
 * match. A row's meaning comes from its position, so the list must put the three switch items
 * first.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.model.BaseUiModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class DaoSetAdapter extends RecyclerView.Adapter<DaoSetAdapter.DaoSetAdapterHolder>{
    private Context context;
    private List<BaseUiModel> list;
    private MineSetAdapterAction adapterAction = null;

    public DaoSetAdapter(Context context, List<BaseUiModel> list,MineSetAdapterAction adapterAction) {
        this.context = context;
        this.list = list;
        this.adapterAction = adapterAction;
    }

    @NonNull
    @Override
    public DaoSetAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_set,null);
        return new DaoSetAdapter.DaoSetAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull DaoSetAdapterHolder daoSetAdapterHolder, int i) {

        daoSetAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class DaoSetAdapterHolder extends RecyclerView.ViewHolder{

        private LinearLayout linear;
        private ImageView iv;
        private Switch can_iv;
        private TextView my_faver_tv;
        public DaoSetAdapterHolder(@NonNull View itemView) {
            super(itemView);

            linear  = itemView.findViewById(R.id.linear);
            iv = itemView.findViewById(R.id.iv);
            can_iv = itemView.findViewById(R.id.can_iv);
            my_faver_tv = itemView.findViewById(R.id.my_faver_tv);

        }

        public void setData(BaseUiModel baseUiModel, int i) {

            // Positions 0, 1 and 2 show the switch instead of the icon, and no image is loaded for
            // them.
            if(i==1||i==0||i==2){

                iv.setVisibility(View.GONE);
                can_iv.setVisibility(View.VISIBLE);

            }else{
                iv.setVisibility(View.VISIBLE);
                can_iv.setVisibility(View.GONE);
                Glide.with(context).load(baseUiModel.getResouse()).into(iv);
            }

            my_faver_tv.setText(baseUiModel.getName());
            // The row tap is reported for every position, the switch rows included.
            linear.setOnClickListener(v -> {
                adapterAction.onItemClick(i);
            });

            // Fetched on every bind; MineSetAdapter and DynamicItemAdapter read the same "config"
            // file.
            SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

            if(i==0){
                // Each switch is seeded with the same default its click handler uses, so switch
                // and stored flag start equal. The click flips the stored flag rather than reading
                // the switch, so the two stay in step. For daoCheck, a first tap with nothing
                // stored writes true.
                can_iv.setChecked(sharedPreferences.getBoolean("daoCheck",false));
                can_iv.setOnClickListener(v -> sharedPreferences.edit().putBoolean("daoCheck",!sharedPreferences.getBoolean("daoCheck",false)).commit());
            } else if(i==1){
                // daoAll also defaults to false when nothing has been stored.
                can_iv.setChecked(sharedPreferences.getBoolean("daoAll",false));
                can_iv.setOnClickListener(v -> sharedPreferences.edit().putBoolean("daoAll",!sharedPreferences.getBoolean("daoAll",false)).commit());
            }else if(i==2){
                // daoLoad defaults to true, so the switch shows on until the user turns it off.
                can_iv.setChecked(sharedPreferences.getBoolean("daoLoad",true));
                can_iv.setOnClickListener(v -> {
                    // commit writes synchronously, so the next read sees the flipped value. True
                    // calls resetXiaoDao; false calls stopXiaoDao with a null argument.
                    sharedPreferences.edit().putBoolean("daoLoad",!sharedPreferences.getBoolean("daoLoad",true)).commit();
                    if(sharedPreferences.getBoolean("daoLoad",true)){
                        DaoAudioController.getInstance().resetXiaoDao();
                    }else {
                        DaoAudioController.getInstance().stopXiaoDao(null);
                    }
                });
            }


        }
    }


    public interface  MineSetAdapterAction{

        public void onItemClick(int position);

    }
}
