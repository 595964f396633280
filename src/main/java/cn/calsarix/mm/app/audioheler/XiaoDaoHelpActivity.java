/*
 * Shows a help screen of skills: a row of category tabs built from texts, and a two-column grid
 * filled by a web request for the selected category. Picking a tab restyles the row and calls
 * dataGetter with the tab's index. The response replaces the contents of datas in place and
 * notifies the adapter. The voice assistant is stopped through DaoAudioController on resume and
 * reset on finish.
 */
package cn.calsarix.mm.app.audioheler;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.adapter.XiaoDaoHelpAdapter;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.models.Skill;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

public class XiaoDaoHelpActivity extends WfcBaseActivity {


    @Bind(R.id.selectorLinear)
    LinearLayout selectorLinear;
    /**
     * Shared with the adapter by reference, so it must be updated in place rather than reassigned.
     */
    private List<Skill.SkillData> datas = new ArrayList<>();
    private XiaoDaoHelpAdapter adapter;
    @Bind(R.id.helpRecycleView)
    RecyclerView helpRecycleView;
    private List<TextView> textViews=new ArrayList<>();
    /**
     * Each entry's array index is the category ID that dataGetter sends. Reordering the entries
     * changes which list each tab loads, and index 0 loads first.
     */
    private String[] texts = new String[]{"推荐", "效率工具", "生活服务", "影音阅读", "教育百科", "健康健身", "游戏娱乐", "母婴儿童", "商业金融", "智能家居", "开放问答"};

    @Override
    protected void afterViews() {
        super.afterViews();
        setHeader();
        setToolbarHidden(View.GONE);
        adapter = new XiaoDaoHelpAdapter(this, datas);
        helpRecycleView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        helpRecycleView.setLayoutManager(manager);
        initTextViews();
    }

    @OnClick(R.id.closeIv)
    void closeAction() {
        finish();
    }

    private void initTextViews() {
        for (int i = 0; i < texts.length; i++) {
            TextView textView=new TextView(this);
            // Each label is as wide as its text and as tall as the row.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setText(texts[i]);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER);
            // Each listener keeps its own index, so a tap on the fourth tab calls
            // setTextViewsSelect(3).
            textView.setOnClickListener(new OnTvClick(i));
            selectorLinear.addView(textView);
            textViews.add(textView);
        }
        setTextViewsSelect(0);
    }

    private void setTextViewsSelect(int selection) {
        for (int i=0;i<textViews.size();i++){
            TextView textView = textViews.get(i);
            // The 25dp right padding spaces the tabs apart and is reapplied on every selection.
            textView.setPadding(0,0, MesureScreen.dip2px(this,25),0);
            if (i==selection){
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            }else {
                textView.setTextColor(Color.parseColor("#B4B6CC"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            }
        }
        dataGetter(selection);
    }

    class OnTvClick implements View.OnClickListener{

        private int position;
        public OnTvClick(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            setTextViewsSelect(position);
        }
    }

    private void dataGetter(int position) {
        OKHttpHelper.get("http://skills.example/DomainJoinIntention/List?ID=" + position, null, new SimpleCallback<Skill>() {
            @Override
            public void onUiSuccess(Skill skill) {
                try {
                    datas.clear();
                    // A response without resultdata or data throws inside the try, and the
                    // exception is only printed.
                    datas.addAll(skill.resultdata.data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUiFailure(int i, String s) {
                // A failed request only shows a short toast, and the grid keeps the previous
                // category's items.
                Toast.makeText(XiaoDaoHelpActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the voice assistant each time this screen comes to the front; finish resets it
        // when the screen closes.
        DaoAudioController.getInstance().stopXiaoDao(null);
    }

    @Override
    public void finish() {
        super.finish();
        DaoAudioController.getInstance().resetXiaoDao();
    }


    @Override
    protected int contentLayout() {
        return R.layout.activity_xiao_dao_help;
    }
}
