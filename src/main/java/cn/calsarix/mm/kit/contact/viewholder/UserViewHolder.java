/*
 * Renders one contact row in a user list, together with its shared-friends strip. onBind records
 * the model and sets the category header, name and portrait. It then fills up to three
 * shared-friend avatars plus a "+N" count from the model's shareFriends list. It also attaches a
 * click handler to the strip that opens FriendShareActivity for this user. Views are filled by
 * ButterKnife in the constructor, and getBindContact returns the model of the last onBind.
 */
package cn.calsarix.mm.kit.contact.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.mchat.FriendShareActivity;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.user.UserViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

public class UserViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.portraitImageView)
            CircleImageView portraitImageView;
    @Bind(R.id.nameTextView)
            TextView nameTextView;
    @Bind(R.id.categoryTextView)
            TextView categoryTextView;
    /**
     * Container for the shared-friend avatars and count; it is hidden when the user has no shared
     * friends.
     */
    @Bind(R.id.shareLinear)
    LinearLayout shareLinear;
    /**
     * Shows, as "+N", how many shared friends there are beyond the three avatars.
     */
    @Bind(R.id.countTv)
    TextView countTv;
    /**
     * The three avatar slots fill in list order: slot 1 takes entry 0, slot 2 takes entry 1 and
     * slot 3 takes entry 2.
     */
    @Bind(R.id.circleIv1)
    CircleImageView circleIv1;
    @Bind(R.id.circleIv2)
    CircleImageView circleIv2;
    @Bind(R.id.circleIv3)
    CircleImageView circleIv3;

    protected Fragment fragment;
    protected UserListAdapter adapter;

    /**
     * Model of the last onBind; null before the first bind.
     */
    protected UIUserInfo userInfo;

    public UserViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
        // Fills the @Bind fields through the generated binder. Once this returns, every view field
        // is set; a missing id makes construction throw.
        ButterKnife.bind(this, itemView);
    }

    public void onBind(UIUserInfo contactModel) {
        this.userInfo = contactModel;
        if (contactModel.isShowCategory()) {
            this.categoryTextView.setVisibility(View.VISIBLE);
            this.categoryTextView.setText(contactModel.getCategory());
        } else {
            this.categoryTextView.setVisibility(View.GONE);
        }

        UserViewModel userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
        // The name text comes from TextUtil.getNameConstansShow, the same helper the click handler
        // uses for the userName extra.
        this.nameTextView.setText(TextUtil.getNameConstansShow(contactModel.getUserInfo()));
        // The default header shows while the portrait loads, and again if loading fails.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.default_header);
        options.error(R.mipmap.default_header);
        Glide.with(fragment).load(contactModel.getUserInfo().portrait).apply(options).into(portraitImageView);

        // 设置共同好友
        List list = contactModel.shareFriends;
        // shareFriends is a raw list whose entries are read as maps holding a "portrait" string. A
        // null or empty list hides the whole strip.
        if (list != null && list.size() != 0){
            shareLinear.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of all three slots and of the count, because a
            // reused row may still show views left from a longer list.
            if (list.size()  == 1){
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(0)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv1);
                circleIv1.setVisibility(View.VISIBLE);
                circleIv2.setVisibility(View.GONE);
                circleIv3.setVisibility(View.GONE);
                countTv.setVisibility(View.GONE);
            }else if (list.size() == 2){
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(0)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv1);
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(1)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv2);
                circleIv1.setVisibility(View.VISIBLE);
                circleIv2.setVisibility(View.VISIBLE);
                circleIv3.setVisibility(View.GONE);
                countTv.setVisibility(View.GONE);
            }else if (list.size() == 3){
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(0)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv1);
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(1)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv2);
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(2)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv3);
                circleIv1.setVisibility(View.VISIBLE);
                circleIv2.setVisibility(View.VISIBLE);
                circleIv3.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.GONE);
            }else {
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(0)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv1);
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(1)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv2);
                GlideApp
                        .with(fragment)
                        .load((String) ((Map) list.get(2)).get("portrait"))
                        .error(R.mipmap.default_header)
                        .placeholder(R.mipmap.default_header)
                        .into(circleIv3);
                circleIv1.setVisibility(View.VISIBLE);
                circleIv2.setVisibility(View.VISIBLE);
                circleIv3.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.VISIBLE);
                countTv.setText("+"+(list.size()-3));
            }
        }else {
            // Only the container is hidden here; the slots keep their old state, which has no
            // visible effect while the container is GONE.
            shareLinear.setVisibility(View.GONE);
        }

        // Each bind replaces the old listener with one that captures this contactModel. A tap
        // therefore opens the share screen for the user currently shown, passing that user's uid
        // and display name.
        shareLinear.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getContext(), FriendShareActivity.class);
            intent.putExtra("userId",contactModel.getUserInfo().uid);
            intent.putExtra("userName", TextUtil.getNameConstansShow(contactModel.getUserInfo()));
            fragment.startActivity(intent);
        });

    }

    public UIUserInfo getBindContact() {
        return userInfo;
    }

}
