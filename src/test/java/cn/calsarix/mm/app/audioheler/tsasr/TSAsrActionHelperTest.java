/*
 * Asks the assistant screen for one intent after another. For each, the test checks the type of
 * the row added, the data the row shows, the reply spoken and any effect on the device. Those
 * effects are started intents, volume, brightness, or the state left in XiaodaoActionController.
 * ask() types a request, waits until the assistant listens again, checks the type of the last row
 * and returns that row's view for field checks. Some intents leave the controller in a follow-up
 * state, so the next words are taken as a pick from the list just shown, such as '第二条' or '第一家',
 * or as the text of a message.
 */
package cn.calsarix.mm.app.audioheler.tsasr;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsarix.mm.ChatTestSupport;
import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.PhoneContacts;
import cn.calsarix.mm.app.audioheler.controller.XiaodaoActionController;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import stubserver.Assistant;

import static cn.calsarix.mm.app.audioheler.AssistantDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each intent of the dispatch table, asked on the assistant screen, gives its row, its spoken reply and its effect.
 */
@RunWith(RobolectricTestRunner.class)
public class TSAsrActionHelperTest {
    @Rule
    public final TestRule assistant = session();
    private DaoAudioActivity activity;

    private void open(String mobile) throws Exception {
        login(mobile);
        activity = openAssistant();
    }

