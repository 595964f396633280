/*
 * Defines a RecyclerView adapter that inflates adapter_grop_chat rows through LayoutInflater,
 * using the context field. It wraps each row in MGropChatAdapterHolder, whose setData takes an
 * Object.
 */
package cn.calsarix.mm.app.mchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;

public class MGropChatAdapter extends RecyclerView.Adapter<MGropChatAdapter.MGropChatAdapterHolder> {


    private Context context;

    @NonNull
    @Override
    public MGropChatAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_grop_chat,null);
        return  new MGropChatAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MGropChatAdapterHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

     class MGropChatAdapterHolder extends RecyclerView.ViewHolder{

        public MGropChatAdapterHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setData(Object mType){

        }

    }

}
