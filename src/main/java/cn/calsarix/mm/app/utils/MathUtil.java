/*
 * Maps a single Chinese numeral character to its int value.
 */
package cn.calsarix.mm.app.utils;

public class MathUtil {

    //把中文数字转化为对应的阿拉伯数字，无法识别时返回1
    public static int getDigital(String num) {
        // Only the exact strings 一 to 十 match, so "十二" or "" fall back to 1, and a null num throws
        // NullPointerException at the switch.
        switch (num) {
            case "一":
                return 1;
            case "二":
                return 2;
            case "三":
                return 3;
            case "四":
                return 4;
            case "五":
                return 5;
            case "六":
                return 6;
            case "七":
                return 7;
            case "八":
                return 8;
            case "九":
                return 9;
            case "十":
                return 10;

        }
        return 1;
    }
}
