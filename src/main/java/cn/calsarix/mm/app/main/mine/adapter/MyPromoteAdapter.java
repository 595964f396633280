/*
 * Fills rows with records of people the user promoted. Each row shows a validity tag and phone
 * number on one line and the time on another. Promote holds the record's values in public fields,
 * which the holder reads directly.
 */
package cn.calsarix.mm.app.main.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;

import java.util.List;

public class MyPromoteAdapter extends RecyclerView.Adapter<MyPromoteAdapter.PromoteHolder> {
    private Context context;
    private List<Promote> list;

    public MyPromoteAdapter(Context context, List<Promote> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public PromoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_promote,null);
        return new PromoteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoteHolder holder, int position) {
        Promote model = list.get(position);
        holder.setData(model, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PromoteHolder extends RecyclerView.ViewHolder {
        private TextView phoneTv,timeTv;

        public PromoteHolder(@NonNull View itemView) {
            super(itemView);
            phoneTv=itemView.findViewById(R.id.phoneTv);
            timeTv=itemView.findViewById(R.id.timeTv);
        }

        public void setData(Promote model, int position) {
            // denglu 1 gives the valid tag "[有效]". Every other value, including 0, gives the
            // invalid tag "[无效]".
            phoneTv.setText((model.denglu==1?"[有效]":"[无效]")+" "+model.phone);
            timeTv.setText(model.time);
        }
    }

    /**
     * A plain holder with no validation, so null phone or time pass straight to the text views.
     */
    public static class Promote{
        public String id;
        public int denglu;//1-有效
        public String phone;
        public String time;
    }
}
