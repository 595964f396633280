// Stand-in for the CompressHelper library's string helper, which no registry serves.
package com.nanchen.compresshelper;

public class StringUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
