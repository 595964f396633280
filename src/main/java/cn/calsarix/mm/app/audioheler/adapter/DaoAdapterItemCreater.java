/*
 * Fills chat-list row views, one static method per reply kind, from a XiaoDaoModel whose content
 * is usually a ReturnData holding a JSON string in response_data; LocHelper and DisPerson content
 * carries an already-parsed JsonArray instead. Each method looks up child views by id, copies JSON
 * fields into them, and inflates one sub-row per array entry into a container LinearLayout. It
 * then wires taps to DaoAudioActivity.openWebView, to PhoneUtil, or back into DaoAudioAdapter for
 * load-more and re-translation. The two static ReturnData fields are written while binding and
 * read later from load-more click handlers. Any handler that casts mContext needs a
 * DaoAudioActivity context.
 */
package cn.calsarix.mm.app.audioheler.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsarix.mm.R;
import cn.calsarix.mm.app.audioheler.DaoAudioActivity;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoSpeakVoicGetter;
import cn.calsarix.mm.app.audioheler.models.DisPerson;
import cn.calsarix.mm.app.audioheler.models.LocHelper;
import cn.calsarix.mm.app.audioheler.models.XiaoDaoModel;
import cn.calsarix.mm.app.audioheler.tsasr.model.ReturnData;
import cn.calsarix.mm.app.audioheler.view.WanianLiRela;
import cn.calsarix.mm.app.utils.ButtonUtil;
import cn.calsarix.mm.app.utils.MesureScreen;
import cn.calsarix.mm.app.utils.WeatherUtil;
import cn.calsarix.mm.app.utils.phoneutils.PhoneUtil;
import cn.calsarix.mm.kit.GlideApp;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Stateless binders, apart from the two static fields; the adapter is expected to call the method
 * that matches the row's layout, because every lookup assumes that layout's view ids exist.
 */
public class DaoAdapterItemCreater {

    /**
     * Last ReturnData bound by createDisSelItem; the load-more footer reads this field when it is
     * clicked rather than capturing a value, so it points at whichever ReturnData row was bound
     * most recently, and binding a DisPerson row leaves it unchanged.
     */
    public static ReturnData returnData;

    /**
     * Same role for createJiaZheng: set only when a ReturnData row is bound and passed to the
     * adapter's load-more callbacks at click time, so LocHelper rows reuse the previous value.
     */
    public static ReturnData jiaZhengData;

