/*
 * Lists favorites as cards showing a snapshot image, date, title and detail, and reports the
 * tapped index to a MineFaverAdapterAction. onBindViewHolder passes each Faver and its index to
 * the holder's setData. setData sets every field again on each bind, because holders are reused
 * across rows. The adapter keeps the caller's list by reference and has no method of its own to
 * change it.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Faver;

import com.bumptech.glide.Glide;

import java.util.List;

public class MineFaverAdapter extends RecyclerView.Adapter<MineFaverAdapter.MineFaverAdapterHolder>{

    private Context context;
    private List<Faver> list;
    /**
     * Called on every card tap without a check, so it must be non-null before any card is tapped.
     */
    private MineFaverAdapterAction adapterAction = null;

    public MineFaverAdapter(Context context, List<Faver> list, MineFaverAdapterAction adapterAction) {
        this.context = context;
        this.list = list;
        this.adapterAction = adapterAction;
    }

    @NonNull
    @Override
    public MineFaverAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_faver,null);
        return new MineFaverAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull MineFaverAdapterHolder mineFaverAdapterHolder, int i) {

        mineFaverAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class MineFaverAdapterHolder extends RecyclerView.ViewHolder{

        private RelativeLayout relaCell;
        private ImageView sel_iv;
        private ImageView img_iv;
        private TextView date_tv;
        private TextView title_tv;
        private TextView detail_tv;

        public MineFaverAdapterHolder(@NonNull View itemView) {
            super(itemView);

            // The card root uses the id real, and a tap anywhere on it goes to the action.
            relaCell = itemView.findViewById(R.id.real);
            sel_iv = itemView.findViewById(R.id.sel_iv);
            img_iv = itemView.findViewById(R.id.img_iv);
            date_tv = itemView.findViewById(R.id.date_tv);
            title_tv = itemView.findViewById(R.id.title_tv);
            detail_tv = itemView.findViewById(R.id.detail_tv);

        }

        public void setData(Faver faver, int i) {

            // Glide replaces any earlier request on this view, so a recycled card settles on the
            // new item's image rather than the old one.
            Glide.with(context).load(faver.getShotImg()).into(img_iv);
            date_tv.setText(faver.getDate());
            title_tv.setText(faver.getTitle());
            detail_tv.setText(faver.getDetail());
            relaCell.setOnClickListener(v->{
                // Passes the index captured at bind time; it is refreshed only when the card is
                // bound again.
                adapterAction.onItemClick(i);
            });
        }
    }

    public interface  MineFaverAdapterAction{
        public void onItemClick(int position);
    }
}
