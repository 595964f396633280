/*
 * Shows one user in a search result list. onBind stores the model, shows or hides the category
 * header, picks the name text and loads the portrait through Glide. The name comes from getAlias,
 * which scans the current user's friend list for a matching uid. A non-blank alias is shown with
 * the display name after it; otherwise the app-scope UserViewModel supplies the name.
 * getBindContact returns the model the last onBind stored.
 */
package cn.calsarix.mm.kit.contact.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.view.circleview.CircleImageView;
import cn.calsarix.mm.kit.GlideApp;
import cn.calsarix.mm.kit.WfcUIKit;
import cn.calsarix.mm.kit.contact.UserListAdapter;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.user.UserViewModel;
import cn.wildfirechat.model.UserInfo;
import cn.wildfirechat.remote.ChatManager;

import com.qiniu.android.utils.StringUtils;

public class SearchUserViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.portraitImageView)
            CircleImageView portraitImageView;
    @Bind(R.id.nameTextView)
            TextView nameTextView;
    @Bind(R.id.categoryTextView)
            TextView categoryTextView;

    protected Fragment fragment;
    protected UserListAdapter adapter;

    /**
     * Model from the last onBind; null until onBind first runs.
     */
    protected UIUserInfo userInfo;

    public SearchUserViewHolder(Fragment fragment, UserListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
        ButterKnife.bind(this, itemView);
    }

    public void onBind(UIUserInfo contactModel) {
        this.userInfo = contactModel;
        // The category header is hidden explicitly when not wanted, because the holder is reused
        // for other rows.
        if (contactModel.isShowCategory()) {
            this.categoryTextView.setVisibility(View.VISIBLE);
            this.categoryTextView.setText(contactModel.getCategory());
        } else {
            this.categoryTextView.setVisibility(View.GONE);
        }

        UserViewModel userViewModel = WfcUIKit.getAppScopeViewModel(UserViewModel.class);
        UserInfo user = contactModel.getUserInfo();
        String alias = getAlias(user);
        if (!StringUtils.isBlank(alias)){
            // For example, alias "Team Lead" with displayName "tl_01" gives "Team Lead（昵称:tl_01)".
            this.nameTextView.setText(alias+"（昵称:" +user.displayName+")");
        }else {
            this.nameTextView.setText(userViewModel.getUserDisplayName(contactModel.getUserInfo()));
        }
        GlideApp
            .with(fragment)
            .load(contactModel.getUserInfo().portrait)
            .error(R.mipmap.default_header)
            .into(portraitImageView);
    }

    public UIUserInfo getBindContact() {
        return userInfo;
    }

    /**
     * 获取自己备注
     */
    private String getAlias(UserInfo user){
        // Linear scan on every bind in which the first friend with an equal uid wins. A user not
        // in the list yields an empty string, which sends onBind to the view-model name.
        for (UserInfo item: ChatManager.Instance().getMyFriendListInfo(true)) {
            if (item.uid.equals(user.uid)){
                return item.friendAlias;
            }
        }
        return "";
    }

}
