/*
 * Checks that argument errors from SQL functions are worded in English or Japanese according to
 * the JVM's default locale. It also checks that the formatter leaves a text it has no key for in
 * English while still filling its placeholder. The test changes the default locale itself and
 * restores the saved one in finally, so later tests see the original locale.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class ErrorMessagesTest {
    private static String error(String sql) {
        // Parses the statement with a null context and runs it with no connection. It returns the
        // message of the QueryException that must be thrown, so these argument checks fire before
        // any data is read.
        return assertThrows(QueryException.class, () -> Engine.select(null, (SelectStatement) SqlParser.parse(sql, null).getSpec(), null)).getMessage();
    }

    @Test
    void functionErrorsAreEnglishOrJapaneseByTheJvmLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("You must set one parameter.", error("SELECT UPPER('a', 'b')"));
            assertEquals("You must provide an integer. Provided [x].", error("SELECT LEFT('abc', 'x')"));
            assertEquals("You must set at least two parameters.", error("SELECT CONCAT('a')"));
            Locale.setDefault(Locale.JAPAN);
            assertEquals("1つのパラメータを設定する必要があります。", error("SELECT LOWER()"));
            assertEquals("整数を設定する必要があります。[-1]が提供されています。", error("SELECT LEFT('abc', -1)"));
            assertEquals("2つのパラメータを設定する必要があります。", error("SELECT LEFT('hello')"));
            // A text that is not a key stays English; {0} is filled either way.
            assertEquals("Unknown 7", JapaneseErrorMessages.format("Unknown {0}", 7));
            // The key passed to formatError also comes back as the SQL state of the error it
            // builds.
            assertEquals(FunctionCall.ARGUMENT_ERROR, JapaneseErrorMessages.formatError(FunctionCall.ARGUMENT_ERROR, "x").getSQLState());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
