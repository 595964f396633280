/*
 * Shows the signed-in user's video posts as grid cells and handles playing and deleting them.
 * Items with a blank id are placeholders: they keep their cell but are hidden and ignore taps. A
 * tap copies the list without placeholders and opens DynamicPlay2Activity at the matching index.
 * Delete asks for confirmation, posts a request, and on success hands the item to the hosting
 * activity's delete method. The context must be a MyDynamicActivity, because both taps and binding
 * cast it and read its type, page and userInfo fields.
 */
package cn.calsarix.mm.app.main.mine.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.dynamic.DynamicPlay2Activity;
import cn.calsarix.mm.app.main.mine.MyDynamicActivity;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.app.utils.DateUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.qiniu.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDynamicAdapter extends RecyclerView.Adapter<MyDynamicAdapter.DynamicItemAdapterHolder> {
    private Context context;
    private List<Dynamic> list;
    /**
     * Loaded from the "config" preferences by the constructor. Because the fields are static, all
     * instances share the values last loaded, and delDynamic sends them. Either can be null if its
     * key is missing.
     */
    private static String id, token;

    public MyDynamicAdapter(Context context, List<Dynamic> list) {
        this.context = context;
        this.list = list;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);
    }

    @NonNull
    @Override
    public DynamicItemAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_my_dynamic, null);
        return new DynamicItemAdapterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicItemAdapterHolder holder, int position) {
        Dynamic model = list.get(position);
        holder.setData(model, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DynamicItemAdapterHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemRela;
        private TextView play_count_tv, indexTv, stateTv;
        private ImageView img_iv, deleteIv;

        public DynamicItemAdapterHolder(@NonNull View itemView) {
            super(itemView);
            itemRela = itemView.findViewById(R.id.item);
            img_iv = itemView.findViewById(R.id.img_iv);
            play_count_tv = itemView.findViewById(R.id.play_count_tv);
            deleteIv = itemView.findViewById(R.id.deleteIv);
            indexTv = itemView.findViewById(R.id.indexTv);
            stateTv = itemView.findViewById(R.id.stateTv);
        }

        /**
         * Needed because Collection.removeIf in the click handler requires API level 24.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public void setData(Dynamic model, int position) {
            // The cast only works if the item view's parent in adapter_my_dynamic is a
            // LinearLayout. Even positions get 10dp on the left and 5dp on the right, odd
            // positions the reverse, so paired cells leave a wider gap at the outer edges.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemRela.getLayoutParams();
            if (position % 2 == 0) {
                params.setMargins(MesureScreen.dip2px(context, 10), MesureScreen.dip2px(context, 8), MesureScreen.dip2px(context, 5), MesureScreen.dip2px(context, 5));
            } else {
                params.setMargins(MesureScreen.dip2px(context, 5), MesureScreen.dip2px(context, 8), MesureScreen.dip2px(context, 10), MesureScreen.dip2px(context, 5));
            }
            itemRela.setLayoutParams(params);
            // INVISIBLE rather than GONE, so a placeholder still takes up its cell and its
            // neighbours stay in place.
            if (StringUtils.isBlank(model.getId()))
                itemRela.setVisibility(View.INVISIBLE);
            else
                itemRela.setVisibility(View.VISIBLE);
            Glide.with(context).load(model.getImgpath()).into(img_iv);
            play_count_tv.setText(model.getPlay_number() + "");
            // When the time is not shown, INVISIBLE keeps the label's space and GONE collapses it.
            // The text is set either way, so it is ready if the label becomes visible.
            if (model.isShowTime()) {
                indexTv.setVisibility(View.VISIBLE);
            } else {
                if (model.isInvisiOrGone()) {
                    indexTv.setVisibility(View.INVISIBLE);
                } else {
                    indexTv.setVisibility(View.GONE);
                }

            }
            // The value is multiplied by 1000 in long arithmetic before DateUtil formats it.
            indexTv.setText(DateUtil.getTimeShow(model.getTimestamp() * 1000L));
            // Maps the review status in del to a label: 0 not reviewed, 2 approved, 1 rejected.
            // Any other value leaves the text unchanged.
            if (model.getDel() == 0)
                stateTv.setText("未审核");
            else if (model.getDel() == 2)
                stateTv.setText("审核通过");
            else if (model.getDel() == 1)
                stateTv.setText("审核不通过");
            //点击播放视频
            itemRela.setOnClickListener(view -> {
                if (StringUtils.isBlank(model.getId())) return;
                // Posts whose review was rejected (del 1) cannot be played, so the tap only shows
                // a toast.
                if (model.getDel() == 1) {
                    Toast.makeText(context, "该视频未审核通过，无法播放", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, DynamicPlay2Activity.class);
                // Filters a copy, so the adapter's own list, with its placeholders, is unchanged.
                List list1 = new ArrayList();
                list1.addAll(list);
                list1.removeIf(item -> StringUtils.isBlank(((Dynamic) item).getId()));
                intent.putExtra("dynamics", (Serializable) list1);
                int blanks = 0;
                // Counts placeholders up to and including this position to find the index in the
                // filtered list. For [A, blank, B, C] and position 3, blanks is 1 and playPosition
                // is 2, which is C in [A, B, C].
                for (int i = 0; i <= position; i++) {
                    if (StringUtils.isBlank(list.get(i).getId()))
                        blanks++;
                }
                intent.putExtra("playPosition", position - blanks);
                intent.putExtra("isself", true);
                // Uses the same type check that decides below whether delete and status are shown.
                // The start type and the request code 102 are passed on as they are.
                if (((MyDynamicActivity) context).type == 1)
                    intent.putExtra("startType", 100);
                else {
                    intent.putExtra("startType", 101);
                    intent.putExtra("id", ((MyDynamicActivity) context).userInfo.uid);
                }
                // Passes the activity's current page along with the list.
                intent.putExtra("page", ((MyDynamicActivity) context).page);
                ((Activity) context).startActivityForResult(intent, 102);
            });

            //点击删除视频
            deleteIv.setOnClickListener(view -> {
                // Placeholders cannot be deleted. The request is only sent after the user picks
                // the positive button.
                if (StringUtils.isBlank(model.getId())) return;
                new MaterialDialog.Builder(context)
                        .content("确认删除?")
                        .negativeText("取消")
                        .positiveText("确认")
                        .onPositive((dialog, which) -> {
                            delDynamic(model);
                        })
                        .build().show();
            });

            // Delete and status are shown only when the hosting activity's type is 1. Both are set
            // on every bind, so a recycled cell does not keep the previous state.
            if (((MyDynamicActivity) context).type == 1) {
                deleteIv.setVisibility(View.VISIBLE);
                stateTv.setVisibility(View.VISIBLE);
            } else {
                deleteIv.setVisibility(View.GONE);
                stateTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends token, userid and the post id. A transport failure and a non-zero result code each
     * show only a toast. Only code 0 removes the item, through the activity's delete method, so
     * the adapter never changes its own list here.
     */
    private void delDynamic(Dynamic model) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        params.put("id", model.getId());
        OKHttpHelper.post("https://api.example:8888/dynamics/dynamicsdel", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(context, "删除失败:", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUiSuccess(StatusResult statusResult) {
                if (statusResult.getCode() == 0)
                    ((MyDynamicActivity) context).delete(model);
                else
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A click callback that takes the adapter position of the tapped item.
     */
    public interface DynamicItemAdapterAction {
        void onItemClick(int position);
    }
}
