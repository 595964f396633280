/*
 * Shows a list of BaseUiModel rows in the shared adapter_mine_set layout, each with a Glide-loaded
 * icon and a name, and reports taps to the caller. onCreateViewHolder inflates a row and looks up
 * its views once. onBindViewHolder passes each item and its index to the holder's setData, which
 * fills the row and wires the tap to the MineSetAdapterAction given to the constructor. The
 * caller's list is kept by reference.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.content.Context;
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

public class CloudAdapter extends RecyclerView.Adapter<CloudAdapter.CloudAdapterHolder>{
    private Context context;
    private List<BaseUiModel> list;
    /**
     * Called on every row tap without a null check, so it must be non-null before any row is
     * tapped.
     */
    private CloudAdapter.MineSetAdapterAction adapterAction = null;

    public CloudAdapter(Context context, List<BaseUiModel> list,CloudAdapter.MineSetAdapterAction adapterAction) {
        this.context = context;
        this.list = list;
        this.adapterAction = adapterAction;
    }

    @NonNull
    @Override
    public CloudAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_set,null);
        return new CloudAdapter.CloudAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull CloudAdapter.CloudAdapterHolder cloudAdapterHolder, int i) {

        cloudAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class CloudAdapterHolder extends RecyclerView.ViewHolder{

        private LinearLayout linear;
        private ImageView iv;
        private Switch can_iv;
        private TextView my_faver_tv;
        public CloudAdapterHolder(@NonNull View itemView) {
            super(itemView);

            linear  = itemView.findViewById(R.id.linear);
            iv = itemView.findViewById(R.id.iv);
            can_iv = itemView.findViewById(R.id.can_iv);
            my_faver_tv = itemView.findViewById(R.id.my_faver_tv);

        }

        public void setData(BaseUiModel baseUiModel, int i) {

            // The layout also holds a switch, which this adapter never uses. Every bind shows the
            // icon and hides the switch, because holders are reused.
            iv.setVisibility(View.VISIBLE);
            can_iv.setVisibility(View.GONE);
            Glide.with(context).load(baseUiModel.getResouse()).into(iv);
            my_faver_tv.setText(baseUiModel.getName());
            linear.setOnClickListener(v -> {
                // Reports the index captured when the row was bound, which only changes when the
                // row is bound again.
                adapterAction.onItemClick(i);
            });


        }
    }


    public interface  MineSetAdapterAction{

        public void onItemClick(int position);

    }
}
