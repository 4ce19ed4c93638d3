package com.miviria.hikingmap.contents.utils;

/**
 * Text helpers for times and GPX output.
 */
public class StringUtils {

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on. For example 75000 gives
     * "1:15" and 3725000 gives "1:02:05".
     */
    public static String formatTime(long time) {
        long secs = time / 1000;
        long h = secs / 3600;
        long m = secs / 60 % 60;
        long s = secs % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%d:%02d", m, s);
    }

    /**
     * Wraps the text in a CDATA section; a "]]>" inside it is split across two sections. Null
     * gives an empty section.
     */
    public static String stringAsCData(String text) {
        if (text == null) {
            text = "";
        }
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    protected StringUtils() {
    }
}
