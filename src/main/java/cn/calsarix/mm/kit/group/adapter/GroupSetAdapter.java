/*
 * Backs a settings list of the user's groups where each row has an editable name and a delete
 * button. The first row is locked: it cannot be edited or deleted. Name edits go straight into the
 * matching `Group` object in the shared list through a per-holder `TextWatcher` and are not sent
 * anywhere here. Delete asks for confirmation, sends the group id to the server, and removes the
 * group locally only when the reply code is 0.
 */
package cn.calsarix.mm.kit.group.adapter;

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
import cn.calsarix.mm.app.model.Group;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.StatusResult;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSetAdapter extends RecyclerView.Adapter<GroupSetAdapter.GroupSetHolder> {
    private Context context;
    /**
     * Static, so all instances share the id and token most recently read from the "config"
     * preferences; missing keys are sent as null.
     */
    private static String id;
    private static String token;
    private List<Group> list;

    public GroupSetAdapter(Context context, List<Group> list) {
        this.context = context;
        this.list = list;

        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", null);
        token = sharedPreferences.getString("token", null);
    }

    @NonNull
    @Override
    public GroupSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_group_set, null);
        return new GroupSetHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupSetHolder holder, int position) {
        holder.setData(list.get(position), position);
    }

    /**
     * Recycled across positions, so every bind must reset the enabled state, visibility and text
     * watcher.
     */
    class GroupSetHolder extends RecyclerView.ViewHolder {

        private EditText editGroupName;
        private ImageView ivDelete;
        // Watcher of the currently bound position, dropped when the holder is rebound
        private TextWatcher nameWatcher;

        public GroupSetHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            ivDelete = itemView.findViewById(R.id.ivDelete);
            editGroupName = itemView.findViewById(R.id.editGroupName);
        }

        public void setData(Group group, int position) {
            // Holders are reused, so rows other than the first must be re-enabled explicitly.
            // `INVISIBLE` hides the delete button but keeps its space in the layout.
            if (position == 0) {
                editGroupName.setEnabled(false);
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                editGroupName.setEnabled(true);
                ivDelete.setVisibility(View.VISIBLE);
            }

            // The previous watcher must be removed before `setText`. Otherwise setting this row's
            // name would fire the old watcher and write it into the group at the holder's previous
            // position.
            if (nameWatcher != null) {
                editGroupName.removeTextChangedListener(nameWatcher);
            }

            editGroupName.setText(list.get(position).name);

            // The watcher captures this bind's position and copies every change into that group's
            // `name` as the user types.
            nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    list.get(position).name = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editGroupName.addTextChangedListener(nameWatcher);

            // Deletion happens only after the dialog's positive button is pressed.
            ivDelete.setOnClickListener(v -> {
                new MaterialDialog.Builder(context)
                        .content("确认删除?")
                        .negativeText("取消")
                        .positiveText("确认")
                        .onPositive((dialog, which) -> {
                            deleteGroup(position);
                        })
                        .build()
                        .show();
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void deleteGroup(int position) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("userid", id);
        // The group object is captured before the request, so on success `remove(group)` deletes
        // that object even if positions have shifted in the meantime.
        Group group = list.get(position);
        map.put("id", group.id);
        OKHttpHelper.post("https://app.example:8888/groupdel", map, new SimpleCallback<StatusResult>() {
            @Override
            public void onUiSuccess(StatusResult bean) {
                // Only code 0 removes the group; any other code keeps the list unchanged and shows
                // the code in the toast.
                if (bean.getCode() == 0) {
                    list.remove(group);
                    // A full refresh is used because every row's captured position and the locked
                    // first row depend on list order.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "删除失败,请检查网络" + bean.getCode(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(context, "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
