/*
 * Lists the user's friend groups for editing, with an editable name and a delete button on each
 * row except the first, which can be neither renamed nor deleted. Typing writes the new name
 * straight into the matching Friend of list, and the adapter sends no request for it. Deleting
 * asks for confirmation first. It then posts the group id to the server and removes the group from
 * list only when the server answers with code 0.
 */
package cn.calsarix.mm.kit.user.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.model.Friend;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendGrSetAdapter extends RecyclerView.Adapter<FriendGrSetAdapter.FriendSetHolder> {
    private Context context;
    private List<Friend> list;
    /**
     * Static, so every adapter instance shares the values read by the most recent constructor.
     */
    private static String id;
    private static String token;

    public FriendGrSetAdapter(Context context, List<Friend> list) {
        this.context = context;
        this.list = list;
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        token = sp.getString("token", null);
    }

    @NonNull
    @Override
    public FriendSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_group_set, null);
        return new FriendSetHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendSetHolder holder, int position) {
        holder.setData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 删除小组
     */
    private void deleteGroup(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", id);
        // The group object is captured now and later removed by equality, not by index, so rows
        // shifting while the request runs don't change which group is removed.
        Friend group = list.get(position);
        params.put("primaryid", group.id);
        OKHttpHelper.post("https://app.example:8888/userGroupDle", params, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult statusResult) {
                // Only code 0 removes the group; any other code is appended to the toast text.
                if (statusResult.getCode() == 0) {
                    list.remove(group);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "删除失败,请检查网络" + statusResult.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(context, "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class FriendSetHolder extends RecyclerView.ViewHolder {
        private ImageView ivDelete;
        private EditText editGroupName;
        private TextWatcher nameWatcher;

        public FriendSetHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            editGroupName = itemView.findViewById(R.id.editGroupName);
        }

        public void setData(Friend data, int position) {
            // Row 0 is the fixed first group: its name field is disabled and its delete icon
            // hidden, and INVISIBLE keeps the icon's space so the rows stay aligned.
            if (position == 0) {
                editGroupName.setEnabled(false);
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                editGroupName.setEnabled(true);
                ivDelete.setVisibility(View.VISIBLE);
            }
            // Holders are reused, so the watcher from the previous bind is removed before setText;
            // otherwise setting this row's name would fire it and write into the earlier row's
            // Friend.
            editGroupName.removeTextChangedListener(nameWatcher);
            editGroupName.setText(data.name);
            editGroupName.addTextChangedListener(nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change writes the full current text into the Friend at the bound
                    // position.
                    list.get(position).name = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // deleteGroup runs only from the dialog's positive button; no action is set for the
            // negative one.
            ivDelete.setOnClickListener(v -> {
                MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                        .content("确认删除?")
                        .negativeText("取消")
                        .positiveText("确认")
                        .onPositive((dialog, which) -> deleteGroup(position))
                        .build();
                materialDialog.show();
            });

        }
    }
}
