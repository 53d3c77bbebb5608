package com.zalnenor.bb10tool.utils;

public class StringUtils {
    /**
     * null或只含空白字符时返回true
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
