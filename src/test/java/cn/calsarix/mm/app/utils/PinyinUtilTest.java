package cn.calsarix.mm.app.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Tests Chinese-to-pinyin conversion: tones are dropped, ü is written as v, Latin letters, digits
 * and spaces pass through unchanged, and characters that sound alike give the same string.
 */
public class PinyinUtilTest {

    @Test
    public void chineseBecomesToneLessPinyinOthersStay() {
        assertEquals("zhangwei", PinyinUtil.getPinyin("张伟"));
        assertEquals("lvxing", PinyinUtil.getPinyin("吕星"));
        assertEquals("Tom li 138", PinyinUtil.getPinyin("Tom 李 138"));
        assertEquals(PinyinUtil.getPinyin("王芳"), PinyinUtil.getPinyin("汪方"));
    }
}
