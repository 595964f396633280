/*
 * One settings adapter serves several screens. It picks each row's widgets by checking which
 * activity the context is an instance of, and the row label is a plain string. A tap anywhere on
 * the cell reports its position to the caller's callback. Some rows have a switch that stores a
 * boolean in the "config" preferences. Each switch toggle inverts the stored value, using the same
 * default the switch was read with, instead of reading the switch. The blocks run in a fixed
 * order: a shared step checks and disables the switch before the later screen blocks re-enable it.
 */
package cn.calsarix.mm.app.main.mine.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.tsasr.service.NotificationService;
import cn.calsarix.mm.app.main.mine.CompReportActivity;
import cn.calsarix.mm.app.main.mine.GeneralActivity;
import cn.calsarix.mm.app.main.mine.MineSetActivity;
import cn.calsarix.mm.app.main.mine.MineSettingActivity;
import cn.calsarix.mm.app.main.mine.PrivacyActivity;
import cn.calsarix.mm.app.main.mine.XiaoDaoSetActivity;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettringAdapterHolder> {

    private Context context;
    private List<String> list;
    private SettiungClickAciton settiungClickAciton;
    /**
     * The same "config" file other screens use, shared here for the isReceive and dao* flags.
     */
    private SharedPreferences sp;

    public SettingAdapter(Context context, List<String> list, SettiungClickAciton settiungClickAciton) {
        this.context = context;
        this.list = list;
        this.settiungClickAciton = settiungClickAciton;
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }


    @NonNull
    @Override
    public SettringAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_setting, null);
        return new SettringAdapterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SettringAdapterHolder holder, int position) {
        String name = list.get(position);
        holder.setData(name, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SettringAdapterHolder extends RecyclerView.ViewHolder {
        private TextView name_tv, laguageTv;
        private RelativeLayout cell;
        private ImageView rightRowIv;
        private Switch canIv;

        public SettringAdapterHolder(@NonNull View itemView) {
            super(itemView);
            name_tv = itemView.findViewById(R.id.setting_title_tv);
            cell = itemView.findViewById(R.id.cell);
            rightRowIv = itemView.findViewById(R.id.right_row_iv);
            canIv = itemView.findViewById(R.id.can_iv);
            laguageTv = itemView.findViewById(R.id.laguageTv);
        }

        public void setData(String name, int position) {
            // Reports only the position, so the caller must map it back to its own list order.
            cell.setOnClickListener(v -> {
                settiungClickAciton.onClick(position);
            });


            // For these two screens the row shows only a label and an arrow. The switch keeps its
            // layout default, apart from the shared step below.
            if (context instanceof MineSetActivity || context instanceof CompReportActivity) {
                name_tv.setText(name);
                rightRowIv.setVisibility(View.VISIBLE);
            }

            if (context instanceof PrivacyActivity) {
                name_tv.setText(name);
                canIv.setVisibility(View.VISIBLE);
            }

            // On the general screen the first row shows the fixed language label "简体中文" where the
            // arrow would be. Every other row shows the arrow.
            if (context instanceof GeneralActivity) {
                name_tv.setText(name);
                if (position == 0) {
                    laguageTv.setVisibility(View.VISIBLE);
                    laguageTv.setText("简体中文");
                    rightRowIv.setVisibility(View.GONE);
                } else {
                    rightRowIv.setVisibility(View.VISIBLE);
                    laguageTv.setVisibility(View.GONE);
                }
            }
            // Runs for every screen before the last two blocks. On PrivacyActivity, for example,
            // the switch stays checked and cannot be changed.
            if (canIv != null) {
                canIv.setChecked(true);
                canIv.setEnabled(false);
            }
            if (context instanceof MineSettingActivity) {
                name_tv.setText(name);
                // Only the second row gets a switch, bound to isReceive, which defaults to true.
                // If the key is missing, the first tap writes false.
                if (position == 1) {
                    canIv.setVisibility(View.VISIBLE);
                    rightRowIv.setVisibility(View.GONE);
                    canIv.setChecked(sp.getBoolean("isReceive", true));
                    canIv.setEnabled(true);
                    canIv.setOnClickListener(view -> {
                        sp.edit().putBoolean("isReceive",!sp.getBoolean("isReceive",true)).commit();
                    });
                } else {
                    canIv.setVisibility(View.GONE);
                    rightRowIv.setVisibility(View.VISIBLE);
                }
            }

            // Every row of this screen shows a switch. Positions 0 to 2 each get their own
            // preference key and default. Any higher position keeps the checked, disabled state
            // set above without becoming disabled again, because the block enables it first.
            if (context instanceof XiaoDaoSetActivity) {
                name_tv.setText(name);
                canIv.setVisibility(View.VISIBLE);
                rightRowIv.setVisibility(View.GONE);
                canIv.setEnabled(true);
                if (position == 0) {
                    canIv.setChecked(sp.getBoolean("daoCheck",false));
                    canIv.setOnClickListener(view -> {
                        sp.edit().putBoolean("daoCheck",!sp.getBoolean("daoCheck",false)).commit();
                    });
                }
                if (position == 1) {
                    canIv.setChecked(sp.getBoolean("daoAll",false));
                    canIv.setOnClickListener(view -> {
                        sp.edit().putBoolean("daoAll",!sp.getBoolean("daoAll",false)).commit();
                        // By the time the click listener runs, the switch has already toggled
                        // itself, so isChecked gives the new state. That state picks whether the
                        // notification is shown or cleared.
                        if (canIv.isChecked()) {
                            NotificationService.service.showNotification();
                        } else {
                            NotificationService.service.onClearNotify();
                        }
                    });
                }
                if (position == 2) {
                    canIv.setChecked(sp.getBoolean("daoLoad",true));
                    canIv.setOnClickListener(view -> {
                        sp.edit().putBoolean("daoLoad",!sp.getBoolean("daoLoad",true)).commit();
                        // Reads the preference just committed. The default true matches the one
                        // the switch was read with, so a missing key behaves the same on both
                        // reads.
                        if (sp.getBoolean("daoLoad",true)) {
                            DaoAudioController.getInstance().resetXiaoDao();
                        } else {
                            DaoAudioController.getInstance().stopXiaoDao(null);
                        }
                    });
                }
            }
        }
    }

    public interface SettiungClickAciton {
        void onClick(int position);
    }
}
