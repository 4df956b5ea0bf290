package com.cysavan.publiclib.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern URL = Pattern.compile("^(https?|ftp|file)://[^\\s]+$", Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    /** The items joined with ",", as the server's id lists are sent. */
    public static String connectString(List<String> items) {
        return items == null ? "" : String.join(",", items);
    }

    /** Names joined for display. */
    public static String connectNameString(List<String> names) {
        return names == null ? "" : String.join("、", names);
    }

    /** The items of a "," joined list, empty ones left out. */
    public static List<String> splitString(String text) {
        List<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        for (String item : text.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** Compares two numbers written as strings: -1, 0 or 1; a string that is no number counts as 0. */
    public static int compareTo(String first, String second) {
        return toNumber(first).compareTo(toNumber(second));
    }

    private static BigDecimal toNumber(String text) {
        try {
            return new BigDecimal(text == null ? "0" : text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
