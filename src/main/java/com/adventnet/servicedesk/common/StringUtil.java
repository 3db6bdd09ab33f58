package com.adventnet.servicedesk.common;

import java.util.regex.Pattern;

/**
 * Text helpers called from the expression text of the matrix report designs.
 */
public class StringUtil {

    /** Control characters other than tab, line feed and carriage return. */
    private static final Pattern VULNERABLE = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]");
    private static final Pattern LINE_BREAK_TAG = Pattern.compile("(?i)<br\\s*/?>|</(p|div|li|tr|h[1-6])\\s*>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private static final StringUtil INSTANCE = new StringUtil();

    public static StringUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the control characters that a report export cannot carry.
     */
    public String replaceVulnarableChar(String text) {
        return text == null ? null : VULNERABLE.matcher(text).replaceAll("");
    }

    /**
     * The text of an HTML value without its tags, trimmed and cut to length characters (-1: no
     * limit). Line breaks and the ends of blocks become line feeds; character entities stay.
     */
    public String getUnHTMLTrimmedString(String html, int length) {
        if (html == null) {
            return null;
        }
        String text = TAG.matcher(LINE_BREAK_TAG.matcher(html).replaceAll("\n")).replaceAll("").trim();
        return length >= 0 && text.length() > length ? text.substring(0, length) : text;
    }
}