    /**
     * Riddle card: the answer stays hidden behind showTv until it is tapped, and the revealed
     * state is kept on the model's ReturnData (isShowRiddle) rather than on the view, so it
     * survives view recycling and rebinding.
     */
    public static void createMiYu(Context mContext, View convertView, List<XiaoDaoModel> mList, int position, DaoAudioAdapter adapter) {
        XiaoDaoModel xiaoDaoModel = mList.get(position);
        ReturnData xiaodaoData = (ReturnData) xiaoDaoModel.content;
        Gson gson = new Gson();
        // response_data is parsed again on every bind; the fields RiddleType, RiddleQuestion and
        // RiddleAnswer are read from its "data" object.
        JsonObject jsonObject = gson.fromJson(xiaodaoData.response_data, JsonObject.class);
        JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");

        TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
        titleTv.setText(jsonObjectData.get("RiddleType").getAsString());
        TextView qusetionTv = (TextView) convertView.findViewById(R.id.qusetionTv);
        qusetionTv.setText(jsonObjectData.get("RiddleQuestion").getAsString());
        TextView showTv = (TextView) convertView.findViewById(R.id.showTv);
        TextView anwserTv = (TextView) convertView.findViewById(R.id.anwserTv);
        anwserTv.setText(jsonObjectData.get("RiddleAnswer").getAsString());
        // Both views are set in each branch because a recycled convertView may still carry the
        // opposite visibility from another row.
        if (xiaodaoData.isShowRiddle) {
            anwserTv.setVisibility(View.VISIBLE);
            showTv.setVisibility(View.GONE);
        } else {
            anwserTv.setVisibility(View.GONE);
            showTv.setVisibility(View.VISIBLE);
        }
        // The click only flips the flag and asks the adapter to rebind; the answer then becomes
        // visible through the branch above on the next bind, not inside this listener.
        showTv.setOnClickListener(view -> {
            ((ReturnData) xiaoDaoModel.content).isShowRiddle = true;
            mList.set(position, xiaoDaoModel);
            adapter.list = mList;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Calendar card: copies the W_* fields of the "data" object into text views, joins W_Year and
     * W_Month with 年 and 月 (year "X", month "Y" gives "X年Y月"), and hands W_ShiYi and W_Ji to the
     * two WanianLiRela views.
     */
    public static void createWanNianLi(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData xiaodaoData = (ReturnData) xiaoDaoModel.content;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(xiaodaoData.response_data, JsonObject.class);
        JsonObject jsonObjectChildren = jsonObject.getAsJsonObject("ChildrenData");
        JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");

        TextView yearTv = (TextView) convertView.findViewById(R.id.yearTv);
        yearTv.setText(jsonObjectData.get("W_GZYear").getAsString());
        TextView dayTv = (TextView) convertView.findViewById(R.id.dayTv);
        dayTv.setText(jsonObjectData.get("W_GZDay").getAsString());
        TextView mouthTv = (TextView) convertView.findViewById(R.id.mouthTv);
        mouthTv.setText(jsonObjectData.get("W_GZMonth").getAsString());

        TextView weekTv = (TextView) convertView.findViewById(R.id.weekTv);
        weekTv.setText(jsonObjectData.get("W_XingQi").getAsString());
        TextView xingZuoTv = (TextView) convertView.findViewById(R.id.xingZuoTv);
        xingZuoTv.setText(jsonObjectData.get("W_XingZuo").getAsString());

        TextView ymTimeTv = (TextView) convertView.findViewById(R.id.ymTimeTv);
        ymTimeTv.setText(jsonObjectData.get("W_Year").getAsString() + "年" + jsonObjectData.get("W_Month").getAsString() + "月");
        TextView dayTimeTv = (TextView) convertView.findViewById(R.id.dayTimeTv);
        dayTimeTv.setText(jsonObjectData.get("W_Day").getAsString());

        TextView nongLiTv = (TextView) convertView.findViewById(R.id.nongLiTv);
        // Produces 农历, a tab, W_NLMonth directly followed by W_NLDay, another tab, then
        // W_ShengXiao.
        nongLiTv.setText("农历\t" + jsonObjectData.get("W_NLMonth").getAsString() + jsonObjectData.get("W_NLDay").getAsString()
                + "\t" + jsonObjectData.get("W_ShengXiao").getAsString());

        WanianLiRela yiLinear = (WanianLiRela) convertView.findViewById(R.id.yiLinear);
        yiLinear.setData(jsonObjectData.get("W_ShiYi").getAsString());
        WanianLiRela jiLinear = (WanianLiRela) convertView.findViewById(R.id.jiLinear);
        jiLinear.setData(jsonObjectData.get("W_Ji").getAsString());

        // The listener is set on each bind, so a recycled row opens this row's
        // ChildrenData.ClickLink and not the previous one's.
        convertView.setOnClickListener(v -> {
            ((DaoAudioActivity) mContext).openWebView(jsonObjectChildren.get("ClickLink").getAsString());
        });
    }

    /**
     * Listing card: entries come from a LocHelper's parsed array or from the "data" array of a
     * ReturnData. Each entry gets a sub-row with logo, name, title, address and a call button, and
     * a footer offering more results, and optionally a location search, is appended and shown only
     * on the last list position.
     */
    public static void createJiaZheng(Context mContext, View convertView, List<XiaoDaoModel> mList, int position, DaoAudioAdapter adapter) {
        // type stays 1 for ReturnData and for LocHelper rows other than type 2; the footer uses it
        // to decide whether the location option appears and passes it on to onLoadMoreHelp.
        int type = 1;
        JsonArray jsonArray;
        if (mList.get(position).content instanceof LocHelper) {
            LocHelper locHelper = (LocHelper) mList.get(position).content;
            if (locHelper.type == 2) {
                type = 2;
            }
            jsonArray = locHelper.resultdata.data;
        } else {
            // Stored statically so the footer buttons, even on a later LocHelper row, send the
            // latest ReturnData listing to the adapter.
            jiaZhengData = (ReturnData) mList.get(position).content;
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jiaZhengData.response_data, JsonObject.class);
            jsonArray = jsonObject.getAsJsonArray("data");
        }
        LinearLayout jiaZhengLinear = (LinearLayout) convertView.findViewById(R.id.jiaZhengLinear);
        // Needed because convertView may be recycled; without clearing it, the sub-rows of earlier
        // bindings would pile up under the new ones.
        jiaZhengLinear.removeAllViews();

        for (int j = 0; j < jsonArray.size(); j++) {
            JsonObject jsonObject = jsonArray.get(j).getAsJsonObject();
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_dis_loc_help_item, null);
            ImageView logoIv = (ImageView) view.findViewById(R.id.logoIv);
            TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
            nameTv.setSelected(true);
            TextView contentTv = (TextView) view.findViewById(R.id.contentTv);
            TextView positionTv = (TextView) view.findViewById(R.id.positionTv);

            // If the image fails to load, Glide shows zhanwei_icon in its place.
            GlideApp.with(mContext).load(jsonObject.get("images").getAsString())
                    .error(R.mipmap.zhanwei_icon)
                    .into(logoIv);

            nameTv.setText(jsonObject.get("com_name").getAsString());
            contentTv.setText(jsonObject.get("title").getAsString());
            String distance = "";
            // Adds the distance suffix only when the key is present and not the string "0"; for
            // distance "350" the address line ends with （距您350m）, while a missing or "0" value
            // adds nothing.
            if (jsonObject.has("distance") && !jsonObject.get("distance").getAsString().equals("0")) {
                distance += "（距您";
                distance += jsonObject.get("distance").getAsString();
                distance += "m）";
            }
            // The address is province, city, area and addr_info concatenated without separators,
            // followed by the optional distance suffix.
            positionTv.setText(jsonObject.get("province").getAsString()
                    + jsonObject.get("city").getAsString()
                    + jsonObject.get("area").getAsString()
                    + jsonObject.get("addr_info").getAsString()
                    + distance);

            LinearLayout callLinear = (LinearLayout) view.findViewById(R.id.callLinear);
            View lineView = view.findViewById(R.id.lineView);
            // Hides the divider on the final entry so that lines appear only between entries.
            if (j == jsonArray.size() - 1) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            jiaZhengLinear.addView(view);
            // Taps are ignored while XiaoDaoSpeakVoicGetter.isSpeaking is true; otherwise the
            // button is passed to ButtonUtil.setUnenable and cell_phone is dialed through
            // PhoneUtil.
            callLinear.setOnClickListener(v -> {
                if (XiaoDaoSpeakVoicGetter.isSpeaking) {
                    return;
                }
                ButtonUtil.setUnenable(callLinear);
                PhoneUtil.call(mContext, jsonObject.get("cell_phone").getAsString());
            });
            // Taps on the rest of the sub-row open WebUrl; a tap on callLinear is consumed by its
            // own click listener, so it does not reach this one.
            view.setOnClickListener(v -> {
                ((DaoAudioActivity) mContext).openWebView(jsonObject.get("WebUrl").getAsString());
            });
        }
        // The footer is always inflated and added, then hidden unless this is the last position,
        // so only the newest listing bubble offers more results.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_load_more_loc, null);
        TextView moreTv = (TextView) view.findViewById(R.id.moreTv);
        TextView locTv = (TextView) view.findViewById(R.id.locTv);
        View shuView = view.findViewById(R.id.shuView);
        jiaZhengLinear.addView(view);
        // Last index check: with 5 items, position 4 shows the footer and position 3 hides it.
        if (position >= (mList.size() - 1)) {
            moreTv.setVisibility(View.VISIBLE);
            // For type 2 only moreTv stays, and locTv is hidden together with its separator
            // shuView.
            if (type == 2) {
                locTv.setVisibility(View.GONE);
                shuView.setVisibility(View.GONE);
            } else {
                locTv.setVisibility(View.VISIBLE);
                shuView.setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // Copied into an effectively final local so the lambda can capture it, since type may be
        // reassigned above.
        int finalType = type;
        moreTv.setOnClickListener(v -> {
            ButtonUtil.setUnenable(moreTv);
            // Passes the static jiaZhengData as it stands at click time, together with the type
            // captured for this row.
            adapter.onLoadMoreHelp(jiaZhengData, finalType);
        });
        locTv.setOnClickListener(v -> {
            ButtonUtil.setUnenable(locTv);
            adapter.onLoadMoreLoc(jiaZhengData);
        });
    }

    /**
     * List card: entries come from the "data" array of a ReturnData or from a DisPerson's parsed
     * array. Each sub-row shows ContentTitle, 类型: plus TypeName, and sendTime, and a tap opens
     * LinkUrl. The last list position also gets a load-more view.
     */
    public static void createDisSelItem(Context mContext, View convertView, List<XiaoDaoModel> mList, int position, DaoAudioAdapter adapter) {
        JsonArray jsonArray;
        if (mList.get(position).content instanceof ReturnData) {
            // Recorded statically for the load-more click below; DisPerson rows leave it as it
            // was.
            returnData = (ReturnData) mList.get(position).content;
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(returnData.response_data, JsonObject.class);
            jsonArray = jsonObject.getAsJsonArray("data");
        } else {
            DisPerson disPerson = (DisPerson) mList.get(position).content;
            jsonArray = disPerson.resultdata.data;
        }


        LinearLayout disLinear = (LinearLayout) convertView.findViewById(R.id.disLinear);
        // Cleared for the same recycling reason as in createJiaZheng.
        disLinear.removeAllViews();

        for (int j = 0; j < jsonArray.size(); j++) {
            JsonObject jsonObject = jsonArray.get(j).getAsJsonObject();
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_dis_person_selitem, null);
            TextView selTitle = (TextView) view.findViewById(R.id.selTitle);
            TextView fromTv = (TextView) view.findViewById(R.id.fromTv);
            TextView dateTv = (TextView) view.findViewById(R.id.dateTv);

            selTitle.setText(jsonObject.get("ContentTitle").getAsString());
            fromTv.setText("类型:" + jsonObject.get("TypeName").getAsString());
            dateTv.setText(jsonObject.get("sendTime").getAsString());

            View lineView = view.findViewById(R.id.lineView);
            if (j == jsonArray.size() - 1) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            disLinear.addView(view);
            // Taps are ignored while speech output is active, matching the call button in
            // createJiaZheng.
            view.setOnClickListener(v -> {
                if (XiaoDaoSpeakVoicGetter.isSpeaking) {
                    return;
                }
                ((DaoAudioActivity) mContext).openWebView(jsonObject.get("LinkUrl").getAsString());
            });
        }

        // Unlike createJiaZheng, the footer is inflated only when it is needed; because disLinear
        // was cleared above, non-last rows carry no footer at all.
        if (position >= (mList.size() - 1)) {
            View moreView = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_listen_book_load_more, null);
            disLinear.addView(moreView);
            moreView.setOnClickListener(v -> {
                // Reads the static returnData when clicked, so the adapter receives the most
                // recently bound ReturnData list.
                adapter.onLoadMore(returnData);
            });
        }
    }

    /**
     * Shows action_say and defers JSON parsing to the tap, which opens the "data" object's
     * WebSite; ButtonUtil.setUnenable receives the row view first.
     */
    public static void createDisItem(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        TextView talkTv = (TextView) convertView.findViewById(R.id.talkTv);
        talkTv.setText(data.action_say);

        convertView.setOnClickListener(v -> {
            ButtonUtil.setUnenable(v);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
            JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
            ((DaoAudioActivity) mContext).openWebView(jsonObjectData.get("WebSite").getAsString());
        });
    }

    /**
     * Same pattern as createDisItem, opening the "data" object's VideoUrl instead.
     */
    public static void createVideo(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        TextView talkTv = (TextView) convertView.findViewById(R.id.talkTv);
        talkTv.setText(data.action_say);

        convertView.setOnClickListener(v -> {
            ButtonUtil.setUnenable(v);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
            JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
            ((DaoAudioActivity) mContext).openWebView(jsonObjectData.get("VideoUrl").getAsString());
        });
    }

    /**
     * Generic card: the title is response_nlp.domainName and the body is the "result" string of
     * the "data" object; there is no click handling.
     */
    public static void createCommon(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
        TextView contentTv = (TextView) convertView.findViewById(R.id.contentTv);

        titleTv.setText(data.response_nlp.domainName);
        Gson gson = new Gson();
        JsonObject jsonObjectData = gson.fromJson(data.response_data, JsonObject.class);
        // The variable is reused, first holding the whole response and then its inner "data"
        // object.
        jsonObjectData = jsonObjectData.getAsJsonObject("data");
        contentTv.setText(jsonObjectData.get("result").getAsString());
    }

    /**
     * Same pattern as createDisItem, opening the "data" object's SearchUrl.
     */
    public static void createSearch(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        TextView talkTv = (TextView) convertView.findViewById(R.id.talkTv);
        talkTv.setText(data.action_say);
        convertView.setOnClickListener(v -> {
            ButtonUtil.setUnenable(v);
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
            JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
            ((DaoAudioActivity) mContext).openWebView(jsonObjectData.get("SearchUrl").getAsString());
        });
    }

    /**
     * Poem card built from the first element of the "data" array only; any further elements are
     * not shown.
     */
    public static void createPoatrys(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        TextView poetyTypeTv = (TextView) convertView.findViewById(R.id.poetyTypeTv);
        TextView poetyNameTv = (TextView) convertView.findViewById(R.id.poetyNameTv);
        TextView poetyAuthorTv = (TextView) convertView.findViewById(R.id.poetyAuthorTv);
        TextView contentTv = (TextView) convertView.findViewById(R.id.contentTv);

        ReturnData data = (ReturnData) xiaoDaoModel.content;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
        JsonArray jsonArray = jsonObject.getAsJsonArray("data");
        JsonObject jsonObjectData = jsonArray.get(0).getAsJsonObject();
        poetyTypeTv.setText(jsonObjectData.get("BelongsName").getAsString());
        poetyNameTv.setText(jsonObjectData.get("Title").getAsString());
        // Joins Tags and Author with "·", skipping either part that is JSON null: Tags "A" and
        // Author "B" give "A·B", and a null Tags gives just "B".
        String author = "";
        if (!jsonObjectData.get("Tags").isJsonNull()) {
            author += jsonObjectData.get("Tags").getAsString();
            author += "·";
        }
        if (!jsonObjectData.get("Author").isJsonNull()) {
            author += jsonObjectData.get("Author").getAsString();
        }
        poetyAuthorTv.setText(author);
        String content = jsonObjectData.get("Description").getAsString();
        // The regex alternation breaks Description at 。, ？, ！ or ；, drops those marks, and puts
        // each piece on its own line: "甲，乙。丙？" becomes "甲，乙\n丙\n". String.split drops trailing
        // empty pieces, so a final mark adds no blank line.
        String[] lists = content.split("。|？|！|；");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < lists.length; i++) {
            stringBuffer.append(lists[i]);
            stringBuffer.append("\n");
        }
        contentTv.setText(stringBuffer.toString());
    }

