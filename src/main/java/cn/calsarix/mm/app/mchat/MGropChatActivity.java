package cn.calsarix.mm.app.mchat;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.kit.WfcBaseActivity;

public class MGropChatActivity extends WfcBaseActivity {

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int menu() {
        return 0;
    }
    @Override
    protected int contentLayout() {
        return R.layout.activity_grop_chat;
    }

    @Override
    protected void afterViews() {

    }

}
