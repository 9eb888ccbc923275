package PelviTix;

import java.util.Locale;

/**
 * Formats the driver's messages in the JVM's language: the English text is the key, translated by
 * a MessageSource when the default locale's language is its localeKey, then {0}, {1}... filled.
 */
public final class ErrorMessages {
    /** The language the message sources translate to (Japanese). */
    public static final String localeKey = "ja";

    private ErrorMessages() {
    }

    public static String formatMessage(MessageSource source, String message, Object... parameters) {
        String text = source.translate(Locale.getDefault().getLanguage(), message);
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(parameters[i]));
        }
        return text;
    }

    public static QueryException formatError(MessageSource source, String code, String message, Object... parameters) {
        return new QueryException(code, formatMessage(source, message, parameters));
    }
}
