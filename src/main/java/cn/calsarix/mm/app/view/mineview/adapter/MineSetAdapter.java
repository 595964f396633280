/*
 * Shows the mine settings list in adapter_mine_set, where position 0 is a switch for the isReceive
 * flag in the "config" preferences and the other positions are icon rows that report taps. The
 * preferences are opened once in the constructor and used by every bind and click. setData picks
 * the row style from the position, seeds the switch from the stored flag, and wires both the row
 * tap and the switch toggle.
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
import cn.calsarix.mm.app.model.BaseUiModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class MineSetAdapter extends RecyclerView.Adapter<MineSetAdapter.MineSetAdapterHolder> {
    private Context context;
    private List<BaseUiModel> list;
    private MineSetAdapterAction adapterAction = null;
    /**
     * Opened once, so every bind and click reads and writes the same isReceive key.
     */
    private SharedPreferences sp;

    public MineSetAdapter(Context context, List<BaseUiModel> list,MineSetAdapterAction adapterAction) {
        this.context = context;
        this.list = list;
        this.adapterAction = adapterAction;
        sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public MineSetAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_set,null);
        return new MineSetAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MineSetAdapterHolder mineSetAdapterHolder, int i) {

        mineSetAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class MineSetAdapterHolder extends RecyclerView.ViewHolder{

        private LinearLayout linear;
        private ImageView iv;
        private Switch can_iv;
        private TextView my_faver_tv;
        public MineSetAdapterHolder(@NonNull View itemView) {
            super(itemView);

            linear  = itemView.findViewById(R.id.linear);
            iv = itemView.findViewById(R.id.iv);
            can_iv = itemView.findViewById(R.id.can_iv);
            my_faver_tv = itemView.findViewById(R.id.my_faver_tv);

        }

        public void setData(BaseUiModel baseUiModel, int i) {
            if(i==0){
                iv.setVisibility(View.GONE);
                can_iv.setVisibility(View.VISIBLE);
                // Defaults to true, matching the toggle below, so the switch and the stored flag
                // start equal.
                can_iv.setChecked(sp.getBoolean("isReceive",true));
            }else {
                iv.setVisibility(View.VISIBLE);
                can_iv.setVisibility(View.GONE);
                Glide.with(context).load(baseUiModel.getResouse()).into(iv);
            }

            my_faver_tv.setText(baseUiModel.getName());
            linear.setOnClickListener(v -> {
                // Fires for every position, the switch row included.
                adapterAction.onItemClick(i);
            });

            // Installed on every row, but the switch is visible only at position 0. Each click
            // flips the stored flag rather than reading the switch. With nothing stored, the first
            // click writes false; commit saves it synchronously.
            can_iv.setOnClickListener(v -> {
                sp.edit().putBoolean("isReceive",!sp.getBoolean("isReceive",true)).commit();
            });
        }
    }


    public interface  MineSetAdapterAction{

        public void onItemClick(int position);

    }


}
