package cn.calsarix.mm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaAbility;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakerHelper;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoWakeUpHelper;
import cn.calsarix.mm.app.audioheler.controller.DaoAudioController;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.main.MainActivity;
import cn.calsarix.mm.app.utils.TextUtil;
import cn.calsarix.mm.kit.ChatManagerHolder;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.calsarix.mm.kit.conversation.ConversationViewModel;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.OnReceiveMessageListener;

/**
 * The application: keeps the current activity and whether the app is in the background, and
 * reconnects the IM client of a saved login.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static Context context;
    /**
     * The activity in front, null when none is.
     */
    public static Activity activity;
    public static boolean isRunInBackground;
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        registerActivityLifecycleCallbacks(this);
        ChatManagerHolder.gChatManager = ChatManager.Instance();
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        String token = sp.getString("token", null);
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token)) {
            ChatManagerHolder.gChatManager.connect(id, token);
        }
        XiMaLaYaAbility.init(this);
        ChatManagerHolder.gChatManager.addOnReceiveMessageListener(readAloud);
    }

    /**
     * With "daoCheck" on, the assistant reads each received message aloud: who sent it and what it says.
     */
    private final OnReceiveMessageListener readAloud = (messages, hasMore) -> {
        if (!context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("daoCheck", false)) {
            return;
        }
        for (Message message : messages) {
            message.say = TextUtil.getNameShow(ChatManager.Instance().getUserInfo(message.sender, false)) + "说：" + message.content.digest(message);
            XiaoDaoSpeakerHelper.getInstance(context).speekContent(message, () -> DaoAudioController.getInstance().resetXiaoDao());
        }
    };

    public static Context getContext() {
        return context;
    }

    /**
     * Drops the received messages still waiting to be read aloud.
     */
    public static void clearChat() {
        XiaoDaoSpeakerHelper.getInstance(context).messageList.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A conversation that the assistant opened to send a message: the next words said go into it.
        if (activity instanceof ConversationActivity && XiaodaoActionController.getInstance().getState() == XiaodaoActionController.SENDING_MASSAGE) {
            XiaodaoActionController.getInstance().setContext(activity);
            XiaodaoActionController.getInstance().setConversationViewModel(ViewModelProviders.of((FragmentActivity) activity).get(ConversationViewModel.class));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isRunInBackground = false;
        // The main screen shows once signed in: from then on the assistant listens for its wake word.
        if (activity instanceof MainActivity) {
            XiaoDaoWakeUpHelper.getInstance(this).start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MyApp.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (MyApp.activity == activity) {
            MyApp.activity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        isRunInBackground = startedCount <= 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
