package com.android.zcomponent.util;

public class StringUtil {

    /** True for null, "" and blanks only. */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