    /** Types the request and waits until the reply is spoken and the assistant listens again. */
    private View ask(String text, XiaoDaoModel.CONTENT_TYPE type) {
        type(activity, text);
        waitListening();
        // The type is checked before the view is returned, so a wrong intent fails here rather
        // than later at a missing view id.
        assertEquals(type, lastRow(activity).type);
        return lastRowView(activity);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String lastSpoken() {
        // Throws if nothing has been spoken yet.
        return Assistant.spoken().get(Assistant.spoken().size() - 1);
    }

    @Test
    public void cardsShowTheirDataAndSpeakTheReply() throws Exception {
        open("13700007101");
        View row = ask("长城是什么", XiaoDaoModel.CONTENT_TYPE.BAIKE);
        assertEquals("长城", text(row, R.id.baikeNameTv));
        assertTrue(text(row, R.id.baikeDetailTv).startsWith("长城是中国古代的军事防御工程"));

        row = ask("双色球开奖结果", XiaoDaoModel.CONTENT_TYPE.CAIPIAO);
        assertEquals("2019-06-13  第2019068期开奖结果", text(row, R.id.prizeResultTv));
        // The lottery card adds one child per drawn ball, seven here, and five prize rows.
        assertEquals(7, ((LinearLayout) row.findViewById(R.id.ballLinear)).getChildCount());
        assertEquals(5, ((LinearLayout) row.findViewById(R.id.prizeLinear)).getChildCount());

        row = ask("今天的新闻", XiaoDaoModel.CONTENT_TYPE.NEWS);
        assertEquals(3, ((LinearLayout) row.findViewById(R.id.newsLinear)).getChildCount());

        row = ask("背一首孟浩然的诗", XiaoDaoModel.CONTENT_TYPE.POETRY);
        assertEquals("春晓", text(row, R.id.poetyNameTv));
        assertEquals("唐·孟浩然", text(row, R.id.poetyAuthorTv));

        // The calculator keeps operator precedence: twelve plus three times two is 12 + 6 = 18,
        // not 15 × 2 = 30. The card's text is also exactly what is spoken.
        row = ask("十二加三乘二等于多少", XiaoDaoModel.CONTENT_TYPE.COMMON);
        assertEquals("计算器", text(row, R.id.titleTv));
        assertEquals("十二加三乘二等于18", text(row, R.id.contentTv));
        assertEquals("十二加三乘二等于18", lastSpoken());
        row = ask("感冒挂什么科", XiaoDaoModel.CONTENT_TYPE.COMMON);
        assertEquals("感冒可以挂呼吸内科", text(row, R.id.contentTv));

        row = ask("今天的黄历", XiaoDaoModel.CONTENT_TYPE.WANNIANLI);
        assertTrue(text(row, R.id.weekTv).startsWith("星期"));
        assertTrue(text(row, R.id.dayTv).endsWith("日"));

        row = ask("我想听三国演义", XiaoDaoModel.CONTENT_TYPE.LISTEN_CPNTENT);
        LinearLayout albums = row.findViewById(R.id.bookLinear);
        assertEquals("1、   三国演义（单田芳评书）", ((TextView) albums.getChildAt(0).findViewById(R.id.bookNameTv)).getText().toString());
        // After the album list, the controller is left in READY_LISTENING, waiting for a pick from
        // that list.
        assertEquals(XiaodaoActionController.READY_LISTENING, XiaodaoActionController.getInstance().getState());

        row = ask("猜个谜语", XiaoDaoModel.CONTENT_TYPE.RIDDLE);
        // The riddle's answer stays hidden until showTv is clicked. The click sets isShowRiddle on
        // the row's data, and the row view is then fetched again from the list, rather than
        // reused, before the answer is checked as visible.
        assertEquals(View.GONE, row.findViewById(R.id.anwserTv).getVisibility());
        row.findViewById(R.id.showTv).performClick();
        assertTrue(((ReturnData) lastRow(activity).content).isShowRiddle);
        assertEquals(View.VISIBLE, lastRowView(activity).findViewById(R.id.anwserTv).getVisibility());
    }

    @Test
    public void aTranslationIsDoneAgainWhenItsTextIsEdited() throws Exception {
        open("13700007102");
        View row = ask("苹果用英语怎么说", XiaoDaoModel.CONTENT_TYPE.TRANSLATE);
        assertEquals("苹果", text(row, R.id.mTransInputEdit));
        assertEquals("apple", text(row, R.id.transTv));
        // Editing the source text and pressing done translates it again into the same row. The row
        // count stays as it was, and the row's result becomes 'thank you'.
        int rows = rows(activity).size();

        EditText source = row.findViewById(R.id.mTransInputEdit);
        source.setText("谢谢");
        source.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitSpoken("thank you");
        waitListening();
        assertEquals(rows, rows(activity).size());
        assertEquals("thank you", text(lastRowView(activity), R.id.transTv));
    }

    @Test
    public void callsAContactByNameByNumberOrAfterAskingWho() throws Exception {
        // One contact, 张伟 with number 13900000001, is installed for lookups by name.
        PhoneContacts.install("张伟", "13900000001");
        open("13700007103");
        type(activity, "打电话给张伟");
        waitSpoken("即将打电话给张伟");
        // The test waits until speaking stops before it takes the call intent.
        waitFor(() -> !cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter.isSpeaking);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        // A number spelt out in Chinese numerals is not dialled; it is looked up as a name and not
        // found. The plain digits that follow are dialled as they stand.
        type(activity, "打电话给幺三八零零一三八零零零");
        waitSpoken("没有此联系人");
        waitListening();
        type(activity, "打电话给13800138000");
        waitSpoken("即将打电话给13800138000");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:13800138000", shadowOf(activity).getNextStartedActivity().getDataString());

        // Asking to call with no name makes the assistant ask who, and the name spoken next is
        // looked up in the contacts.
        type(activity, "打电话");
        waitSpoken("你要打电话给谁？");
        waitListening();
        say("张伟");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:13900000001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void volumeBrightnessAndAppsAreControlled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher entry labelled 微信 is registered with the package manager, so that opening an
        // app by that label finds its package.
        ActivityInfo wechat = new ActivityInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.name = "com.tencent.mm.ui.LauncherUI";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = wechat;
        launcher.nonLocalizedLabel = "微信";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        open("13700007104");

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume moves in steps of five: from 5 up to 10, then back down to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ask("大点声", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("已为您提高音量", lastRow(activity).content);
        ask("小点声", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings denied, the brightness request asks for the permission and opens the
        // system page for granting it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ask("提高屏幕亮度", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals("请为我开启操作权限后重试", lastRow(activity).content);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Brightness moves in steps of 20: from 100 up to 120, then back down to 100.
        PhoneUtil.saveBrightness(app, 100);
        ask("提高屏幕亮度", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals(120, PhoneUtil.getScreenBrightness(app));
        ask("降低屏幕亮度", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals(100, PhoneUtil.getScreenBrightness(app));

        ask("打开微信", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals("正在为您打开微信", lastRow(activity).content);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        ask("关闭微信", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals("已为您关闭微信", lastRow(activity).content);
        // An app name with no launcher entry gets the nothing-to-do reply, still as a success row.
        ask("打开不存在的应用", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals("没有可以操作的内容", lastRow(activity).content);
    }

    @Test
    public void antiLostNoticesArePickedByNumberAndPaged() throws Exception {
        open("13700007105");
        View row = ask("北京的寻人启事", XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL);
        LinearLayout list = row.findViewById(R.id.disLinear);
        // The list has three notices plus one more child, and the first notice sits at child index
        // 1.
        assertEquals(3 + 1, list.getChildCount());
        assertEquals("寻找走失儿童李某，六岁", ((TextView) list.getChildAt(1).findViewById(R.id.selTitle)).getText().toString());
        // The controller is left in DISPERSONREADY, so '第二条' is taken as a pick from this list.
        assertEquals(XiaodaoActionController.DISPERSONREADY, XiaodaoActionController.getInstance().getState());

        type(activity, "第二条");
        // Picking the second notice opens its own url in the screen's web view. Pressing back
        // closes the view, and the assistant listens again.
        waitSpoken("为您打开第2项内容");
        waitFor(() -> activity.webShowView != null);
        assertEquals("http://server.example/notice/2", shadowOf((android.webkit.WebView) activity.webShowView.findViewById(R.id.windowWebView)).getLastLoadedUrl());
        activity.onBackPressed();
        waitListening();

        // '更多' shows the next page, whose first notice is at child index 0. Asked again when no
        // page is left, it answers with a plain success row.
        row = ask("更多", XiaoDaoModel.CONTENT_TYPE.DISPERSONSEL);
        list = row.findViewById(R.id.disLinear);
        assertEquals("寻找走失青年赵某，二十岁", ((TextView) list.getChildAt(0).findViewById(R.id.selTitle)).getText().toString());
        assertEquals("为您找到更多寻人启事", lastSpoken());
        ask("更多", XiaoDaoModel.CONTENT_TYPE.SUCCESS_CONTENT);
        assertEquals("没有更多了", lastRow(activity).content);
    }

    @Test
    public void localServicesArePagedFoundNearbyAndCalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location permission is granted and a GPS fix is simulated, so the nearby search has
        // a position to start from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.90);
        here.setLongitude(116.37);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        open("13700007106");

        View row = ask("找家政", XiaoDaoModel.CONTENT_TYPE.LOCHELPER);
        LinearLayout list = row.findViewById(R.id.jiaZhengLinear);
        assertEquals("好帮手家政", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        // '更多' pages the service list in the same way as the notices.
        row = ask("更多", XiaoDaoModel.CONTENT_TYPE.LOCHELPER);
        list = row.findViewById(R.id.jiaZhengLinear);
        assertEquals("温馨家政", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());

        // The location link on the last shown service starts a nearby search. Its result row lists
        // the services, and their position text ends with a distance in metres.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.locTv).performClick();
        waitSpoken("为您找到附近的家政服务");
        waitListening();
        list = lastRowView(activity).findViewById(R.id.jiaZhengLinear);
        assertEquals("温馨家政", ((TextView) list.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.positionTv)).getText().toString().endsWith("m）"));

        // '第一家' calls the first service of the last list shown and closes the assistant.
        type(activity, "第一家");
        waitSpoken("为您联系第1个商家");
        waitFor(() -> activity.isFinishing());
        assertEquals("tel:01080000003", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMessageIsDictatedIntoTheConversationItOpens() throws Exception {
        // 张伟's account is logged in before the test user, and its id, zhang[0], is later checked
        // as the conversation's target.
        String[] zhang = ChatTestSupport.login("13900000001");
        open("13700007107");
        String me = ChatManager.Instance().getUserId();
        type(activity, "发消息给张伟");
        waitSpoken("你要发什么？");
        waitListening();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(zhang[0], ((Conversation) started.getParcelableExtra("conversation")).target);
        ConversationActivity conversation = ChatTestSupport.start(ConversationActivity.class, started);
        // The controller is now in SENDING_MASSAGE, so the next spoken words become the message
        // text.
        assertEquals(XiaodaoActionController.SENDING_MASSAGE, XiaodaoActionController.getInstance().getState());

        say("今晚一起吃饭");
        waitSpoken("消息已发送");
        waitListening();
        // The text reaches zhang's side, and the conversation then shows one message. The
        // controller goes back to NOMAL, and the assistant's second-to-last row holds the text.
        assertEquals("今晚一起吃饭", ChatTestSupport.lastFrom(zhang, me).getAsJsonObject("content").get("content").getAsString());
        waitFor(() -> conversation.getRecyclerView().getAdapter().getItemCount() == 1);
        assertEquals(XiaodaoActionController.NOMAL, XiaodaoActionController.getInstance().getState());
        assertEquals("今晚一起吃饭", rows(activity).get(rows(activity).size() - 2).content);

        // An unknown name gets the same no-contact reply as an unknown name does for calls.
        type(activity, "发消息给不认识的人");
        waitSpoken("没有此联系人");
    }

    @Test
    public void aPlayControlWhileNothingPlaysIsAnswered() throws Exception {
        open("13700007108");
        // With nothing playing, a pause request gives an error row.
        ask("暂停", XiaoDaoModel.CONTENT_TYPE.ERROR_CONTENT);
    }
}
