/*
 * Turns a weather JSON response into display strings and maps a weather phrase to an Android
 * mipmap resource id. getWeatherShow reads the response's "data" object with Gson and returns a
 * map with the keys "weather", "temp", "wind", "thenTemp" and "thenWeather". getWeatherMipmap
 * matches whole strings only, so a combined day-to-night phrase gets its own icon only when that
 * exact phrase has a case. Both methods are static and share no state.
 */
package cn.calsarix.mm.app.utils;

import cn.calsarix.mm.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取天气
 */

public class WeatherUtil {

    /**
     * 获取天气文字
     */
    public static Map<String, String> getWeatherShow(String data) {
        // 天气
        // 温度
        // 风力
        Map<String, String> mMap = new HashMap<>();
        // Every read below expects its key to be present. Gson's JsonObject.get returns null for a
        // missing key, so the following getAsString or getAsJsonObject call throws rather than
        // yielding an empty value.
        JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        String dayWeather = dataObject.get("dayweather").getAsString();
        String nightWeather = dataObject.get("nightweather").getAsString();
        // When day and night match, a single word is shown. Otherwise both are joined with 转: "晴"
        // and "多云" give "晴转多云", which is one of the few combined phrases getWeatherMipmap
        // recognises.
        if (dayWeather.equals(nightWeather)) {
            mMap.put("weather", "" + dayWeather);
        } else {
            mMap.put("weather", "" + dayWeather + "转" + nightWeather);
        }
        String dayTemp = dataObject.get("daytemp").getAsString();
        String nightTemp = dataObject.get("nighttemp").getAsString();
        // The night value is always written first and the day value second, with no numeric
        // comparison. For example, daytemp "28" and nighttemp "18" give "18℃~28℃".
        mMap.put("temp", nightTemp + "℃~" + dayTemp + "℃");
        String dayWind = dataObject.get("daywind").getAsString();
        String nightWind = dataObject.get("nightwind").getAsString();
        // The wind text is built in two steps: the direction part is set here, and the power part
        // is appended when the map entry is stored below.
        String wind = "";
        if (dayWind.equals(nightWind)) {
            wind = dayWind + "风";
        } else {
            // Each side gets its own 风 suffix. For example, day "东" and night "南" give "东风转南风".
            wind = dayWind + "风转" + nightWind + "风";
        }
        String dayPower = dataObject.get("daypower").getAsString();
        String nightPower = dataObject.get("nightpower").getAsString();
        // The power is appended straight onto the direction text with no separator. With wind
        // "东风", daypower "3" and nightpower "4", the stored value is "东风3~4级". With both powers
        // "3", it is "东风3级".
        if (dayPower.equals(nightPower)) {
            mMap.put("wind", wind + dayPower + "级");
        } else {
            mMap.put("wind", wind + dayPower + "~" + nightPower + "级");
        }
        //实况温度
        String thenTemp=dataObject.get("castRealData").getAsJsonObject().get("temperature").isJsonNull()?dataObject.get("daytemp").getAsString(): dataObject.get("castRealData").getAsJsonObject().get("temperature").getAsString();
        //实况天气
        String thenWeather=dataObject.get("castRealData").getAsJsonObject().get("weather").isJsonNull()?dataObject.get("dayweather").getAsString(): dataObject.get("castRealData").getAsJsonObject().get("weather").getAsString();
        // The live values come from the nested castRealData object. When its temperature or
        // weather is JSON null, the forecast daytemp or dayweather is used instead. This only
        // handles an explicit JSON null: castRealData must exist and be an object, and a missing
        // temperature or weather key makes get return null and throw.
        mMap.put("thenTemp",thenTemp+"℃");
        // The fallback here is the plain dayweather, not the combined "weather" entry. This value
        // is therefore always a single phrase from the response and never a 转-joined pair built by
        // this method.
        mMap.put("thenWeather",thenWeather);
        return mMap;
    }


