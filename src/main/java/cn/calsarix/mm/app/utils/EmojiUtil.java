/*
 * Builds random emoji strings from hex code points and detects or masks such characters in text,
 * one UTF-16 char at a time. isEmojiCharacter decides what counts, containsEmoji scans for any
 * such char, and filterEmoji replaces each one, or each surrogate pair, with "[表情]". The Chinese
 * checks are separate and test single chars against a fixed range.
 */
package cn.calsarix.mm.app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmojiUtil {

    /**
     * Returns one to five emoji drawn at random from the list below, with repeats allowed.
     */
    public static String getEmoji() {
        List<String> mEmojiList = new ArrayList<>();
        mEmojiList.add(getEmoji("1F601"));
        mEmojiList.add(getEmoji("1F602"));
        mEmojiList.add(getEmoji("1F603"));
        mEmojiList.add(getEmoji("1F604"));
        mEmojiList.add(getEmoji("1F605"));
        mEmojiList.add(getEmoji("1F607"));
        mEmojiList.add(getEmoji("1F608"));
        mEmojiList.add(getEmoji("1F609"));
        mEmojiList.add(getEmoji("1F610"));
        mEmojiList.add(getEmoji("1F611"));
        mEmojiList.add(getEmoji("1F612"));
        mEmojiList.add(getEmoji("1F613"));
        mEmojiList.add(getEmoji("1F614"));
        mEmojiList.add(getEmoji("1F614"));
        mEmojiList.add(getEmoji("1F615"));
        mEmojiList.add(getEmoji("1F616"));
        mEmojiList.add(getEmoji("1F617"));
        mEmojiList.add(getEmoji("1F618"));
        mEmojiList.add(getEmoji("1F619"));
        mEmojiList.add(getEmoji("1F620"));
        Random random =new Random();
        // nextInt(6) gives 0 to 5 and a 0 is raised to 1, so draws of 0 and 1 both yield a single
        // emoji.
        int count =random.nextInt(6);
        if(count == 0){
            count = 1;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0;i<count;i++){
            stringBuffer.append(mEmojiList.get(random.nextInt(mEmojiList.size()-1)));
        }
        return stringBuffer.toString();
    }

    /**
     * Parses value as a hex code point. For example, "1F601" gives 0x1F601, which is above 0xFFFF,
     * so the result is a surrogate pair of two chars. Non-hex input throws NumberFormatException.
     */
    public static String getEmoji(String value) {
        int hex = Integer.parseInt(value, 16);
        return new String(Character.toChars(hex));
    }

    //过滤emoji
    public static String filterEmoji(String source) {
        if (!containsEmoji(source)) {
            return source;
        }
        StringBuilder buf = null;
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // Flagged chars include lone surrogates and control characters, and these are replaced
            // by the marker as well.
            if (!isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }

                buf.append(codePoint);
            } else {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append("[表情]");
                // 代理对(一个表情的两半)只换一次
                if (Character.isHighSurrogate(codePoint) && i + 1 < len && Character.isLowSurrogate(source.charAt(i + 1))) {
                    i++;
                }
            }
        }

        if (buf == null) {
            return "";
        } else {
            if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串
                return source;
            } else {
                return buf.toString();
            }
        }

    }

    /**
     * 判断是否含有emoji表情
     *
     * @param text
     * @return 含有返回true
     */
    public static boolean containsEmoji(String text) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            if (isEmojiCharacter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断字符串是否含有中文字符
     *
     * @param str
     * @return 含有返回true
     */
    public static boolean isHaveChinese(String str) {
        if (str == null) {
            return false;
        }

        for (char c : str.toCharArray()) {
            if (isChinese(c)) {
                return true;// 有一个中文字符就返回
            }
        }

        return false;
    }

    /**
     * Tests one UTF-16 unit, so ideographs outside 0x4E00 to 0x9FA5 return false, including any
     * stored as surrogate pairs.
     */
    public static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;// 根据Unicode范围判断
    }

    /**
     * EMOJI表情匹配：不属于普通文本字符范围的字符视为表情
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD pass. Other chars below 0x20,
        // 0xD800 to 0xDFFF, and 0xFFFE to 0xFFFF are flagged. Emoji above 0xFFFF are caught
        // through their surrogates; for example, 0x1F601 is stored as 0xD83D 0xDE01.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) &&
                (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) && ((codePoint < 0x10000)
                || (codePoint > 0x10FFFF));
    }


}
