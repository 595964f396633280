// Stand-in for the voice assistant's cloud services (NLP, speech synthesis, skills catalogue, official notices, local
// services, weather), which can't be had: a keyword table and a small data file (stubs/data/assistant.json).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NLP: the first rule of the table whose pattern matches the whole text gives the intent, its named groups the
 * slots; an intent said without its slot asks back and keeps the session. Intents with data answer from the data
 * file or compute it (time, sums, days to a festival, the almanac's calendar part). Speech synthesis records the
 * text and answers a short tone.
 */
public final class Assistant {
    private static final String WEEK = "日一二三四五六";
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥", ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final Pattern GROUP = Pattern.compile("\\(\\?<([a-zA-Z]+)>");
    private static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>(); // session -> {alias, slot}
    private static Map<String, Object> data;
    private static int seq;

    @SuppressWarnings("unchecked")
    static void register() {
        try {
            data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/data/assistant.json")), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route("/NLP/NLPService/", Assistant::nlp);
        StubServer.route("/baiDuAi", Assistant::tts);
        StubServer.route("/DomainJoinIntention/List", Assistant::skills);
        StubServer.route("/GovernmentWebContent/SearchGovernment", Assistant::government);
        StubServer.route("/LocalService/SearchHouseKeepingMore", r -> shops(r, false));
        StubServer.route("/LocalService/SearchLocalService", r -> shops(r, true));
        StubServer.route("/weatherApi", Assistant::weatherApi);
    }

    /** A part of the data file (e.g. "music", "books"). */
    static Object data(String key) {
        return data.get(key);
    }

    /** The texts sent to speech synthesis so far, oldest first. */
    public static List<String> spoken() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    // ---- NLP ----

    @SuppressWarnings("unchecked")
    static Object nlp(StubServer.Req r) {
        Map<String, Object> request = (Map<String, Object>) r.params.get("request");
        String text = String.valueOf(request.get("query")).trim().replaceAll("[。？！?!，,]+$", "");
        Map<String, Object> info = (Map<String, Object>) request.get("query_info");
        String city = info == null || info.get("city") == null ? null : String.valueOf(info.get("city"));
        Map<String, String> slots = new LinkedHashMap<>();
        Map<String, Object> rule = null;
        String[] pending = r.str("session_id") == null ? null : SESSIONS.remove(r.str("session_id"));
        if (pending != null) {
            rule = rule(pending[0]);
            slots.put(pending[1], text.replaceFirst("^(打给|发给|给)", ""));
        } else if (map("chat").containsKey(text)) {
            rule = StubServer.map("alias", "Chat");
        } else {
            for (Object o : (List<Object>) data.get("intents")) {
                for (Object p : (List<Object>) ((Map<String, Object>) o).get("patterns")) {
                    Matcher m = Pattern.compile((String) p).matcher(text);
                    if (m.matches()) {
                        rule = (Map<String, Object>) o;
                        for (Matcher g = GROUP.matcher((String) p); g.find(); ) {
                            String v = m.group(g.group(1));
                            if (v != null && !v.trim().isEmpty()) {
                                slots.put(g.group(1), v.trim());
                            }
                        }
                        break;
                    }
                }
                if (rule != null) {
                    break;
                }
            }
        }
        if (rule == null) {
            return StubServer.map("error_code", 1, "error_msg", "", "result", null);
        }
        String alias = (String) rule.get("alias");
        if (rule.get("ask") != null && slots.isEmpty()) {
            String session = "s" + (++seq);
            SESSIONS.put(session, new String[] {alias, "ApplicationValue"});
            return result("clarify", session, (String) rule.get("ask"), "{}", alias, slots, null);
        }
        Object[] answer = answer(alias, text, slots, city);
        if (answer[0] == null) {
            return result("satisfy", "", (String) answer[1], "{}", "Chat", slots, null);
        }
        return result("satisfy", "", (String) answer[1], Json.write(answer[0]), alias, slots, (String) rule.get("domain"));
    }

    private static Object result(String type, String session, String say, String responseData, String alias, Map<String, String> slots, String domain) {
        Map<String, Object> nlp = StubServer.map("IntentionsAlias", alias, "WordTroughDictionary", slots, "domainName", domain);
        return StubServer.map("error_code", 0, "error_msg", "", "result", Collections.singletonList(StubServer.map(
                "action_type", type, "session_id", session, "action_say", say, "response_data", responseData, "response_nlp", nlp)));
    }

    /** {response data (null: a plain "Chat" answer), the sentence to say}; fills normalised slots. */
    @SuppressWarnings("unchecked")
    private static Object[] answer(String alias, String text, Map<String, String> slots, String city) {
        String value = slots.getOrDefault("ApplicationValue", "");
        switch (alias) {
            case "Chat":
                return new Object[] {null, map("chat").get(text)};
            case "QueryThisTime": {
                LocalDateTime now = LocalDateTime.now();
                return new Object[] {new LinkedHashMap<>(), text.matches(".*(几号|星期|周几).*")
                        ? "今天是" + now.getMonthValue() + "月" + now.getDayOfMonth() + "日星期" + WEEK.charAt(now.getDayOfWeek().getValue() % 7)
                        : "现在是" + now.getHour() + "点" + now.getMinute() + "分"};
            }
            case "QueryWeather":
            case "QueryTemperature":
            case "QuerytRun": {
                String c = slots.getOrDefault("CityName", city == null ? (String) data.get("defaultCity") : city).replaceAll("[市的]$", "");
                Map<String, Object> w = (Map<String, Object>) map("weather").get(c);
                if (w == null) {
                    return new Object[] {null, "暂时查不到" + c + "的天气"};
                }
                slots.put("CityName", c);
                String weather = w.get("dayweather").equals(w.get("nightweather")) ? (String) w.get("dayweather") : w.get("dayweather") + "转" + w.get("nightweather");
                String say = alias.equals("QuerytRun") ? (weather.contains("雨") ? c + "今天有雨，出门记得带伞" : c + "今天不会下雨")
                        : alias.equals("QueryTemperature") ? c + "今天" + w.get("nighttemp") + "到" + w.get("daytemp") + "度"
                        : c + "今天" + weather + "，" + w.get("nighttemp") + "到" + w.get("daytemp") + "度，" + w.get("daywind") + "风" + w.get("daypower") + "级";
                return new Object[] {StubServer.map("data", w), say};
            }
            case "QueryBaiKe": {
                Map<String, Object> b = (Map<String, Object>) map("baike").get(value);
                if (b == null) {
                    return new Object[] {null, "我还不知道" + value + "是什么"};
                }
                return new Object[] {StubServer.map("data", StubServer.map("Title", b.get("Title"), "Content", b.get("Content"), "Image", b.get("Image")),
                        "ChildrenData", StubServer.map("ClickLink", b.get("ClickLink"))), b.get("Content")};
            }
            case "QueryLottery": {
                Map<String, Object> l = (Map<String, Object>) map("lottery").get(slots.get("LotteryT"));
                return new Object[] {StubServer.map("data", l), slots.get("LotteryT") + "第" + String.valueOf(l.get("iss10")).split("_")[0]
                        + "期开奖号码是" + String.valueOf(l.get("result")).replace("|", "，蓝球")};
            }
            case "QueryLanguage": {
                String en = (String) map("translate").get(value);
                return en == null ? new Object[] {null, "我还不会翻译" + value} : new Object[] {StubServer.map("data", StubServer.map("src", value, "dst", en)), en};
            }
            case "QueryNews":
                return new Object[] {StubServer.map("data", data.get("news")), "为您找到以下新闻"};
            case "SearchKeywords":
                return new Object[] {StubServer.map("data", StubServer.map("SearchUrl", "http://server.example/search?wd=" + enc(value))), "为您搜索" + value};
            case "PlayVideo":
                return new Object[] {StubServer.map("data", StubServer.map("VideoUrl", "http://server.example/video?q=" + enc(value))), "为您找到" + value + "的视频"};
            case "QueryPoetry": {
                Map<String, Object> poem = find("poetry", value, "Author", "Title");
                if (poem == null) {
                    return new Object[] {null, "没有找到" + value + "这首诗"};
                }
                return new Object[] {StubServer.map("data", Collections.singletonList(poem)), poem.get("Title") + "，" + poem.get("Author") + "，" + poem.get("Description")};
            }
            case "PlaySong": {
                Map<String, Object> song = find("music", value, "Songname", "Artistname");
                if (song == null) {
                    return new Object[] {null, "没有找到" + value + "这首歌"};
                }
                return new Object[] {StubServer.map("data", song), "为您播放" + song.get("Artistname") + "的" + song.get("Songname")};
            }
            case "ReadingBook": {
                Map<String, Object> book = find("books", value, "BookName", "Author");
                if (book == null) {
                    return new Object[] {null, "没有找到" + value + "这本书"};
                }
                return new Object[] {StubServer.map("data", book), "为您打开《" + book.get("BookName") + "》"};
            }
            case "QueryRiddle": {
                Map<String, Object> riddle = (Map<String, Object>) next("riddles");
                return new Object[] {StubServer.map("data", riddle), riddle.get("RiddleQuestion")};
            }
            case "QueryHuangLi": {
                Map<String, Object> day = almanac(LocalDate.now());
                return new Object[] {StubServer.map("data", day, "ChildrenData", StubServer.map("ClickLink", "http://server.example/huangli")),
                        "今天宜" + day.get("W_ShiYi") + "，忌" + day.get("W_Ji")};
            }
            case "QueryZFCLWebsite":
                return new Object[] {StubServer.map("data", StubServer.map("WebSite", data.get("zfclWebsite"))), "为您打开防走失平台"};
            case "QueryZFCLTypeList": {
                String c = slots.getOrDefault("CityName", city == null ? (String) data.get("defaultCity") : city);
                String type = slots.getOrDefault("TypeName", "寻人启事");
                List<Object> page = notices(c, type, 1);
                return page.isEmpty() ? new Object[] {null, "没有找到" + c + "的" + type}
                        : new Object[] {StubServer.map("data", page), "为您找到" + c + "的" + type + "，说第几条可以打开"};
            }
            case "QueryLocalService": {
                String c = city == null ? (String) data.get("defaultCity") : city;
                List<Object> page = shops(value, c, null, 1);
                return page.isEmpty() ? new Object[] {null, "没有找到" + value + "服务"}
                        : new Object[] {StubServer.map("data", page), "为您找到以下" + value + "服务，说第几家可以联系"};
            }
            case "Operation":
                slots.put("OperationValue", operation(slots.get("OperationValue")));
                return new Object[] {new LinkedHashMap<>(), ""};
            case "PhoneVoiceSize":
                slots.put("VoiceSize", slots.get("VoiceSize").matches(".*(大|高).*") ? "+" : "-");
                return new Object[] {new LinkedHashMap<>(), ""};
            case "PhoneScreenZero":
                slots.put("ScreenIntensity", slots.get("ScreenIntensity").matches(".*(亮|提高).*") ? "+" : "-");
                return new Object[] {new LinkedHashMap<>(), ""};
            case "PhoneControl":
                slots.put("ModelState", slots.get("ModelState").matches("打开|开启|启动") ? "open" : "close");
                return new Object[] {new LinkedHashMap<>(), ""};
            case "CallPhone":
            case "SendMessage":
            case "SaveAddressBook":
            case "ListeningBook":
                return new Object[] {new LinkedHashMap<>(), ""};
            default: {
                String result = common(alias, value);
                return new Object[] {StubServer.map("data", StubServer.map("result", result)), result};
            }
        }
    }

    /** The answer text of the question-and-answer intents. */
    @SuppressWarnings("unchecked")
    private static String common(String alias, String value) {
        switch (alias) {
            case "QueryGarbageClassification": {
                Object kind = map("garbage").get(value);
                return kind == null ? "暂时不知道" + value + "属于什么垃圾" : value + "是" + kind;
            }
            case "Calculator":
                try {
                    return value + "等于" + new Calc(cnNumbers(value)).value().stripTrailingZeros().toPlainString();
                } catch (ArithmeticException e) {
                    return "这个算不出来";
                }
            case "FestivalDistance": {
                Object date = map("festivals").get(value);
                if (date == null) {
                    return "我还不知道" + value + "是哪天";
                }
                LocalDate today = LocalDate.now(), day = MonthDay.parse("--" + date).atYear(today.getYear());
                long days = ChronoUnit.DAYS.between(today, day.isBefore(today) ? day.plusYears(1) : day);
                return days == 0 ? "今天就是" + value : "离" + value + "还有" + days + "天";
            }
            case "DTAnimalSignInfo":
                return (String) map("animalSigns").get(value);
            case "TellJokes":
                return (String) next("jokes");
            default: {
                Map<String, Object> disease = (Map<String, Object>) map("medical").get(value);
                return disease == null ? "暂时没有" + value + "的相关信息" : (String) disease.get(alias);
            }
        }
    }

    /** "第三个" style numbers become "3"; playback words become the player's operations. */
    private static String operation(String said) {
        if (said.matches("更多|换一批|下一页|还有吗")) {
            return "more";
        }
        if (said.startsWith("上一")) {
            return "last";
        }
        if (said.startsWith("下一")) {
            return "next";
        }
        if (said.equals("继续播放")) {
            return "play";
        }
        if (said.startsWith("暂停")) {
            return "pause";
        }
        if (said.matches("关闭播放|停止播放")) {
            return "closePlay";
        }
        return cnNumbers(said);
    }

    /** Replaces each run of Chinese numerals (up to the hundreds) with its digits: "十二加三" gives "12加3". */
    static String cnNumbers(String s) {
        Matcher m = Pattern.compile("[零一二两三四五六七八九十百]+").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int total = 0, digit = 0;
            for (char c : m.group().toCharArray()) {
                int d = "零一二三四五六七八九".indexOf(c);
                if (c == '两') {
                    d = 2;
                }
                if (d >= 0) {
                    digit = d;
                } else {
                    total += (digit == 0 ? 1 : digit) * (c == '十' ? 10 : 100);
                    digit = 0;
                }
            }
            m.appendReplacement(out, String.valueOf(total + digit));
        }
        return m.appendTail(out).toString();
    }

    /** Arithmetic with + - * / (also 加 减 乘 除 × ÷) and the usual precedence. */
    private static final class Calc {
        private final String s;
        private int i;

        Calc(String expression) {
            s = expression.replace("乘以", "*").replace("除以", "/").replace("加", "+").replace("减", "-").replace("乘", "*")
                    .replace("除", "/").replace("×", "*").replace("÷", "/").replace(" ", "");
        }

        BigDecimal value() {
            BigDecimal v = term();
            while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                v = s.charAt(i++) == '+' ? v.add(term()) : v.subtract(term());
            }
            return v;
        }

        private BigDecimal term() {
            BigDecimal v = number();
            while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
                v = s.charAt(i++) == '*' ? v.multiply(number()) : v.divide(number(), 6, java.math.RoundingMode.HALF_UP);
            }
            return v;
        }

        private BigDecimal number() {
            int start = i;
            while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                i++;
            }
            return new BigDecimal(s.substring(start, i));
        }
    }

    /** The day's almanac: the calendar part computed, the lunar date and the good and bad deeds from the data file. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> almanac(LocalDate d) {
        // Only the first almanac entry is ever copied, so the lunar date and the good and bad
        // deeds come out the same on every day. A real almanac gives each day its own.
        Map<String, Object> day = new LinkedHashMap<>((Map<String, Object>) ((List<Object>) data.get("almanac")).get(0));
        int year = Math.floorMod(d.getYear() - 4, 60), dayIndex = (int) Math.floorMod(d.toEpochDay() + 17, 60L);
        int month = Math.floorMod(d.getMonthValue() - (d.getDayOfMonth() < 6 ? 1 : 0) - 2, 12); // months from 寅 (February)
        int monthStem = ((year % 10) % 5 * 2 + 2 + month) % 10;
        day.put("W_Year", String.valueOf(d.getYear()));
        day.put("W_Month", String.valueOf(d.getMonthValue()));
        day.put("W_Day", String.valueOf(d.getDayOfMonth()));
        day.put("W_XingQi", "星期" + WEEK.charAt(d.getDayOfWeek().getValue() % 7));
        day.put("W_GZYear", "" + STEMS.charAt(year % 10) + BRANCHES.charAt(year % 12) + "年");
        day.put("W_GZMonth", "" + STEMS.charAt(monthStem) + BRANCHES.charAt((month + 2) % 12) + "月");
        day.put("W_GZDay", "" + STEMS.charAt(dayIndex % 10) + BRANCHES.charAt(dayIndex % 12) + "日");
        day.put("W_ShengXiao", "属" + ANIMALS.charAt(year % 12));
        day.put("W_XingZuo", star(d));
        return day;
    }

    private static String star(LocalDate d) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int m = d.getMonthValue();
        return names[d.getDayOfMonth() >= starts[m - 1] ? m : m - 1];
    }

    // ---- speech synthesis ----

    static Object tts(StubServer.Req r) {
        if (!Auth.valid(r.str("userid"), r.str("token"))) {
            return StubServer.fail(401, "登录已失效");
        }
        SPOKEN.add(r.str("content"));
        System.out.println("[tts] " + r.str("content"));
        // Every text gets back the same short 440 Hz tone. A real speech synthesis service answers
        // with the text spoken.
        return tone();
    }

    /** A tenth of a second of a quiet tone, as a WAV file. */
    private static byte[] tone() {
        int samples = 800;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0x46464952, 36 + samples * 2, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 16000, 0x100002, 0x61746164, samples * 2};
        for (int v : header) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
        for (int i = 0; i < samples; i++) {
            int v = (int) (2000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            out.write(v);
            out.write(v >> 8);
        }
        return out.toByteArray();
    }

    // ---- skills, notices, local services, weather ----

    @SuppressWarnings("unchecked")
    static Object skills(StubServer.Req r) {
        List<Object> all = (List<Object>) data.get("skills");
        int id = Integer.parseInt(r.str("ID"));
        boolean known = id >= 0 && id < all.size();
        return StubServer.map("returnCode", known ? 1 : -1, "resultdata", StubServer.map("data", known ? all.get(id) : new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    static Object government(StubServer.Req r) {
        Map<String, Object> q = (Map<String, Object>) r.params.get("resultData");
        String city = (String) q.get("Text"), type = (String) q.get("Type");
        List<Object> page = notices(city, type, Integer.parseInt(String.valueOf(q.get("PageIndex"))));
        if (page.isEmpty()) {
            return StubServer.map("returnCode", -100, "returnMsg", "没有更多了");
        }
        return StubServer.map("returnCode", 1, "returnMsg", "ok", "TTSText", "为您找到更多" + (type == null ? "信息" : type),
                "resultdata", StubServer.map("data", page));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> notices(String city, String type, int page) {
        List<Object> found = new ArrayList<>();
        for (Object o : (List<Object>) data.get("notices")) {
            Map<String, Object> n = (Map<String, Object>) o;
            if ((city == null || city.equals(n.get("city"))) && (type == null || type.equals(n.get("TypeName")))) {
                found.add(n);
            }
        }
        return page(found, page, ((Number) data.get("noticePageSize")).intValue());
    }

    @SuppressWarnings("unchecked")
    static Object shops(StubServer.Req r, boolean nearby) {
        Map<String, Object> q = (Map<String, Object>) r.params.get("resultData");
        String at = (String) q.get("loction");
        if (nearby && (at == null || !at.contains(","))) {
            return StubServer.map("returnCode", -10, "returnMsg", "无法获取您的位置");
        }
        List<Object> page = shops((String) q.get("type"), nearby ? null : (String) q.get("cityName"), nearby ? at : null,
                Integer.parseInt(String.valueOf(q.get("PageIndex"))));
        if (page.isEmpty()) {
            return StubServer.map("returnCode", -1, "returnMsg", nearby ? "附近没有更多了" : "没有更多了");
        }
        return StubServer.map("returnCode", 1, "returnMsg", "ok", "TTSText", nearby ? "为您找到附近的" + q.get("type") + "服务" : "为您找到更多" + q.get("type") + "服务",
                "resultdata", StubServer.map("data", page));
    }

    /** Shops of the type, in the city (null: any), or within reach of "lng,lat" (null: anywhere), nearest first. */
    @SuppressWarnings("unchecked")
    private static List<Object> shops(String type, String city, String at, int page) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : (List<Object>) data.get("shops")) {
            Map<String, Object> s = new LinkedHashMap<>((Map<String, Object>) o);
            if (!s.get("type").equals(type) || (city != null && !city.replaceAll("市$", "").equals(s.get("city")))) {
                continue;
            }
            long meters = 0;
            if (at != null) {
                String[] p = at.split(",");
                meters = Math.round(distance(Double.parseDouble(p[1]), Double.parseDouble(p[0]), ((Number) s.get("lat")).doubleValue(), ((Number) s.get("lng")).doubleValue()));
                if (meters > ((Number) data.get("nearbyMeters")).longValue()) {
                    continue;
                }
            }
            s.put("distance", String.valueOf(meters));
            found.add(s);
        }
        found.sort((a, b) -> Long.compare(Long.parseLong((String) a.get("distance")), Long.parseLong((String) b.get("distance"))));
        return page(new ArrayList<>(found), page, ((Number) data.get("shopPageSize")).intValue());
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The weather service's five-day forecast of a city. */
    @SuppressWarnings("unchecked")
    static Object weatherApi(StubServer.Req r) {
        Map<String, Object> w = (Map<String, Object>) map("weather").get(String.valueOf(r.str("city")).replaceAll("市$", ""));
        if (w == null) {
            return StubServer.map("code", "400", "msg", "未查询到该城市天气");
        }
        List<Object> forecast = new ArrayList<>();
        LocalDate today = LocalDate.now();
        // Each of the five days repeats today's weather for the city from the data file. A real
        // forecast gives each day its own.
        for (int i = 0; i < 5; i++) {
            LocalDate d = today.plusDays(i);
            forecast.add(StubServer.map("date", d.getDayOfMonth() + "日星期" + WEEK.charAt(d.getDayOfWeek().getValue() % 7), "type", w.get("dayweather"),
                    "high", "高温 " + w.get("daytemp") + "℃", "low", "低温 " + w.get("nighttemp") + "℃",
                    "fengxiang", w.get("daywind") + "风", "fengli", "<![CDATA[" + w.get("daypower") + "级]]>"));
        }
        LocalDate y = today.minusDays(1);
        Map<String, Object> yesterday = StubServer.map("date", y.getDayOfMonth() + "日星期" + WEEK.charAt(y.getDayOfWeek().getValue() % 7), "type", w.get("nightweather"),
                "high", "高温 " + w.get("daytemp") + "℃", "low", "低温 " + w.get("nighttemp") + "℃", "fx", w.get("nightwind") + "风", "fl", "<![CDATA[" + w.get("nightpower") + "级]]>");
        return StubServer.map("code", "200", "msg", "成功", "data", StubServer.map("forecast", forecast, "yesterday", yesterday));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String key) {
        return (Map<String, Object>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rule(String alias) {
        for (Object o : (List<Object>) data.get("intents")) {
            if (alias.equals(((Map<String, Object>) o).get("alias"))) {
                return (Map<String, Object>) o;
            }
        }
        throw new IllegalStateException(alias);
    }

    /** The first entry of the list whose fields contain the words (any entry for no words), or null when none does. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(String list, String words, String... fields) {
        List<Object> all = (List<Object>) data.get(list);
        for (Object o : all) {
            for (String f : fields) {
                Object v = ((Map<String, Object>) o).get(f);
                if (words.isEmpty() || v != null && (words.contains(v.toString()) || v.toString().contains(words))) {
                    return (Map<String, Object>) o;
                }
            }
        }
        return null;
    }

    /** The list's entries in turn. */
    private static synchronized Object next(String list) {
        List<?> all = (List<?>) data.get(list);
        return all.get(seq++ % all.size());
    }

    private static List<Object> page(List<Object> all, int page, int size) {
        int from = (page - 1) * size;
        return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
