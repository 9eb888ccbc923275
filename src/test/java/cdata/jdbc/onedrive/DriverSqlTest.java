/*
 * Checks the SQL the driver works out on rows it has already fetched: constant select items mixed
 * with columns, ORDER BY, UPPER after a LIKE with a bound pattern, MIN alone and per GROUP BY, and
 * localized errors from functions given the wrong number of arguments. One connection with the
 * seed token is opened against a GraphStandIn server before all tests; afterwards the connection
 * is closed, then the server stopped. Expected values are built from plain queries of the same
 * data, not fixed, so the checks follow whatever files the server holds.
 */
package cdata.jdbc.onedrive;

import static org.junit.jupiter.api.Assertions.*;

import graphstub.GraphStandIn;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SQL the driver evaluates itself, through the driver against the Graph stand-in. */
class DriverSqlTest {
    private static GraphStandIn stub;
    private static Connection alice;

    @BeforeAll
    static void start() throws SQLException {
        stub = GraphStandIn.start(0);
        alice = DriverManager.getConnection("jdbc:onedrive:GraphRoot=" + stub.root() + ";OAuthAccessToken=seed-token-alice");
    }

    @AfterAll
    static void stop() throws SQLException {
        alice.close();
        stub.stop();
    }

    /**
     * Uses getObject for each column in order, so Java types such as Long from MIN are checked
     * too; try-with-resources closes the statement and, with it, its result set.
     */
    private static List<List<Object>> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement st = alice.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            ResultSet rs = st.executeQuery();
            List<List<Object>> rows = new ArrayList<>();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    @Test
    void noTableItemsRideAlongTheColumns() throws SQLException {
        List<List<Object>> plain = query("SELECT Name, Size FROM Files ORDER BY Name");
        // Both queries order by Name, so row i of each lines up, with the constant sitting between
        // the two columns.
        List<List<Object>> tagged = query("SELECT Name, 'x' AS Tag, Size FROM Files ORDER BY Name");
        assertFalse(plain.isEmpty());
        for (int i = 0; i < plain.size(); i++) {
            assertEquals(List.of(plain.get(i).get(0), "x", plain.get(i).get(1)), tagged.get(i));
        }
        // A constant alone still gives one row per file.
        assertEquals(Collections.nCopies(plain.size(), List.of("x")), query("SELECT 'x' AS Tag FROM Files"));
        // Exactly one file name matches the bound pattern, and UPPER is applied to it.
        assertEquals(List.of(List.of("NOTES.TXT")), query("SELECT UPPER(Name) FROM Files WHERE Name LIKE ?", "notes.%"));
    }

    @Test
    void minAloneAndPerGroup() throws SQLException {
        // merge with Math::min keeps the smallest Size per file_mimeType, and TreeMap ordering
        // makes the comparison independent of row order.
        Map<Object, Long> expected = new TreeMap<>();
        long min = Long.MAX_VALUE;
        for (List<Object> row : query("SELECT file_mimeType, Size FROM Files")) {
            expected.merge(row.get(0), ((Number) row.get(1)).longValue(), Math::min);
            min = Math.min(min, ((Number) row.get(1)).longValue());
        }
        assertEquals(List.of(List.of(min)), query("SELECT MIN(Size) FROM Files"));
        Map<Object, Long> grouped = new TreeMap<>();
        for (List<Object> row : query("SELECT file_mimeType, MIN(Size) AS Smallest FROM Files GROUP BY file_mimeType")) {
            // put returning null shows each group appears only once, and the cast shows MIN yields
            // a Long.
            assertNull(grouped.put(row.get(0), (Long) row.get(1)));
        }
        assertEquals(expected, grouped);
    }

    @Test
    void functionErrorsFollowTheJvmLanguage() {
        // The default locale is global to the JVM, so it is restored in finally even when an
        // assertion fails.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPANESE);
            // Two arguments under a Japanese default locale give the Japanese message.
            assertEquals("1つのパラメータを設定する必要があります。", assertThrows(SQLException.class, () -> query("SELECT UPPER('a', 'b')")).getMessage());
            Locale.setDefault(Locale.US);
            // No arguments under US English give the English message, also when the function sits
            // beside a table column.
            assertEquals("You must set one parameter.", assertThrows(SQLException.class, () -> query("SELECT Name, LOWER() FROM Files")).getMessage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