    /**
     * News card: one numbered sub-row per "data" entry showing TheTitle, and a tap opens that
     * entry's Url.
     */
    public static void createNews(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        LinearLayout newsLinear = (LinearLayout) convertView.findViewById(R.id.newsLinear);
        // Cleared first because convertView may be recycled with the sub-rows of another news
        // bubble.
        newsLinear.removeAllViews();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
        JsonArray jsonArray = jsonObject.getAsJsonArray("data");

        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObjectData = jsonArray.get(i).getAsJsonObject();
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_listen_news_item, null);
            TextView bookNameTv = (TextView) view.findViewById(R.id.bookNameTv);
            View lineView = view.findViewById(R.id.lineView);
            if (i == jsonArray.size() - 1) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // Numbering starts at 1, so the third entry reads 3、 followed by three spaces and its
            // title.
            bookNameTv.setText((i + 1) + "、   " + jsonObjectData.get("TheTitle").getAsString());
            newsLinear.addView(view);
            view.setOnClickListener(v -> {
                ButtonUtil.setUnenable(v);
                ((DaoAudioActivity) mContext).openWebView(jsonObjectData.get("Url").getAsString());
            });
        }
    }

    /**
     * Translation card: the EditText holds the source text from WordTroughDictionary's
     * ApplicationValue, and transTv holds action_say. The copy icon copies transTv, and an editor
     * action sends the edited text to adapter.changeTransLate together with this row's position
     * and the EditText.
     */
    public static void createTranslate(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel,
                                       DaoAudioAdapter adapter, int position) {
        EditText mTransInputEdit = (EditText) convertView.findViewById(R.id.mTransInputEdit);
        // Turning off horizontal scrolling and allowing many lines makes long input wrap onto
        // several lines instead of scrolling sideways on a single line.
        mTransInputEdit.setHorizontallyScrolling(false);
        mTransInputEdit.setMaxLines(1000);
        TextView transTv = (TextView) convertView.findViewById(R.id.transTv);

        ImageView copyIv = (ImageView) convertView.findViewById(R.id.copyTransIv);
        ReturnData data = (ReturnData) xiaoDaoModel.content;
        mTransInputEdit.setText(data.response_nlp.WordTroughDictionary.get("ApplicationValue"));

        transTv.setText(data.action_say);

        copyIv.setOnClickListener(view -> {
            String trans = transTv.getText().toString();
            PhoneUtil.copyBoard(mContext, trans, "transfer");
        });

        // While a finger is down the parent is asked not to intercept the touch, so dragging
        // inside the EditText is not taken over by the surrounding list; returning false lets the
        // EditText still handle the event itself.
        mTransInputEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        // Reacts to any editor action, whatever actionId it carries, and returning true marks the
        // action as handled.
        mTransInputEdit.setOnEditorActionListener((v, actionId, event) -> {
            final String keyWord = mTransInputEdit.getText().toString();
            adapter.changeTransLate(keyWord, position, mTransInputEdit);
            return true;
        });
    }

    /**
     * Encyclopedia card: text comes from the "data" object's Content and Title, the image from its
     * Image URL, and a tap opens ChildrenData.ClickLink.
     */
    public static void createBaike(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ImageView baikeIv = (ImageView) convertView.findViewById(R.id.baikeIv);
        TextView baikeNameTv = (TextView) convertView.findViewById(R.id.baikeNameTv);
        TextView baikeDetailTv = (TextView) convertView.findViewById(R.id.baikeDetailTv);

        ReturnData data = (ReturnData) xiaoDaoModel.content;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
        JsonObject jsonObjectChildren = jsonObject.getAsJsonObject("ChildrenData");
        JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
        baikeDetailTv.setText(jsonObjectData.get("Content").getAsString());
        baikeNameTv.setText(jsonObjectData.get("Title").getAsString());

        GlideApp.with(mContext).load(jsonObjectData.get("Image").getAsString())
                .error(R.mipmap.zhanwei_icon)
                .into(baikeIv);
        // Overwrites the Title set above, so the name shown is the WordTroughDictionary
        // ApplicationValue entry.
        baikeNameTv.setText(data.response_nlp.WordTroughDictionary.get("ApplicationValue"));

        convertView.setOnClickListener(v -> {
            ButtonUtil.setUnenable(v);
            ((DaoAudioActivity) mContext).openWebView(jsonObjectChildren.get("ClickLink").getAsString());
        });
    }

    /**
     * Weather card: WeatherUtil.getWeatherShow turns response_data into a map, and the keys
     * weather, thenTemp, wind and temp fill the texts; the icon resource comes from
     * getWeatherMipmap of thenWeather and is loaded through Glide.
     */
    public static void createWeather(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        ImageView weatherIv = (ImageView) convertView.findViewById(R.id.weatherIv);
        TextView weatherTv = (TextView) convertView.findViewById(R.id.weatherTv);
        TextView tempTv = (TextView) convertView.findViewById(R.id.tempTv);
        TextView windTv = (TextView) convertView.findViewById(R.id.windTv);
        TextView tempScapTv = (TextView) convertView.findViewById(R.id.tempScapTv);

        ReturnData data = (ReturnData) xiaoDaoModel.content;
        Map<String, String> weaMap = WeatherUtil.getWeatherShow(data.response_data);
        weatherTv.setText(weaMap.get("weather"));
        tempTv.setText(weaMap.get("thenTemp"));
        windTv.setText(weaMap.get("wind"));
        tempScapTv.setText(weaMap.get("temp"));
        Glide.with(mContext).load(WeatherUtil.getWeatherMipmap(weaMap.get("thenWeather"))).into(weatherIv);
    }

    /**
     * Lottery card: a header with the draw number, a row of red then blue balls spaced evenly
     * across the screen, and a prize table with a label row.
     */
    public static void createCaiPiao(Context mContext, View convertView, XiaoDaoModel xiaoDaoModel) {
        TextView lotteryNameTv = (TextView) convertView.findViewById(R.id.lotteryNameTv);
        TextView prizeResultTv = (TextView) convertView.findViewById(R.id.prizeResultTv);
        LinearLayout ballLinear = (LinearLayout) convertView.findViewById(R.id.ballLinear);
        LinearLayout prizeLinear = (LinearLayout) convertView.findViewById(R.id.prizeLinear);

        ReturnData data = (ReturnData) xiaoDaoModel.content;
        lotteryNameTv.setText(data.response_nlp.WordTroughDictionary.get("LotteryT"));
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(data.response_data, JsonObject.class);
        JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");

        // Header is update followed by "  第", the draw number and "期开奖结果". The number comes from
        // the LotteryNumbe entry when it is non-empty, otherwise from iss10 up to its first
        // underscore: "123_x" gives 123.
        String updateStr = jsonObjectData.get("update").getAsString();
        String number = data.response_nlp.WordTroughDictionary.get("LotteryNumbe");
        if (number != null && number.length() > 0) {
            updateStr += "  第";
            updateStr += number;
            updateStr += "期开奖结果";
        } else {
            String iss = jsonObjectData.get("iss10").getAsString();
            iss = iss.split("_")[0];
            updateStr += "  第";
            updateStr += iss;
            updateStr += "期开奖结果";
        }
        prizeResultTv.setText(updateStr);
        String result = jsonObjectData.get("result").getAsString();
        // The character class matches a literal pipe, since a bare | would be regex alternation.
        // "01,02,03|04" yields red 01, 02, 03 and blue 04, with length 4; without a pipe every
        // number is red and length equals the red count.
        String[] results = result.split("[|]");
        // Cleared so that a recycled row does not keep the balls of an earlier draw.
        ballLinear.removeAllViews();
        String[] redBalls;
        redBalls = results[0].split(",");
        String[] blueBalls = new String[]{};
        int length = redBalls.length;
        if (results.length >= 2) {
            blueBalls = results[1].split(",");
            length = redBalls.length + blueBalls.length;
        }

        //添加第一个球
        for (int j = 0; j < redBalls.length; j++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_caipiao_ball, null);
            TextView ballTv = (TextView) view.findViewById(R.id.ballTv);
            ballTv.setText(redBalls[j]);
            ballTv.setBackgroundResource(R.mipmap.red_ball_caipiao);
            // The first red ball keeps its layout margins, and every later ball gets the computed
            // left gap.
            if (j != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ballTv.getLayoutParams();
                // Spreads the balls evenly across the row. The row width is the screen width minus
                // 60dp, less 30dp for each ball, and the remainder is shared among the length - 1
                // gaps. With a width of 1080, dip2px giving 180 and 90, and 7 balls: (1080 - 180 -
                // 630) / 6 = 45 px before each ball after the first. The divisor is never zero
                // here: this branch runs only when redBalls has at least two balls.
                int left = (MesureScreen.getScreenWidth(mContext)
                        - MesureScreen.dip2px(mContext, 60)
                        - MesureScreen.dip2px(mContext, 30) * length)
                        / (length - 1);
                params.setMargins(left, 0, 0, 0);
                ballTv.setLayoutParams(params);
            }
            ballLinear.addView(view);
        }
        //添加第二个球
        for (int j = 0; j < blueBalls.length; j++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_caipiao_ball, null);
            TextView ballTv = (TextView) view.findViewById(R.id.ballTv);
            ballTv.setText(blueBalls[j]);
            ballTv.setBackgroundResource(R.mipmap.blue_ball_caipiao);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ballTv.getLayoutParams();
            // Uses the same gap as the red balls, measured over the total count. It also goes
            // before the first blue ball, so the gap after the last red ball matches the others.
            // This loop runs only when blueBalls is non-empty, and redBalls always has at least one
            // element, so length is at least 2 and the divisor is never zero.
            int left = (MesureScreen.getScreenWidth(mContext)
                    - MesureScreen.dip2px(mContext, 60)
                    - MesureScreen.dip2px(mContext, 30) * (length))
                    / (length - 1);
            params.setMargins(left, 0, 0, 0);
            ballTv.setLayoutParams(params);

            ballLinear.addView(view);
        }

        // Each "|"-separated prize entry is split on "_", and fields 0, 2 and 3 go into the three
        // columns: "A_B_100_C" gives A, 100元 and C, while field 1 is not shown.
        prizeLinear.removeAllViews();
        String prize = jsonObjectData.get("prize").getAsString();
        String[] prizes = prize.split("[|]");
        for (int j = 0; j < prizes.length; j++) {
            //添加title
            if (j == 0) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_caipiao_prize, null);
                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                tv1.setText("奖项");
                tv1.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color6));
                tv2.setText("奖金");
                tv2.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color6));
                tv3.setText("中奖条件");
                tv3.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color6));

                prizeLinear.addView(view);
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_xiaodao_left_caipiao_prize, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);

            String[] prizeItems = prizes[j].split("_");
            tv1.setText(prizeItems[0]);
            tv1.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color4));
            // The font tag colors only the amount; a span color takes precedence over the
            // TextView's text color, so the setTextColor below affects just the trailing 元.
            tv2.setText(Html.fromHtml("<font color='#B7253B'>" + prizeItems[2] + "</font>" + "元"));
            tv2.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color4));
            tv3.setText(prizeItems[3]);
            tv3.setTextColor(mContext.getResources().getColor(R.color.xiaodao_item_color4));

            prizeLinear.addView(view);
        }
    }

}
