package PelviTix;

/**
 * Gives a message's text in a language: the English key text, translated when it knows the locale.
 */
public interface MessageSource {
    String translate(String locale, String message);
}
