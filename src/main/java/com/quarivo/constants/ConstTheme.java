/*
 * Hex theme colors plus helpers that wrap text in an HTML font tag of one of those colors; each
 * named helper calls buildFontColorText with its matching constant.
 */
package com.quarivo.constants;

public class ConstTheme {

    public static final String ColorMain = "#5086f3";
    public static final String ColorTextMain = "#333333";
    public static final String ColorTextGray = "#999999";
    public static final String ColorWarning = "#ff5252";
    public static final String ColorOrange = "#f97a13";

    /**
     * The color fills the first placeholder and the content the second, so
     * buildFontColorOrange("Due") gives <font color="#f97a13">Due</font>, with the content
     * inserted as given.
     */
    public static String buildFontColorText(String fontColor, String content) {
        return String.format("<font color=\"%s\">%s</font>", fontColor, content);
    }

    public static String buildFontColorTextMain(String content) {
        return buildFontColorText(ColorTextMain, content);
    }

    public static String buildFontColorTextGray(String content) {
        return buildFontColorText(ColorTextGray, content);
    }

    public static String buildFontColorMain(String content) {
        return buildFontColorText(ColorMain, content);
    }

    public static String buildFontColorWarning(String content) {
        return buildFontColorText(ColorWarning, content);
    }

    public static String buildFontColorOrange(String content) {
        return buildFontColorText(ColorOrange, content);
    }
}
