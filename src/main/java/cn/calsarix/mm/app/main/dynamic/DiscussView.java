/*
 * A comment panel for one video. setData binds the video and marks its comments stale. showView
 * makes the panel visible and loads the comments from the server on the first showing, and
 * addDissCuss inserts comments the user has sent. The flat list holds each top-level comment
 * followed by its first reply; the adapter handles the rest. Taps on a comment and closing the
 * panel go to the host's DiscussViewAciton, which must be set before either happens.
 */
package cn.calsarix.mm.app.main.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.dynamic.adapter.DiscussAdapter;
import cn.calsarix.mm.app.model.Discuss;
import cn.calsarix.mm.app.model.Dynamic;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comment panel of a video: loads its comments when shown, lists each top-level comment with its first reply
 * (the adapter expands the rest), and hands a tapped comment to the host to answer.
 */
public class DiscussView extends LinearLayout {
    private final List<Discuss> list = new ArrayList<>();
    private DiscussAdapter adapter;
    private RecyclerView recyclerView;
    private TextView countTv;
    private Dynamic dynamic;
    private DiscussViewAciton action;
    /**
     * False until a load for the current video succeeds; setData resets it, so the next showing
     * reloads.
     */
    private boolean loaded;

    public interface DiscussViewAciton {
        /** A comment was tapped: the next comment answers it. */
        void onDisscussClick(Discuss discuss);

        void onDismiss();
    }

    public DiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_discuss, this, true);
        countTv = findViewById(R.id.discussCountTv);
        recyclerView = findViewById(R.id.discussRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The lambda reads action only when a comment is tapped, so the host may set it after
        // construction.
        adapter = new DiscussAdapter(context, list, discuss -> action.onDisscussClick(discuss));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.discussCloseIv).setOnClickListener(v -> dissMissView());
    }

    public void setDiscussViewAciton(DiscussViewAciton action) {
        this.action = action;
    }

    /** The video whose comments this shows; they are loaded when the panel is next shown. */
    public void setData(Dynamic dynamic) {
        this.dynamic = dynamic;
        loaded = false;
        showCount();
    }

    /** Shows the panel at the given list position, loading the comments the first time. */
    public void showView(int position) {
        setVisibility(VISIBLE);
        if (!loaded) {
            load();
        } else {
            // Scrolls only when the list is already loaded; on a showing that triggers a load, the
            // position is not applied.
            recyclerView.scrollToPosition(position);
        }
    }

    public void dissMissView() {
        // Guarded so that onDismiss fires once per showing, not again on a repeated close.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            action.onDismiss();
        }
    }

    /** Adds a comment just sent: a top-level one first, a reply after the replies shown of its comment. */
    public void addDissCuss(Discuss discuss) {
        // The count is raised locally, so the header updates without a reload.
        dynamic.setComment_number(dynamic.getComment_number() + 1);
        showCount();
        // A num_id of "0" marks a top-level comment, which goes at the top; any other value is the
        // id of the parent comment.
        if ("0".equals(discuss.getNum_id())) {
            list.add(0, discuss);
        } else {
            for (int i = 0; i < list.size(); i++) {
                Discuss parent = list.get(i);
                if (parent.getId().equals(discuss.getNum_id())) {
                    parent.getList2().add(discuss);
                    // shown counts the parent's replies already in the flat list, not counting the
                    // new one: all of them if the parent is open, otherwise at most one. For a
                    // closed parent with one old reply, list2 now has size 2 and shown is 1, so
                    // the new reply stays hidden. With no old reply, shown is 0 and the reply goes
                    // at i + 1. For an open parent with three old replies, the reply goes at i +
                    // 4.
                    int shown = parent.isOpen ? parent.getList2().size() - 1 : Math.min(1, parent.getList2().size() - 1);
                    if (parent.isOpen || shown == 0) {
                        list.add(i + 1 + shown, discuss);
                    }
                    // Only the first matching parent takes the reply. If no loaded parent matches,
                    // the reply is counted but not listed.
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showCount() {
        countTv.setText(dynamic.getComment_number() + "条评论");
    }

    private void load() {
        SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("token", sp.getString("token", null));
        params.put("userid", sp.getString("id", null));
        params.put("user_dynamics_id", dynamic.getId());
        // Kept so that a response for a video that setData has since replaced is ignored.
        Dynamic of = dynamic;
        OKHttpHelper.post("https://api.example:8888/dynamics/dynamicscommentque", params, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult result) {
                if (of != dynamic) {
                    return;
                }
                if (result.getCode() != 0 || result.getResult() == null) {
                    Toast.makeText(getContext(), "评论加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Discuss> roots = new Gson().fromJson(result.getResult(), new TypeToken<List<Discuss>>() {
                }.getType());
                // Cleared only on success, so a failed load keeps the old list and leaves loaded
                // false, and the next showing tries again.
                list.clear();
                for (Discuss root : roots) {
                    list.add(root);
                    if (!root.getList2().isEmpty()) {
                        // Only each comment's first reply enters the flat list, matching the shown
                        // count in addDissCuss.
                        list.add(root.getList2().get(0));
                    }
                }
                loaded = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUiFailure(int code, String msg) {
                Toast.makeText(getContext(), "评论加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
