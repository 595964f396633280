/*
 * Binds a list of Skill.SkillData to rows of item_xiao_dao_help, one row per element, showing
 * DomainName and the Example wrapped in curly quotes.
 */
package cn.calsarix.mm.app.audioheler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.models.Skill;

import java.util.List;

/**
 * The skills of a catalogue category: each skill's name and a sentence to say.
 */
public class XiaoDaoHelpAdapter extends RecyclerView.Adapter<XiaoDaoHelpAdapter.HelpHolder> {
    private final Context context;
    /**
     * The adapter keeps the caller's list itself, not a copy, so later changes to it need a notify
     * call on the adapter before the rows follow.
     */
    private final List<Skill.SkillData> list;

    public XiaoDaoHelpAdapter(Context context, List<Skill.SkillData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public HelpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HelpHolder(LayoutInflater.from(context).inflate(R.layout.item_xiao_dao_help, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HelpHolder holder, int position) {
        Skill.SkillData skill = list.get(position);
        holder.skillNameTv.setText(skill.DomainName);
        // An Example of "play music" shows as “play music”, and a null Example shows as “null”.
        holder.skillExampleTv.setText("“" + skill.Example + "”");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up both text views once per inflated row, so binding a row only sets text.
     */
    static class HelpHolder extends RecyclerView.ViewHolder {
        final TextView skillNameTv;
        final TextView skillExampleTv;

        HelpHolder(@NonNull View itemView) {
            super(itemView);
            skillNameTv = itemView.findViewById(R.id.skillNameTv);
            skillExampleTv = itemView.findViewById(R.id.skillExampleTv);
        }
    }
}
