package com.tencent.tp;

/**
 * The code's hidden labels pass through here; this project decodes none and hands the text on.
 */
public class StringUtil {

    public static String decode(String text) {
        return text;
    }
}
