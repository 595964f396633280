/*
 * Shows the friends that another user has shared, fetched from the server for the user named in
 * the launching intent. beforeViews reads the sharer's name and id; afterViews then builds the
 * list in initView and fetches it in dataGetter. The fetch sends the id and token that initView
 * loads from the "config" preferences, so initView must run first. Tapping a friend opens a single
 * chat with them and, when they are not in MainController's user list, also sends a greeting text
 * that names the sharer.
 */
package cn.calsarix.mm.app.mchat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.main.controller.MainController;
import cn.calsarix.mm.app.mchat.adapter.FreFriendAdapter;
import cn.calsarix.mm.app.mchat.model.FreFrend;
import cn.calsarix.mm.app.utils.EmojiUtil;
import cn.calsarix.mm.kit.WfcBaseActivity;
import cn.calsarix.mm.kit.contact.model.UIUserInfo;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.net.OKHttpHelper;
import cn.calsarix.mm.kit.net.SimpleCallback;
import cn.calsarix.mm.kit.net.base.ArrayResult;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 共享好友列表
 */

public class FriendShareActivity extends WfcBaseActivity {

    @Bind(R.id.sharePersonTv)
    TextView sharePersonTv;

    /**
     * The adapter holds this same list, so dataGetter clears and refills it rather than
     * reassigning it.
     */
    private List<FreFrend> datas = new ArrayList<>();
    private FreFriendAdapter adapter;
    /**
     * Name and uid of the sharing user, read from the "userName" and "userId" extras; both are
     * null if the extras are missing.
     */
    private String seeName,seeUid;
    @Bind(R.id.share_recycler_view)
    RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Own user id and session token from the "config" preferences; each is null when nothing was
     * stored, and it is sent as is.
     */
    private String token,id;

    @Override
    protected void beforeViews() {
        super.beforeViews();
        seeName=getIntent().getStringExtra("userName");
        seeUid=getIntent().getStringExtra("userId");
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle("共享的好友");
        initView();
        dataGetter();
    }

    private void initView() {
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        id = preferences.getString("id", null);
        token = preferences.getString("token", null);
        sharePersonTv.setText(seeName+"发起的共享");
        adapter = new FreFriendAdapter(this,datas,checkListener);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    FreFriendAdapter.OnItemCheckListener checkListener =new FreFriendAdapter.OnItemCheckListener() {
        @Override
        public void onCheck(FreFrend frend) {
            Intent intent = new Intent(FriendShareActivity.this, ConversationActivity.class);
            final Conversation conversation = new Conversation(Conversation.ConversationType.Single, frend.uid, 0);
            intent.putExtra("conversation", conversation);
            startActivity(intent);

           // Only users missing from the local list get the greeting, so tapping someone already
           // known just opens the chat.
           if(!isHaveFriends(frend.uid)){
               String baseEmoji=EmojiUtil.getEmoji("1F44B");
               // The emoji built from code point 1F44B wraps a text naming seeName. It is sent
               // into the conversation just opened, with the own id as sender.
               TextMessageContent content=new TextMessageContent("<notify_intent_msg>"+baseEmoji+"源自共享好友，"+ seeName +"好友"+ baseEmoji );
               Message message= new Message();
               message.conversation=conversation;
               message.sender=id;
               message.content=content;
               ChatManager.Instance().sendMessage(message,null);
           }


        }
    };

    /**
     * Scans MainController's user list and stops at the first matching uid; an empty list gives
     * false.
     */
    private boolean isHaveFriends(String targetUid){
        List<UIUserInfo> userInfoList= MainController.getMainController().getUserInfoList();
        boolean flag=false;
        for(int i=0;i<userInfoList.size();i++){
            if(userInfoList.get(i).getUserInfo().uid.equals(targetUid)){
                flag=true;
                break;
            }
        }
        return flag;
    }

    private void dataGetter(){
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        map.put("userid",id);
        map.put("uid",seeUid);
        // The request carries token, userid (own id) and uid (the sharer).
        OKHttpHelper.post("https://app.example:8888/sharedFriendsList", map, new SimpleCallback<ArrayResult>() {
            @Override
            public void onUiSuccess(ArrayResult arrayResult) {
                if(arrayResult.getCode()==0){
                    JsonArray jsonArray =arrayResult.getResult();
                    Gson gson = new Gson();
                    // Gson maps each array element onto a FreFrend by field name. The rows then
                    // replace the old ones in the shared list before the adapter is told to
                    // redraw.
                    List<FreFrend> dataList = gson.fromJson(jsonArray, new TypeToken<List<FreFrend>>() {}.getType());
                    datas.clear();
                    datas.addAll(dataList);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onUiFailure(int i, String s) {

            }
        });

    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_friend_share;
    }


}