    /**
     * 获取天气图标
     */
    public static int getWeatherMipmap(String weather){
        // The initial 0 is never returned, because every case and the default branch assign a real
        // mipmap id before the break.
        int mipmap=0;
        // Matching is by exact string equality. A null argument throws NullPointerException, and
        // any text not listed falls through to the unknown icon, including leading or trailing
        // spaces or an unlisted 转-joined phrase.
        switch (weather) {
            case "暴雪":
                mipmap = R.mipmap.baoxue_icon;
                break;
            case "暴雨":
                mipmap = R.mipmap.baoyu_icon;
                break;
            case "暴雨大到暴雨":
                mipmap = R.mipmap.baoyudaodabaoyu_icon;
                break;
            case "薄雾":
                mipmap = R.mipmap.bowu_icon;
                break;
            case "大暴雨":
                mipmap = R.mipmap.dabaoyu_icon;
                break;
            case "大暴雨到特大暴雨":
                mipmap = R.mipmap.dabaoyudaotedabaoyu_icon;
                break;
            case "大到暴雪":
                mipmap = R.mipmap.dadaobaoxue_icon;
                break;
            case "大到暴雨":
                mipmap = R.mipmap.dadaobaoyu_icon;
                break;
            case "大风":
                mipmap = R.mipmap.dafeng_icon;
                break;
            case "大雾":
                mipmap = R.mipmap.dawu_icon;
                break;
            case "大雪":
                mipmap = R.mipmap.daxue_icon;
                break;
            case "大雨":
                mipmap = R.mipmap.dayu_icon;
                break;
            case "冻雨":
                mipmap = R.mipmap.dongyu_icon;
                break;
            case "多云":
                mipmap = R.mipmap.duoyun_icon;
                break;
            case "风暴":
                mipmap = R.mipmap.fengbao_icon;
                break;
            case "浮尘":
                mipmap = R.mipmap.fuchen_icon;
                break;
            case "和风":
                mipmap = R.mipmap.hefeng_icon;
                break;
            case "极端降雨":
                mipmap = R.mipmap.jiduanjiangyu_icon;
                break;
            case "疾风":
                mipmap = R.mipmap.jifeng_icon;
                break;
            case "飓风":
                mipmap = R.mipmap.jufeng_icon;
                break;
            case "狂暴风":
                mipmap = R.mipmap.kuangbaofeng_icon;
                break;
            case "雷阵雨":
                mipmap = R.mipmap.leizhenyu_icon;
                break;
            case "雷阵雨伴有冰雹":
                mipmap = R.mipmap.leizhenyubanyoubingbao_icon;
                break;
            case "冷":
                mipmap = R.mipmap.leng_icon;
                break;
            case "烈风":
                mipmap = R.mipmap.liefeng_icon;
                break;
            case "龙卷风":
                mipmap = R.mipmap.longjuanfeng_icon;
                break;
            case "霾":
                mipmap = R.mipmap.mai_icon;
                break;
            // The slash is part of the label, so only the full "毛毛雨/细雨" text matches. Passing just
            // one of the two words falls to the default icon.
            case "毛毛雨/细雨":
                mipmap = R.mipmap.maomaoyu_or_xiyu_icon;
                break;
            case "浓雾":
                mipmap = R.mipmap.nongwu_icon;
                break;
            case "平静":
                mipmap = R.mipmap.pingjing_icon;
                break;
            // As with the drizzle case, only the exact slash-joined text "强风/劲风" selects this
            // icon.
            case "强风/劲风":
                mipmap = R.mipmap.qiangfeng_jinfeng_icon;
                break;
            case "强雷阵雨":
                mipmap = R.mipmap.qiangleizhenyu_icon;
                break;
            case "强浓雾":
                mipmap = R.mipmap.qiangnongwu_icon;
                break;
            case "强沙尘暴":
                mipmap = R.mipmap.qiangshachenbao_icon;
                break;
            case "强阵雨":
                mipmap = R.mipmap.qiangzhenyu_icon;
                break;
            case "晴":
                mipmap = R.mipmap.qing_icon;
                break;
            case "轻风":
                mipmap = R.mipmap.qingfeng_icon;
                break;
            // This is the only combined transition with a dedicated case. Other pairs produced by
            // getWeatherShow, such as "多云转晴", reach the default.
            case "晴转多云":
                mipmap = R.mipmap.qingjianduoyun_icon;
                break;
            case "热":
                mipmap = R.mipmap.re_icon;
                break;
            case "热带风暴":
                mipmap = R.mipmap.redaifengbao_icon;
                break;
            case "沙尘暴":
                mipmap = R.mipmap.shachenbao_icon;
                break;
            case "少云":
                mipmap = R.mipmap.shaoyun_icon;
                break;
            case "特大暴雨":
                mipmap = R.mipmap.tedabaoyu_icon;
                break;
            case "特强浓雾":
                mipmap = R.mipmap.teqiangnongwu_icon;
                break;
            case "微风":
                mipmap = R.mipmap.weifeng_icon;
                break;
            case "雾":
                mipmap = R.mipmap.wu_icon;
                break;
            case "小到中雪":
                mipmap = R.mipmap.xiaodaozhongxue_icon;
                break;
            case "小到中雨":
                mipmap = R.mipmap.xiaodaozhongyu_icon;
                break;
            case "小雪":
                mipmap = R.mipmap.xiaoxue_icon;
                break;
            case "小雨":
                mipmap = R.mipmap.xiaoyu_icon;
                break;
            case "雪":
                mipmap = R.mipmap.xue_icon;
                break;
            case "扬沙":
                mipmap = R.mipmap.yangsha_icon;
                break;
            case "严重霾":
                mipmap = R.mipmap.yanzongmai_icon;
                break;
            case "阴":
                mipmap = R.mipmap.yin_icon;
                break;
            case "有风":
                mipmap = R.mipmap.youfeng_icon;
                break;
            case "雨":
                mipmap = R.mipmap.yu_icon;
                break;
            case "雨夹雪":
                mipmap = R.mipmap.yujiaxue_icon;
                break;
            case "雨雪天气":
                mipmap = R.mipmap.yuxuetianqi_icon;
                break;
            case "阵雪":
                mipmap = R.mipmap.zhenxue_icon;
                break;
            case "阵雨":
                mipmap = R.mipmap.zhenyu_icon;
                break;
            case "阵雨夹雪":
                mipmap = R.mipmap.zhenyujiaxue_icon;
                break;
            case "中到大雪":
                mipmap = R.mipmap.zhongdaodaxue_icon;
                break;
            case "中到大雨":
                mipmap = R.mipmap.zhongdaodayu_icon;
                break;
            case "中度霾":
                mipmap = R.mipmap.zhongdumai_icon;
                break;
            case "中雪":
                mipmap = R.mipmap.zhongxue_icon;
                break;
            case "中雨":
                mipmap = R.mipmap.zhongyu_icon;
                break;
            case "重度霾":
                mipmap = R.mipmap.zongdumai_icon;
                break;
            // The explicit "未知" case returns the same icon as the default branch, so removing
            // either one leaves the result unchanged.
            case "未知":
                mipmap = R.mipmap.weizhi_icon;
                break;
            default:
                mipmap = R.mipmap.weizhi_icon;
                break;
        }
        // The result is an R.mipmap resource id and not a drawable itself. The caller has to
        // resolve it through Android resources, for example when setting an image.
        return mipmap;
    }
}
