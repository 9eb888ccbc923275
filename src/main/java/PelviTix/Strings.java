package PelviTix;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * The engine's string helpers.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whole-name match, ignoring case. */
    public static boolean matches(String s, String name) {
        return equalsIgnoreCase(s, name);
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    /** Whether the collection holds s, compared as the flag says. */
    public static boolean contains(Collection<String> list, String s, boolean ignoreCase) {
        for (String item : list) {
            if (ignoreCase ? equalsIgnoreCase(item, s) : (item == null ? s == null : item.equals(s))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the array holds s, ignoring case. */
    public static boolean contains(String[] list, String s) {
        return contains(java.util.Arrays.asList(list), s, true);
    }

    public static boolean containsIgnoreCase(Collection<String> list, String s) {
        return contains(list, s, true);
    }

    public static String coalesce(String... values) {
        for (String v : values) {
            if (!isEmpty(v)) {
                return v;
            }
        }
        return null;
    }

    public static String firstNonEmpty(String... values) {
        return coalesce(values);
    }

    public static String defaultIfEmpty(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }

    public static boolean toBoolean(String s, boolean fallback) {
        if (isEmpty(s)) {
            return fallback;
        }
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1") || s.equalsIgnoreCase("on");
    }

    public static boolean isTrue(String s, boolean fallback) {
        return toBoolean(s, fallback);
    }

    public static boolean parseBoolean(String s, boolean fallback) {
        return toBoolean(s, fallback);
    }

    public static int toInt(String s, int fallback) {
        try {
            return isEmpty(s) ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseInt(String s, int fallback) {
        return toInt(s, fallback);
    }

    public static boolean isNumeric(String s) {
        return !isEmpty(s) && s.trim().matches("-?\\d+");
    }

    public static String fromInt(int i) {
        return Integer.toString(i);
    }

    /** A size such as " 255 " as digits; anything else as given. */
    public static String normalizeSize(String size) {
        return isNumeric(size) ? Integer.toString(toInt(size, 0)) : size;
    }

    /** Fills {0}, {1}, ... with the given values. */
    public static String format(String pattern, Object[] values) {
        return MessageFormat.format(pattern.replace("'", "''"), values);
    }

    /** Replaces the first occurrence of from, as in moving "me" of an item URL to its owner. */
    public static String replace(String s, String from, String to) {
        int at = s == null ? -1 : s.indexOf(from);
        return at < 0 ? s : s.substring(0, at) + to + s.substring(at + from.length());
    }

    /** Splits on the literal separator; empty parts are kept. */
    public static String[] split(String s, String separator) {
        return split(s, false, separator);
    }

    /** Splits on the literal separator, trimming each part when trim is set. */
    public static String[] split(String s, boolean trim, String separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return new String[0];
        }
        int start = 0, at;
        while ((at = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, at));
            start = at + separator.length();
        }
        parts.add(s.substring(start));
        if (trim) {
            parts.replaceAll(String::trim);
        }
        return parts.toArray(new String[0]);
    }

    public static Enumeration keys(Map map) {
        return Collections.enumeration(map.keySet());
    }

    public static String getMessage(Throwable e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    public static String errorMessage(Throwable e) {
        return getMessage(e);
    }

    /** A name without spaces, dots or other characters that need quoting in SQL. */
    public static String toSimpleName(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** Replaces the _xHHHH_ escapes that XML names use with their characters. */
    public static String decodeXmlName(String name) {
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
        while (m.find()) {
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(sb).toString();
    }

    /** A name as the class registry keys it: trimmed and lower case. */
    public static String normalize(String name) {
        return name == null ? null : name.trim().toLowerCase();
    }

    /** Copies every field of from into to; an existing field is replaced only when overwrite is set. */
    public static void copyColumns(Row from, Row to, boolean overwrite) {
        for (Map.Entry<String, Object> e : from.getFields().entrySet()) {
            if (overwrite || to.getObject(e.getKey()) == null) {
                to.put(e.getKey(), e.getValue());
            }
        }
    }
}
