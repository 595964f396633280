/*
 * Shows the user's own dynamics as tiles with a cover image and play count, opens the player on
 * tap, and deletes a dynamic after confirmation. The constructor copies id and token from the
 * "config" preferences into static fields, so every instance uses the values from the most
 * recently built adapter. A tap starts DynamicPlayActivity for a result with the whole list. A
 * confirmed delete posts to the server and, on success, removes the item both here and in the
 * dynamic fragment reached through MainController.
 */
package cn.calsarix.mm.app.view.mineview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.main.dynamic.DynamicPlayActivity;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicItemAdapter extends RecyclerView.Adapter<DynamicItemAdapter.DynamicItemAdapterHolder>{
    private Context context;
    private List<Dynamic> list;
    /**
     * Static, so shared by all instances and overwritten by each constructor call. When the
     * preference is missing it holds null, and that null goes into the delete request.
     */
    private static String id = "";
    private static String token = "";

    public DynamicItemAdapter(Context context, List<Dynamic> list) {
        this.context = context;
        this.list = list;

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        id = sp.getString("id",null);
        token = sp.getString("token",null);

    }

    @NonNull
    @Override
    public DynamicItemAdapterHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_item,null);
        return new DynamicItemAdapter.DynamicItemAdapterHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull DynamicItemAdapterHolder dynamicItemAdapterHolder, int i) {

        dynamicItemAdapterHolder.setData(list.get(i),i);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class DynamicItemAdapterHolder extends RecyclerView.ViewHolder{


        private RelativeLayout itemRela;
        private ImageView img_iv;
        private TextView play_count_tv;
        private ImageView deleteIv;
        public DynamicItemAdapterHolder(@NonNull View itemView) {
            super(itemView);

            itemRela = itemView.findViewById(R.id.item);
            img_iv = itemView.findViewById(R.id.img_iv);
            play_count_tv = itemView.findViewById(R.id.play_count_tv);
            deleteIv = itemView.findViewById(R.id.deleteIv);
        }

        public void setData(Dynamic dynamic, int i) {

            Glide.with(context).load(dynamic.getImgpath()).into(img_iv);
            // Concatenating with an empty string produces a String, so setText treats the count as
            // text whatever its numeric type.
            play_count_tv.setText(dynamic.getPlay_number()+"");
            itemRela.setOnClickListener(v -> {
                Intent intent = new Intent(context, DynamicPlayActivity.class);

                // The list is cast to Serializable, so its implementation must be serializable or
                // the cast throws. The player gets every item plus the tapped index.
                intent.putExtra("dynamics", (Serializable) list);
                intent.putExtra("playPosition", i);
                intent.putExtra("isself", true);
                // context must be a MainActivity, because it is cast to read the dynamic
                // fragment's current page. The result returns to that activity under request code
                // 102.
                intent.putExtra("page", ((MainActivity) context).getDynamicFragment().page);
                ((Activity) context).startActivityForResult(intent, 102);
            });
            deleteIv.setOnClickListener(v -> {
                // Nothing is sent unless the positive button is pressed; the negative button only
                // dismisses the dialog.
                new MaterialDialog.Builder(context)
                        .content("确认删除?")
                        .negativeText("取消")
                        .positiveText("确认")
                        .onPositive((dialog, which) -> delDynamic(dynamic)).build().show();
            });
        }
    }

    private void delDynamic(Dynamic dynamic){

        // The request carries the user's token and id plus the id of the dynamic to remove.
        Map<String,String> map = new HashMap<>();
        map.put("token",token);
        map.put("userid",id);
        map.put("id",dynamic.getId());
        OKHttpHelper.post("https://api.example:8888/dynamics/dynamicsdel", map, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult response) {

                // Code 0 means the server deleted it. The item is removed from this list by
                // equals, and notifyDataSetChanged rebinds every row, so each row's captured index
                // is refreshed.
                if(response.getCode()==0){
                    list.remove(dynamic);
                    notifyDataSetChanged();

                    // The same Dynamic is removed from the dynamic fragment so both screens agree.
                    MainController.getMainController().getMainActivity().
                            getDynamicFragment().deleteSelf(dynamic);
                }else {
                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                // A transport failure and a non-zero code both end in a toast and leave the list
                // unchanged.
                Toast.makeText(context,"删除失败:",Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Position callback type; this adapter's constructor takes no instance of it.
     */
    public interface  DynamicItemAdapterAction {

        public void onItemClick(int position);

    }
}
