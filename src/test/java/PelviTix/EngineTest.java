/*
 * Runs SQL through Engine.select against an in-memory table supplied by a callback. The callback
 * records each inner SelectStatement the engine asks for and declares Name, Size and Modified as
 * VARCHAR, BIGINT and TIMESTAMP. Rows are given as text, so the expected Long and Timestamp values
 * show that the engine converts by the declared types. The tests cover ordering, limits, distinct,
 * constant items, grouping with MIN, and MinimumReducer's tie rule.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

class EngineTest {
    private final DriveConnection connection = new DriveConnection(new Properties());
    /**
     * Each inner query the engine sends to the table, in order, so a test can check which columns
     * were asked for.
     */
    private final List<SelectStatement> reads = new ArrayList<>();

    /** Runs sql over the rows of a table with Name (VARCHAR), Size (BIGINT) and Modified (TIMESTAMP) columns. */
    private QueryResult run(String sql, Object[]... data) throws Exception {
        // The callback returns every data row whatever spec asks, so any filtering, ordering or
        // limit seen in a result is done by the engine.
        return Engine.select(connection, (SelectStatement) SqlParser.parse(sql, null).getSpec(), (spec, types) -> {
            reads.add(spec);
            types.put("name", new ResultColumn("Name", Types.VARCHAR, "VARCHAR", "T", 0));
            types.put("size", new ResultColumn("Size", Types.BIGINT, "BIGINT", "T", 0));
            types.put("modified", new ResultColumn("Modified", Types.TIMESTAMP, "TIMESTAMP", "T", 0));
            List<Row> rows = new ArrayList<>();
            for (Object[] values : data) {
                Row row = new Row();
                row.put("Name", values[0]);
                row.put("Size", values[1]);
                row.put("Modified", values[2]);
                rows.add(row);
            }
            // setReadOnly and close do nothing; only getItems supplies data.
            return new ItemSource() {
                public void setReadOnly(boolean readOnly) {
                }

                public void close() {
                }

                public List<Row> getItems() {
                    return rows;
                }
            };
        });
    }

    /**
     * Expected TIMESTAMP value for a data row, parsed from its ISO-8601 text.
     */
    private static Timestamp ts(Object[] row) {
        return Timestamp.from(java.time.Instant.parse((String) row[2]));
    }

    /**
     * Each result row becomes a List so whole results can be compared with equals.
     */
    private static List<List<Object>> rows(QueryResult result) {
        return result.rows.stream().map(Arrays::asList).toList();
    }

    /**
     * Name, Size and Modified as text; A and C share size 900 so that ordering ties can be tested.
     */
    private static final Object[] A = {"a", "900", "2024-03-01T10:00:00Z"};
    private static final Object[] B = {"b", "1000", "2023-12-31T23:00:00Z"};
    private static final Object[] C = {"c", "900", "2024-01-15T08:30:00Z"};

    @Test
    void orderLimitDistinctAndTypes() throws Exception {
        // B leads with size 1000; A and C tie at 900 and the alias N breaks the tie, giving b then
        // a before LIMIT drops c.
        QueryResult r = run("SELECT Name AS N, Size, Modified FROM T ORDER BY Size DESC, N LIMIT 2", A, B, C);
        assertEquals(List.of("N", "Size", "Modified"), r.columns.stream().map(c -> c.name).toList());
        assertEquals(Types.BIGINT, r.columns.get(1).sqlType);
        assertEquals(List.of(List.of("b", 1000L, ts(B)), List.of("a", 900L, ts(A))), rows(r));
        // Sizes 900, 1000 and 900 collapse to two distinct values, sorted as numbers.
        assertEquals(List.of(List.of(900L), List.of(1000L)), rows(run("SELECT DISTINCT Size FROM T ORDER BY Size LIMIT 2", A, B, C)));
        // Modified order is B (2023-12-31), then C (2024-01-15), then A (2024-03-01).
        assertEquals(List.of(List.of("b", "c", "a")), List.of(rows(run("SELECT * FROM T ORDER BY Modified", A, B, C)).stream().map(l -> l.get(0)).toList()));
        // The table is asked only for the columns the statement reads.
        run("SELECT UPPER(Name) FROM T WHERE Size > 1 ORDER BY Modified");
        // The inner query lists Name for UPPER(Name), Size for the WHERE and Modified for the
        // ORDER BY, and keeps both clauses; UPPER itself is left to the engine.
        assertEquals("SELECT Name, Size, Modified FROM T WHERE Size > 1 ORDER BY Modified", reads.get(reads.size() - 1).toString());
    }

    @Test
    void noTableItemsKeepTheirPlaceThroughTheRewrite() throws Exception {
        // Literals and CONCAT of literals are computed by the engine yet keep their places among
        // the table columns.
        QueryResult r = run("SELECT 'x' AS Tag, Name, CONCAT('a', 'b'), Size FROM T ORDER BY Name DESC", A, B);
        // Items without an alias are named by their text.
        assertEquals(List.of("Tag", "Name", "CONCAT('a', 'b')", "Size"), r.columns.stream().map(c -> c.name).toList());
        assertEquals(List.of(List.of("x", "b", "ab", 1000L), List.of("x", "a", "ab", 900L)), rows(r));
        // Only the columns went to the table, in the inner query.
        assertEquals("SELECT Name, Size FROM T ORDER BY Name DESC", reads.get(0).toString());
        // Without FROM the callback is null and never called, and the result is one row; the
        // literal 1 comes back as a Long.
        assertEquals(List.of(List.of(1L, "A", "ab")), rows(Engine.select(connection,
                (SelectStatement) SqlParser.parse("SELECT 1 AS One, UPPER('a'), LEFT('abc', 2)", null).getSpec(), null)));
    }

    @Test
    void allNoTableItemsReadTheTableAndWarn() throws Exception {
        List<String> warnings = new ArrayList<>();
        // Collects the engine's log messages through java.util.logging.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // Handlers on a named logger are shared across the JVM, so this one is removed in finally
        // to keep later tests from collecting messages.
        java.util.logging.Logger.getLogger("PelviTix").addHandler(handler);
        try {
            // With no table column in the select list, the inner query reads every column and the
            // result has one row per table row.
            QueryResult r = run("SELECT 'x' AS Tag, 'x' AS Tag2 FROM sys_t", A, B);
            assertEquals(List.of(List.of("x", "x"), List.of("x", "x")), rows(r));
            assertEquals("SELECT * FROM sys_t", reads.get(0).toString());
            assertTrue(warnings.get(0).startsWith("Mocking with nested query"), warnings.toString());
        } finally {
            java.util.logging.Logger.getLogger("PelviTix").removeHandler(handler);
        }
    }

    @Test
    void minComparesByTheColumnTypeAndGroups() throws Exception {
        // "1000" < "900" as text, but Size is BIGINT; Modified compares as dates.
        QueryResult r = run("SELECT MIN(Size), MIN(Modified) AS First, MIN(Name) FROM T", A, B, C);
        // An aggregate without an alias is named by its text, as MIN(Size) is.
        assertEquals(List.of("MIN(Size)", "First", "MIN(Name)"), r.columns.stream().map(c -> c.name).toList());
        assertEquals(Types.BIGINT, r.columns.get(0).sqlType);
        // 900 beats 1000 as a number, B's Modified is the earliest, and a is the least name.
        assertEquals(List.of(900L, ts(B), "a"), Arrays.asList(r.rows.get(0)));
        // With input order C, B, A, the 900 group holds C and A and still gives a, and ORDER BY
        // returns the groups by Size.
        assertEquals(List.of(List.of(900L, "a"), List.of(1000L, "b")),
                rows(run("SELECT Size, MIN(Name) FROM T GROUP BY Size ORDER BY Size", C, B, A)));
        // Over no rows, an aggregate without GROUP BY gives one row holding null, while the GROUP
        // BY query gives no rows.
        assertEquals(List.of(Arrays.asList((Object) null)), rows(run("SELECT MIN(Size) FROM T")));
        assertEquals(List.of(), rows(run("SELECT Size, MIN(Name) FROM T GROUP BY Size")));
        // A column the table does not declare fails the query.
        assertThrows(QueryException.class, () -> run("SELECT MIN(Nope) FROM T", A));
    }

    @Test
    void minimumReducerKeepsTheEarlierOfEqualValues() throws Exception {
        Row first = new Row();
        first.put("v", "B");
        Row second = new Row();
        second.put("v", "b");
        // No partition columns, so both rows fall into one partition.
        PartitionSpec none = new PartitionSpec(List.of());
        ReduceContext context = new ReduceContext(List.of(first, second), none);
        // The job reads v and writes the minimum as m; the override compares ignoring case, which
        // makes B and b equal.
        new MinimumReducer(new ReduceJob("v", DataType.STRING, "m"), context, none) {
            @Override
            protected java.util.Comparator<Object> getComparator() {
                return (a, b) -> a.toString().compareToIgnoreCase(b.toString());
            }
        }.run();
        // On a tie the earlier row's value, B, is kept.
        assertEquals("B", context.getResults().get(0).get("m"));
    }
}
